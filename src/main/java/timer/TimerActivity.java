package timer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.landera.ascaso.MainActivity;
import com.landera.ascaso.R;

import ixnorel.OggettoLista;

import java.util.ArrayList;
import java.util.HashMap;

import send.time.SetClockActivity;

import singleton.TimerSingleton;

/**
 * Screen with three fixed rows: automatic start, automatic power-off and clock setting. The row
 * order built in aggiornaLista must match the positions handled in handlerClickLW.
 */
public class TimerActivity extends Activity
{
	private CharSequence[] listaAvvio=new CharSequence[2];
	private CharSequence[] listaSpegnimento=new CharSequence[2];
	String[] listaGiorni=new String[8];
	private TimerSingleton t=TimerSingleton.getInstance();
	
	/**
	 * The hour and minute fields of TimerSingleton use the char 'd' (value 100) to mean disabled.
	 * 100 is outside 0-23 and 0-59, so it never collides with a real time.
	 */
	private int giornoScelto;
	
	/**
	 * True when the dialog's "none" option is selected. The OK handler reads it to decide between
	 * clearing and saving the time.
	 */
	private boolean scelta;
	/**
	 * True edits automatic start, false edits automatic power-off. It must be set before mostra is
	 * called, because the OK handler reads it later.
	 */
	private boolean mode;
	private final int SHUTDOWN_VALUE=100;
	protected void onCreate(Bundle savedInstanceState)
	{
		//chiamo onCreate della superclasse
		super.onCreate(savedInstanceState);
		//carico il gestore del layout
		setContentView(R.layout.activity_timer);
		//carico la lista delle opzioni
		ListView LW=(ListView) findViewById(R.id.TimerOptions);
		//definisco il testo per la finestra di dialogo di set della partenza
		listaAvvio[0]=getString(R.string.noStart);
		listaAvvio[1]=getString(R.string.autoStart);
		//definisco il testo per la finestra di dialogo di sett dello spegnimento
		listaSpegnimento[0]=getString(R.string.noShutdown);
		listaSpegnimento[1]=getString(R.string.autoPowerOff);
		//definisco i giorni della settimana memorizzati in un array
		listaGiorni[0]=getString(R.string.noDay);
		listaGiorni[1]=getString(R.string.monday);
		listaGiorni[2]=getString(R.string.tuesday);
		listaGiorni[3]=getString(R.string.wednesday);
		listaGiorni[4]=getString(R.string.thursday);
		listaGiorni[5]=getString(R.string.friday);
		listaGiorni[6]=getString(R.string.saturday);
		listaGiorni[7]=getString(R.string.sunday);
		//imposto il gestore di eventi lista ANNONIMO
		LW.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			//sovrascrivo la classe e la utilizzo nella lista
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				//chiamo la funzione gestore evento lista
				handlerClickLW(parent, view, position, id);
			}
		});
		//aggiorno la lista
		aggiornaLista();
	}
	//funzione che gestisce l'evento click
	public void handlerClickLW(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions follow the order rows are added in aggiornaLista. Any other position is
		// ignored.
		switch(position)
		{
			//partenza
			case 0: visualizzaAvvio();
					break;
			//spegnimento
			case 1: visualizzaSpegnimento();
					break;
			//impostazione orologio
			case 2: visualizzaGiornoChiusura();
					break;
		}
	}
	//aggiorna la lista
    public void aggiornaLista()
    {
    	//definisco un array di oggetti
    	ArrayList<OggettoLista> lista=new ArrayList<OggettoLista>();
    	//aggiungo gli oggetti tramite costruttore
    	//avvio
    	if(t.OraAutoOn=='d' && t.MinAutoOn=='d')
    		lista.add(new OggettoLista(getString(R.string.start), getString(R.string.noStart), R.drawable.ic_giorno));
    	else
    		lista.add(new OggettoLista(getString(R.string.start), getString(R.string.startAt)+" "+normalize(t.OraAutoOn)+"."+normalize(t.MinAutoOn),R.drawable.ic_giorno));
    	//spegnimento
    	if(t.OraAutoOff=='d' && t.MinAutoOff=='d')
    		lista.add(new OggettoLista(getString(R.string.shutdown), getString(R.string.noShutdown), R.drawable.ic_notte));
    	else
    		lista.add(new OggettoLista(getString(R.string.shutdown), getString(R.string.powerOffAt)+" "+normalize(t.OraAutoOff)+"."+normalize(t.MinAutoOff),R.drawable.ic_notte));
    	
    	lista.add(new OggettoLista(getString(R.string.set_clock_activity_title),"", R.drawable.ic_timer));
    	//arraylist di hashmap
    	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		// SimpleAdapter needs one map per row. The keys in nomi are bound in order to the view ids
		// in the int array, so both arrays must keep the same length and order.
		for (int i = 0; i < lista.size(); i++)
		{
			//sotto oggetto 
			OggettoLista oggetto = lista.get(i);
			//un oggetto hashmap
			HashMap<String, Object> map = new HashMap<String, Object>();
			//put con chiave/valore
			map.put("icona", oggetto.getIcona());
			map.put("titolo", oggetto.getTitolo());
			map.put("sottoTitolo", oggetto.getSottoTitolo());
			//aggiungo l'hashmap all'arraylist
			list.add(map);
		}

		String[] nomi = new String[]{"icona" ,"titolo","sottoTitolo"};
		//adapter semplice
		SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), list, R.layout.list_item,nomi, new int[] { R.id.icona,R.id.titolo,R.id.sottoTitolo });
		//carico id della componente lista
		ListView listView = (ListView) findViewById(R.id.TimerOptions);
		//do l'adapter alla classe
		listView.setAdapter(adapter);
    }
	//mostro la finestra di dialogo avvio
	public void visualizzaAvvio()
	{
		//imposto la modalità
		mode=true;
		//scelta a false
		scelta=false;
		// The index into listaAvvio to preselect: 0 is "no start", 1 is "auto start". It is 0 only
		// when both hour and minute hold 'd'.
		int scelta_click=1;
		//se l'avvio automatico è disattivato
		if(t.OraAutoOn=='d' && t.MinAutoOn=='d')
		{
			//scelta a true
			scelta=true;
			//scelta_click a 0
			scelta_click=0;
		}
		//visualizzo la componente
		mostra(getString(R.string.start), listaAvvio, R.drawable.ic_giorno,scelta_click,t.OraAutoOn,t.MinAutoOn);
	}
		
	//visualizzo la componente spegnimento automatico
	public void visualizzaSpegnimento()
	{
		//spegnimento
		mode=false;
		//scelta faulse
		scelta=false;
		// The same index rule as for start, but applied to listaSpegnimento and the power-off
		// fields.
		int scelta_click=1;
		//controllo se lo spegnimento automatico è attivo
		if(t.OraAutoOff=='d' && t.MinAutoOff=='d')
		{
			//scelta vero
			scelta=true;
			//scelta click 0
			scelta_click=0;
		}
		//mostra finestra
		mostra(getString(R.string.shutdown), listaSpegnimento, R.drawable.ic_notte,scelta_click,t.OraAutoOff,t.MinAutoOff);
	}
	//apro l'impostazione dell'orologio
	public void visualizzaGiornoChiusura()
	{
		 Intent i=new Intent(this,SetClockActivity.class);
		 startActivity(i);
	}
	
	/**
	 * Builds a single-choice dialog with an embedded 24-hour TimePicker. sceltaClick 0 opens with
	 * the picker disabled, which keeps it in step with the preselected "none" option.
	 */
	public void mostra(String titolo, CharSequence[] scelte,int iconaTitolo, int sceltaClick, int ora,int minuto)
	{
		final TimePicker timePicker=new TimePicker(this);
		//lavoro con il formato 24 ore
		timePicker.setIs24HourView(true);
		//imposto l'ora della lista alla time picker
		timePicker.setCurrentHour(ora);
		//lo stesso per i minuti
		timePicker.setCurrentMinute(minuto);
		if(sceltaClick==0)
	    {
			timePicker.setEnabled(false);
	    }
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(titolo);
		//icona
		builder.setIcon(iconaTitolo);
		//scelta singola
		builder.setSingleChoiceItems(scelte, sceltaClick, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Choice 0 always means "none". Disabling the picker shows that its time will be
				// discarded on OK.
				if(which==0)
				{
					scelta=true;
					timePicker.setEnabled(false);
				}
				else
				{
					scelta=false;
					timePicker.setEnabled(true);
				}			
			}
		});
		//evento click ok 
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				TimerSingleton s=TimerSingleton.getInstance();
				String textToast="";
				// The picker's hour and minute are cast to char, so 7:05 is stored as chars 7 and
				// 5, not as the digits '7' and '5'. Choosing "none" stores 'd' in both fields,
				// which aggiornaLista then reads as disabled.
				if(mode)
				{
					if(scelta==false)
					{
						s.MinAutoOn=(char)timePicker.getCurrentMinute().intValue();
						s.OraAutoOn=(char)timePicker.getCurrentHour().intValue();
						textToast=getString(R.string.startAt) + " " + normalize(s.OraAutoOn)+"."+normalize(s.MinAutoOn);
					}
					else
					{
						s.MinAutoOn='d';
						s.OraAutoOn='d';
						textToast=getString(R.string.noAutomaticStart);
					}
				}
				else
				{
					//spegnimento
					if(scelta==false)
					{
						s.MinAutoOff=(char)timePicker.getCurrentMinute().intValue();
						s.OraAutoOff=(char)timePicker.getCurrentHour().intValue();
						textToast=getString(R.string.powerOffAt) + " " + normalize(s.OraAutoOff)+"."+normalize(s.MinAutoOff);
					}
					else
					{
						s.MinAutoOff='d';
						s.OraAutoOff='d';
						textToast=getString(R.string.noAutomaticPowerOff);
					}
				}
				Toast.makeText(TimerActivity.this,textToast, Toast.LENGTH_SHORT).show();
				// Rebuilds the rows so the subtitle shows the new time or state.
				aggiornaLista();
			}
				
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				// Cancel leaves the singleton untouched.
				Toast.makeText(TimerActivity.this, getString(R.string.noChangeMade),Toast.LENGTH_SHORT).show();
			}
		}).setView(timePicker);
		builder.show();

	}
	
	//attivo il menu di default
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//carico il menu delle opzioni
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	//aggiungo lo zero iniziale ai numeri di una cifra
	public String normalize(int i)
	{
		// Pads single digits for display, so 5 becomes "05" and 12 stays "12". Negative values are
		// also given a leading "0".
		if(i<=9)
			return "0"+Integer.toString(i);
		else
			return Integer.toString(i);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item opens MainActivity.
		Intent appInfo=new Intent(this,MainActivity.class);
		startActivity(appInfo);
		return true;
	}
}

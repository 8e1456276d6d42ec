/*
 * Shows the counters held by DbCounterSingleton as a list and lets the user reset them after a
 * confirmation. onCreate inflates the layout, routes item clicks to handlerClickLW and fills the
 * list through aggiornaLista. aggiornaLista reads the singleton's public counter fields into Lista
 * rows and binds them with a SimpleAdapter. Tapping the reset row opens a confirm dialog: OK
 * resets the counters on the singleton and calls aggiornaLista again so the new values appear,
 * while Cancel only shows a toast. The filter and service dialogs follow the same pattern with
 * other reset calls.
 */
package counter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.ascaso.R;

import ixnorel.Lista;

import java.util.ArrayList;
import java.util.HashMap;

import singleton.DbCounterSingleton;
import singleton.DosesSingleton;

public class CounterActivity extends Activity {
	
	/**
	 * Read only when the list is built, so the rows hold the values of that moment.
	 */
	private DbCounterSingleton dbCounter = DbCounterSingleton.getInstance();
	private DosesSingleton doses = DosesSingleton.getInstance();
	
	/**
	 * Bound in onCreate; handlerClickLW changes its selector.
	 */
	ListView listView; 
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_counter);
				
		listView = (ListView)findViewById(R.id.listViewDemo);
		    
		// Clicks are forwarded so the reset row can open its dialog.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		            	
		            	handlerClickLW(parent,view,position,id);
		            } 
		        });
		
		// Needs setContentView to have run, since aggiornaLista looks up the list view by id.
		aggiornaLista();
		
	}
	
	/**
	 * Position 7 is the reset row, the eighth entry added by aggiornaLista; any other row only has
	 * its highlight cleared with a transparent selector.
	 */
	public void handlerClickLW(AdapterView<?> parent, View view,int position, long id) {
		if(position != 7){
			//Per le altre voci si toglie l'evidenziazione
			listView.setSelector(new ColorDrawable(0));
		}
		else{
			visualizzaResetCounter();
		}
	}	
		
	/**
	 * Same handling, with the reset row at position 14.
	 */
	public void handlerClickLW4Keys(AdapterView<?> parent, View view,int position, long id) {
		if(position != 14){
			//Per le altre voci si toglie l'evidenziazione
			listView.setSelector(new ColorDrawable(0));
		}
		else{
			visualizzaResetCounter();
		}
	}
	
	/**
	 * Rebuilds the whole adapter from the current singleton values; it runs at start and after
	 * each confirmed reset in the dialogs below.
	 */
	public void  aggiornaLista(){
			
		//Dichiarazione di tutti i valori da inserire nella lista
		ArrayList<Lista> title = new ArrayList<Lista>();
		// Rows 0..4 are the five key counters for group 1, followed by subtotal and total, all
		// without an arrow.
		title.add(new Lista(getString(R.string.espresso) + " " + getString(R.string.Group) + " 1", getString(R.string.amount)+ ": " + dbCounter.CountK1Gr1 , R.drawable.ic_s1, false));
		title.add(new Lista(getString(R.string.espresso2) +  " " + getString(R.string.Group) + " 1", getString(R.string.amount) + ": " + dbCounter.CountK2Gr1, R.drawable.ic_s2, false));
		
		title.add(new Lista(getString(R.string.coffee) +  " " + getString(R.string.Group) + " 1", getString(R.string.amount) + ": " + dbCounter.CountK3Gr1, R.drawable.ic_l1, false));
		title.add(new Lista(getString(R.string.coffee2) +  " " + getString(R.string.Group) + " 1", getString(R.string.amount) + ": " + dbCounter.CountK4Gr1, R.drawable.ic_l2, false));
		
		title.add(new Lista(getString(R.string.continuo) + " " + getString(R.string.Group) + " 1", getString(R.string.amount)+ ": " + dbCounter.CountK5Gr1, R.drawable.ic_flush , false));
		
		title.add(new Lista(getString(R.string.Subtotal),getString(R.string.amount) + ": " + dbCounter.CountParz +  " " + getString(R.string.coffee) , R.drawable.ic_counter , false));
		title.add(new Lista(getString(R.string.Total) ,getString(R.string.amount) + ": " + dbCounter.CountTot +  " " + getString(R.string.coffee), R.drawable.ic_counter , false));		
		
		// The three-argument constructor sets the arrow on this reset row at position 7; adding
		// rows before it moves it off the position handlerClickLW checks.
		title.add(new Lista(getString(R.string.reset) + " " + getString(R.string.counter), getString(R.string.clickR), R.drawable.ic_rc));
		
		
					
		//trasforma arrayList title a mappa list usata da listView
		ArrayList<HashMap<String,Object>> m_li;
		m_li = new ArrayList<HashMap<String,Object>>();
		// Each row becomes a map keyed like from[] below; the arrow key holds the arrow drawable,
		// or null for rows without one.
		for(int i=0;i< title.size();i++) {		
				Lista listing = title.get(i);
				HashMap<String,Object> m = new HashMap<String,Object>();
				m.put("icona", listing.getIcona());
				m.put("titolo", listing.getTitolo());
				m.put("sottoTitolo", listing.getSottoTitolo());
				if(listing.getArrow()){
					m.put("arrow", R.drawable.ic_arrow);
				}
				else{
					m.put("arrow", null);
				}
				
				m_li.add(m);
	   		}
					 
	
		// from[i] is bound to view to[i], so both arrays must keep the same order and length.
		String from[] = {"icona","titolo","sottoTitolo","arrow"};
		int to[] = {R.id.icona,R.id.titolo,R.id.sottoTitolo, R.id.imageView1};
			
		// Crea l'adapter
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), m_li, R.layout.list_item_counter, from, to);
		// Aggancia alla listView
		ListView listaLW = (ListView) findViewById(R.id.listViewDemo);	
		// A fresh adapter replaces the old one, so the list shows the values just read.
		listaLW.setAdapter(adapter);
		
	}
	
	
	public void visualizzaResetCounter(){
		mostraRC( getString(R.string.reset) + " " + getString(R.string.counter), R.drawable.ic_caffe);
		
	}
	
	public void visualizzaResetFilter(){
		mostraRF(getString(R.string.reset) + " " + getString(R.string.Filter), R.drawable.ic_caffe);
		
	}
	
	public void visualizzaResetService(){
		mostraRS(getString(R.string.reset) + " " + getString(R.string.Manut), R.drawable.ic_caffe);
		
	}
	
    /**
     * Confirm dialog with an empty TextView as its custom view; only OK changes data.
     */
    public void mostraRC (String title, int icon){
		
		
		final TextView message = new TextView(this);
			 
		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
		dialog.setTitle(title) 
		.setMessage(getString(R.string.sure)) 
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					 
			public void onClick(DialogInterface dialog, int which) { 
						 
				  DbCounterSingleton db = DbCounterSingleton.getInstance();	
				  
				  //Per visualizzare il messaggio
				  String M1 = getString(R.string.counter) + " " + getString(R.string.resetted);
				  Toast.makeText(CounterActivity.this, M1, Toast.LENGTH_SHORT).show();
				 
				  // The reset must run before aggiornaLista, which reads the counters again.
				  db.counterReset();
				  aggiornaLista();
			 }
		})
		.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() { 
							
			public void onClick(DialogInterface arg0, int arg1) { 
				//Per visualizzare il messaggio				
				Toast.makeText(CounterActivity.this,getString(R.string.NoModify) , Toast.LENGTH_SHORT).show();
									
			}  
		})   
		.setView(message) 
		.show();
	}
    
    /**
     * Same dialog with an icon; OK calls filterReset and refreshes the list.
     */
    public void mostraRF (String title, int icon){
		
		
		final TextView message = new TextView(this);
			 
		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
		dialog.setTitle(title) 
		.setIcon(icon) 
		.setMessage(getString(R.string.sure)) 
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					 
			public void onClick(DialogInterface dialog, int which) { 
						 
				  DbCounterSingleton db = DbCounterSingleton.getInstance();	
				  
				  //Per visualizzare il messaggio
				  String M1 = getString(R.string.Filter) + " " + getString(R.string.resetted);
				  Toast.makeText(CounterActivity.this, M1, Toast.LENGTH_SHORT).show();
				 
				  db.filterReset();
				  aggiornaLista();
			 }
		})
		.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() { 
							
			public void onClick(DialogInterface arg0, int arg1) { 
				//Per visualizzare il messaggio				
				Toast.makeText(CounterActivity.this,getString(R.string.NoModify) , Toast.LENGTH_SHORT).show();
									
			}  
		})   
		.setView(message) 
		.show();
	}
    
    /**
     * Same dialog with an icon; OK calls serviceReset and refreshes the list.
     */
    public void mostraRS (String title, int icon){
		
		
		final TextView message = new TextView(this);
			 
		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
		dialog.setTitle(title) 
		.setIcon(icon) 
		.setMessage(getString(R.string.sure)) 
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					 
			public void onClick(DialogInterface dialog, int which) { 
						 
				  DbCounterSingleton db = DbCounterSingleton.getInstance();	
				  
				  //Per visualizzare il messaggio
				  String M1 = getString(R.string.Manut) + " " + getString(R.string.resetted);
				  Toast.makeText(CounterActivity.this, M1, Toast.LENGTH_SHORT).show();
				 
				  db.serviceReset();
				  aggiornaLista();
			 }
		})
		.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() { 
							
			public void onClick(DialogInterface arg0, int arg1) { 
				//Per visualizzare il messaggio				
				Toast.makeText(CounterActivity.this,getString(R.string.NoModify) , Toast.LENGTH_SHORT).show();
									
			}  
		})   
		.setView(message) 
		.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}

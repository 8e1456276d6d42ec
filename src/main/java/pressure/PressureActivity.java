/*
 * Shows twelve editable pressure profiles held in a shared singleton as an expandable list, and
 * writes user edits back into it. Group index g, from 0 to 11, selects ps.Tempo[g] and
 * ps.Pressure[g], and each profile shows five steps that are stored in tenths and displayed
 * divided by ten. createGroupList must run before createCollection because the maps are keyed by
 * the group titles, and both run from onCreateOptionsMenu. Tapping a child opens an edit dialog.
 * An accepted, in-range edit is stored and createCollection rebuilds the adapter, while the exp
 * flags carry each group's expanded state across that rebuild.
 */
package pressure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.ascaso.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import singleton.PressureSingleton;

public class PressureActivity extends Activity {
	
	/**
	 * The same instance is obtained through getInstance, and edits made in the dialog write
	 * straight into its arrays.
	 */
	PressureSingleton ps = PressureSingleton.getInstance();
	List<String> groupList; //LISTA GRUPPI
	List<String> childList; //LISTA FIGLI
	Map<String, List<String>> titleCollection; //TITOLO GRUPPO E LISTA VALORI
	Map<String, List<Integer>> iconCollections; //ICONE RELATIVE AI CHILD
	ExpandableListView expListView;
	int expand = -1; //MEMORIZZA L'ULTIMO GRUPPO MODIFICATO
	/**
	 * One expanded flag per group index, written by the expand and collapse listeners and read
	 * when the list is rebuilt; its length must cover every group position, or the listeners index
	 * past the end.
	 */
	boolean[] exp = new boolean[12];
	ArrayList<String> aste_attive = new ArrayList<String>();
	ArrayList<Integer> icon_aste_attive = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pressure);
	}
	
	/**
	 * The list is built here, so it is populated when the options menu is created; only flags 0 to
	 * 2 are reset, and the rest keep their current values, false by default.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.pressure, menu);
		
		exp[0] = false;
		exp[1] = false;
		exp[2] = false;

		createGroupList();
		createCollection();
	
		return true;
	}
	
	/**
	 * Titles follow the order I, II, P within groups 1 to 4, so index = 3*(group-1) + key, with
	 * I=0, II=1, P=2; for example, Key P of group 2 is index 5. Titles serve as map keys, so two
	 * equal titles would make the later put overwrite the earlier list.
	 */
	private void createGroupList() {
		groupList = new ArrayList<String>();
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" I "+ getString(R.string.Group) + " " + "1");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" II "+ getString(R.string.Group) + " " + "1");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" P "+ getString(R.string.Group) + " " + "1");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" I "+ getString(R.string.Group) + " " + "2");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" II "+ getString(R.string.Group) + " " + "2");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" P "+ getString(R.string.Group) + " " + "2");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" I "+ getString(R.string.Group) + " " + "3");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" II "+ getString(R.string.Group) + " " + "3");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" P "+ getString(R.string.Group) + " " + "3");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" I "+ getString(R.string.Group) + " " + "4");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" II "+ getString(R.string.Group) + " " + "4");
		groupList.add(getString(R.string.pressureProfile) +" "+getString(R.string.Key)+" P "+ getString(R.string.Group) + " " + "4");
	}
	
	private void createCollection() {
		//PREPARA LA LISTA DEI VALORI DI TEMPO E PRESSIONE
		ArrayList<String> key_I_1 = new ArrayList<String>();
		ArrayList<String> key_II_1 = new ArrayList<String>();
		ArrayList<String> key_P_1 = new ArrayList<String>();
		ArrayList<String> key_I_2 = new ArrayList<String>();
		ArrayList<String> key_II_2 = new ArrayList<String>();
		ArrayList<String> key_P_2 = new ArrayList<String>();
		ArrayList<String> key_I_3 = new ArrayList<String>();
		ArrayList<String> key_II_3 = new ArrayList<String>();
		ArrayList<String> key_P_3 = new ArrayList<String>();
		ArrayList<String> key_I_4 = new ArrayList<String>();
		ArrayList<String> key_II_4 = new ArrayList<String>();
		ArrayList<String> key_P_4 = new ArrayList<String>();
		// Each entry formats step i from tenths: Tempo 25 and Pressure 90 give "2.5", the seconds
		// string, three spaces, "9.0" and the bar string. Every singleton row must hold at least
		// five steps.
		for(int i=0;i<5;i++){
			key_I_1.add(ps.Tempo[0][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[0][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_II_1.add(ps.Tempo[1][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[1][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_P_1.add(ps.Tempo[2][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[2][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_I_2.add(ps.Tempo[3][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[3][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_II_2.add(ps.Tempo[4][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[4][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_P_2.add(ps.Tempo[5][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[5][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_I_3.add(ps.Tempo[6][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[6][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_II_3.add(ps.Tempo[7][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[7][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_P_3.add(ps.Tempo[8][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[8][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_I_4.add(ps.Tempo[9][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[9][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_II_4.add(ps.Tempo[10][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[10][i]/10.0+getString(R.string.bar));
		}
		for(int i=0;i<5;i++){
			key_P_4.add(ps.Tempo[11][i]/10.0+getString(R.string.s)+"   "+ps.Pressure[11][i]/10.0+getString(R.string.bar));
		}
		// A single five-entry icon list is shared by all twelve groups, matching the five children
		// each group gets.
		ArrayList<Integer> key_icons = new ArrayList<Integer>();
		for(int i=0;i<5;i++){
			key_icons.add(R.drawable.ic_pressione);
		}
		
		// Fresh maps are built on every call, so a rebuild after a save shows the updated
		// singleton values; the adapter looks entries up by title, not by insertion order.
		titleCollection = new LinkedHashMap<String, List<String>>();
		iconCollections = new LinkedHashMap<String, List<Integer>>();
		titleCollection.put(groupList.get(0), key_I_1);
		titleCollection.put(groupList.get(1), key_II_1);
		titleCollection.put(groupList.get(2), key_P_1);
		titleCollection.put(groupList.get(3), key_I_2);
		titleCollection.put(groupList.get(4), key_II_2);
		titleCollection.put(groupList.get(5), key_P_2);
		titleCollection.put(groupList.get(6), key_I_3);
		titleCollection.put(groupList.get(7), key_II_3);
		titleCollection.put(groupList.get(8), key_P_3);
		titleCollection.put(groupList.get(9), key_I_4);
		titleCollection.put(groupList.get(10), key_II_4);
		titleCollection.put(groupList.get(11), key_P_4);
		
		iconCollections.put(groupList.get(0), key_icons);
		iconCollections.put(groupList.get(1), key_icons);
		iconCollections.put(groupList.get(2), key_icons);
		iconCollections.put(groupList.get(3), key_icons);
		iconCollections.put(groupList.get(4), key_icons);
		iconCollections.put(groupList.get(5), key_icons);
		iconCollections.put(groupList.get(6), key_icons);
		iconCollections.put(groupList.get(7), key_icons);
		iconCollections.put(groupList.get(8), key_icons);
		iconCollections.put(groupList.get(9), key_icons);
		iconCollections.put(groupList.get(10), key_icons);
		iconCollections.put(groupList.get(11), key_icons);
		
		// Each call creates a new adapter and registers the listeners again, so expanded state is
		// taken from exp afterwards rather than from the previous adapter.
		expListView = (ExpandableListView) findViewById(R.id.pressureList);
		ExpandableListAdapter expListAdapter = new ExpandableListAdapter(
		this, groupList, titleCollection, iconCollections);
		expListView.setAdapter(expListAdapter);
		
		 expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			   @Override
			   public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, 
					   int childPosition, long id) {
				   	// Group and child positions are the same indices used in the singleton arrays,
				   	// so they pass straight through to the dialog.
				   	showDialog(groupPosition, childPosition);
				   	// Returning true marks the click as handled.
				   	return true;
			   }
		 });
		 
		 expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			public void onGroupExpand(int groupPosition) {
				// Group positions run from 0 to 11 and index exp directly.
				exp[groupPosition] = true;
			}
		});
		
		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
			public void onGroupCollapse(int groupPosition) {
				exp[groupPosition] = false;				
			}
		});
		
		//ESPANDE O COLLASSA I GROUPS AL CICLO DI AGGIORNAMENTO
		for(int i=0;i<12;i++){
			// On the first call every flag is false and all groups collapse; after a save, the
			// groups the user had open are expanded again.
			if(exp[i]){
				expListView.expandGroup(i);
			}else{
				expListView.collapseGroup(i);
			}
		}
	}
	
	protected void showDialog(final int groupPosition, final int childPosition) {
		
		// Row references are taken only to fill the dialog; the save path writes through ps with
		// the same indices.
		final short[] Tempo = ps.Tempo[groupPosition];
		final char[] Pressure = ps.Pressure[groupPosition];
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PressureActivity.this);
		View view = getLayoutInflater().inflate(R.layout.pressure_layout, null);
		
		final TextView t1 = (TextView) view.findViewById(R.id.TEs); 
		final TextView t2 = (TextView) view.findViewById(R.id.TEbar);
		
		// Shows the stored tenths as units, so a stored 25 appears as "2.5" for the user to edit.
		t1.setText("" + Tempo[childPosition] / 10.0);
		t2.setText("" + Pressure[childPosition] / 10.0);

		builder.setView(view);
		builder.setTitle(getString(R.string.pressure));
		builder.setIcon(R.drawable.ic_pressione);

		// Because the dialog is not cancelable, back and outside touches do not dismiss it; only
		// OK or Cancel closes it.
		builder.setCancelable(false).setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id0) {

						// The text is read when OK is pressed, so it holds whatever the user
						// typed, not the prefilled value.
						String s1 = t1.getText().toString();
						String s2 = t2.getText().toString();

						// Controllo sulla validità del formato stringa passato
						try {

							// Input is scaled back to tenths and cut toward zero by the cast: 2.57
							// becomes 25. The int cast keeps large input out of range for the
							// bounds check.
							int tempo = (int) (Double.parseDouble(s1)*10);
							int pressure = (int) (Double.parseDouble(s2)*10);

							// Controllo dei limiti del tempo
							if (tempo >= PressureSingleton.TEMPO_INF && tempo <= PressureSingleton.TEMPO_SUP) {

								// Controllo dei limiti della pressione
								if (pressure >= PressureSingleton.PRESSURE_INF && pressure <= PressureSingleton.PRESSURE_SUP) {
									// Values reach these narrowing casts only after both range
									// checks pass, and each value lands at the same group and step
									// that was tapped.
									ps.Pressure[groupPosition][childPosition] = (char) pressure;
									ps.Tempo[groupPosition][childPosition] = (short) tempo;
									
									// Records the group that was just edited before the list is
									// rebuilt.
									expand = groupPosition;
									// Rebuilding re-reads the singleton, so the edited child shows
									// its new value, and open groups are restored from exp.
									createCollection();
								} else {
									// Pressure is outside its limits; nothing is stored.
									int duration = Toast.LENGTH_LONG;
									Toast toast = Toast.makeText(PressureActivity.this, getString(R.string.GenericError), duration);
									toast.show();
								}
							} else {
								// Time is outside its limits; nothing is stored, even if the
								// pressure was valid.
								int duration = Toast.LENGTH_LONG;
								Toast toast = Toast.makeText(PressureActivity.this, getString(R.string.GenericError), duration);
								toast.show();
							}

						} catch (Exception e) {
							// Text that cannot be parsed as a number, such as "abc", ends here
							// with the same generic error, and nothing is stored.
							int duration = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(PressureActivity.this, getString(R.string.GenericError), duration);
							toast.show();
						}

					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel leaves the singleton untouched and only reports that no change
						// was made.
						int duration = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(PressureActivity.this, getString(R.string.noChangeMade), duration);
						toast.show();
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}
}

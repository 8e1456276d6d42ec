/*
 * Preference screen for machine settings, kept in step with the SettingsSingleton s and with the
 * temperatures held in TemperatureSingleton t. init copies the values in s into the list and
 * checkbox widgets. The shared-preference listener does the reverse: it copies the changed key
 * into s, with validation toasts for set points and conversions when the unit changes, and then
 * calls init again. The listener is registered in onCreate and onResume and removed in onPause. It
 * also removes itself while it runs, so the preference writes made by init do not re-enter it.
 */
package settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.landera.ascaso.MainActivity;
import com.landera.ascaso.R;

import singleton.SettingsSingleton;
import singleton.TemperatureSingleton;

public class SettingsActivity extends PreferenceActivity {

	
	public boolean onChange = false;
	/**
	 * Held in a field because SharedPreferences keeps its listeners by weak reference; a listener
	 * with no other reference could be collected and stop firing.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener;
	
	TemperatureSingleton t = TemperatureSingleton.getInstance();
	SettingsSingleton s = SettingsSingleton.getInstance();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource

		addPreferencesFromResource(R.xml.prefs);
	
		init();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			    
				// Unregistering first stops the preference writes made below, and by init, from
				// firing this listener again for the same change; it is re-registered at the end.
				getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
			    
				// Checkbox states are stored as char 0x01 when checked and 0x00 otherwise.
				if(key.equals("machineState")) 	s.StatoMacchina		= toChar(((CheckBoxPreference) findPreference(key)).isChecked());
				if(key.equals("caldaiaVapore")) s.caldaiaVapore		= toChar(((CheckBoxPreference) findPreference(key)).isChecked());
				if(key.equals("coffeeGroup")) 	s.coffeeGroup		= toChar(((CheckBoxPreference) findPreference(key)).isChecked());
		    	
				if(key.equals("model")){
					// List values are numeric strings stored as char; Integer.parseInt throws if a
					// value is not a number.
					s.model 			= (char) Integer.parseInt(((ListPreference) findPreference(key)).getValue());
					
					// Models 3 and 4 set numResistenze to 2; other models leave it unchanged.
					if(s.model==3 || s.model==4)
						s.numResistenze=2;
					
					// Models 1 and 3 force water to index 1 and lock the water list. Other models
					// only resync the list to the current s.water, and the call to init at the end
					// sets its enabled state again.
					if(s.model==1 || s.model==3) {
	    				s.water 		= 1;
	    				ListPreference water = (ListPreference)  findPreference("water");
	    		    	water.setValueIndex(s.water);
	    		    	water.setSummary((getResources().getStringArray(R.array.listWater))[s.water]);
	    		    	water.setEnabled(false);
	    			}
	    			else {
	    				ListPreference water = (ListPreference)  findPreference("water");
	    		    	water.setValueIndex(s.water);
	    		    	water.setSummary((getResources().getStringArray(R.array.listWater))[s.water]);
	    			}
				}
				
				if(key.equals("unitKey")) {
					
					// Previous holds the newly selected unit, while P holds the unit stored in s
					// before this change; the pair picks the direction of conversion.
					int Previous = Integer.parseInt(((ListPreference) findPreference(key)).getValue());
					char P =  s.UmTemp;
					s.UmTemp 			= (char) Integer.parseInt(((ListPreference) findPreference(key)).getValue());
					
					// Going from unit 1 to unit 0, set points and temperatures go through
					// toCelsius, while the offset uses toCelsiusR. Reselecting the same unit
					// matches neither branch and leaves the values as they are.
					if((Previous==0)&&(P==1)) {
						s.setTempSetCaf(SettingsSingleton.toCelsius(s.getTempSetCaf())); 
						s.setTempSetCaffe1(SettingsSingleton.toCelsius(s.getTempSetCaffe1()));
						s.setTempSetCaffe2(SettingsSingleton.toCelsius(s.getTempSetCaffe2()));
						s.setTempSetCaffe3(SettingsSingleton.toCelsius(s.getTempSetCaffe3()));
						t.setTempCoffee(SettingsSingleton.toCelsius(t.getTempCoffee()));                            
						t.setTempSteam(SettingsSingleton.toCelsius (t.getTempSteam()));
						t.setTempOffset(SettingsSingleton.toCelsiusR(t.getTempOffset()));
						t.setTempEconomy(SettingsSingleton.toCelsius(t.getTempEconomy()));
					}
					
					// Going from unit 0 to unit 1 runs the reverse conversions; a coffee set point
					// of exactly 125 is stored as 255 instead of being converted.
					if((Previous==1)&&(P==0)){
						if(s.getTempSetCaf()==125)
							s.setTempSetCaf(255);
						else
							s.setTempSetCaf(SettingsSingleton.toFahrenheit(s.getTempSetCaf()));
						s.setTempSetCaffe1(SettingsSingleton.toFahrenheit(s.getTempSetCaffe1()));
						s.setTempSetCaffe2(SettingsSingleton.toFahrenheit(s.getTempSetCaffe2()));
						s.setTempSetCaffe3(SettingsSingleton.toFahrenheit(s.getTempSetCaffe3()));
						t.setTempCoffee(SettingsSingleton.toFahrenheit(t.getTempCoffee()));                            
						t.setTempSteam(SettingsSingleton.toFahrenheit(t.getTempSteam()));
						t.setTempOffset(SettingsSingleton.toFahrenheitR(t.getTempOffset()));
						t.setTempEconomy(SettingsSingleton.toFahrenheit(t.getTempEconomy()));						
					}
					
				}
	    		if(key.equals("water")) s.water 			= (char) Integer.parseInt(((ListPreference) findPreference(key)).getValue());
	    		
	    		// The text is parsed and passed to the setter. A false return shows RangeError,
	    		// and any exception, such as NumberFormatException on non-numeric text, shows
	    		// GenericError. The other three set points follow the same pattern.
	    		if(key.equals("tempSetCaf")) {
	    			
	    			try {
	    				if (s.setTempSetCaf(Integer.parseInt(((EditTextPreference) findPreference(key)).getText())) == false)
	    					Toast.makeText(SettingsActivity.this, getString(R.string.RangeError), Toast.LENGTH_LONG).show();
	    			}
	    			 catch (Exception e) {
	    				Toast.makeText(SettingsActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
	    			}
	    			
	    		}
	    		if(key.equals("tempSetCaffe1")){
	    			
	    			try {
	    				if (s.setTempSetCaffe1(Integer.parseInt(((EditTextPreference) findPreference(key)).getText())) == false)
	    					Toast.makeText(SettingsActivity.this, getString(R.string.RangeError), Toast.LENGTH_LONG).show();
	    			}
					 catch (Exception e) {
						Toast.makeText(SettingsActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
					}
	    			
	    		}
	    		if(key.equals("tempSetCaffe2")){
	    			
	    			try {
	    				if (s.setTempSetCaffe2(Integer.parseInt(((EditTextPreference) findPreference(key)).getText())) == false)
	    					Toast.makeText(SettingsActivity.this, getString(R.string.RangeError), Toast.LENGTH_LONG).show();
	    			}
	    			 catch (Exception e) {
	    				Toast.makeText(SettingsActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
	    			}
	    			
	    		}
	    		if(key.equals("tempSetCaffe3")){
	    			
	    			try {
	    				if (s.setTempSetCaffe3(Integer.parseInt(((EditTextPreference) findPreference(key)).getText())) == false)
	    					Toast.makeText(SettingsActivity.this, getString(R.string.RangeError), Toast.LENGTH_LONG).show();
	    			}
	    			 catch (Exception e) {
	    				Toast.makeText(SettingsActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
	    			}
	    			
	    		}
	    		
				// init rewrites every widget from s, so derived changes such as a forced water
				// value become visible.
				init();
				getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
			}
		};
		
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, whatever its id, opens MainActivity and is reported as handled.
		Intent intent = new Intent();
		intent.setClass(this, com.landera.ascaso.MainActivity.class);
		startActivity(intent);
		return true;
	}

	/**
	 * Treats s.model as 1-based, using model-1 as the index, while s.water and s.UmTemp are used
	 * directly as 0-based indexes; out-of-range values throw when the arrays are indexed. The
	 * setters here persist their values, which is why the listener unregisters before calling
	 * init.
	 */
	public void init(){
		//lista modelli
		ListPreference model = (ListPreference) findPreference("model");
		model.setValueIndex(s.model - 1);
		model.setSummary((getResources().getStringArray(R.array.listModel))[s.model-1]);
	    //modelli 1 e 3: forza s.water a 1
		if(s.model==1 || s.model==3)
			s.water=1;
		ListPreference water = (ListPreference) findPreference("water");
    	water.setValueIndex(s.water);
    	water.setSummary((getResources().getStringArray(R.array.listWater))[s.water]);
		//modelli 1 e 3: disabilita la scelta di water
		if(s.model==1 || s.model==3)
			water.setEnabled(false);
		else
			water.setEnabled(true);
    	CheckBoxPreference machineState = (CheckBoxPreference) findPreference("machineState");
    	machineState.setChecked(toBoolean(s.StatoMacchina));
    	machineState.setSummary(toString(s.StatoMacchina));
    	
    	CheckBoxPreference caldaiaVapore = (CheckBoxPreference) findPreference("caldaiaVapore");
    	caldaiaVapore.setChecked(toBoolean(s.caldaiaVapore));
    	caldaiaVapore.setSummary(toString(s.caldaiaVapore));
    	
    	CheckBoxPreference coffeeGroup = (CheckBoxPreference) findPreference("coffeeGroup");
    	coffeeGroup.setChecked(toBoolean(s.coffeeGroup));
    	coffeeGroup.setSummary(toString(s.coffeeGroup));
    	
    	final EditTextPreference progManut = (EditTextPreference) findPreference("progManut");
    	
    	final ListPreference unitKey = (ListPreference) findPreference("unitKey");
    	final String[] listUnit = getResources().getStringArray(R.array.listUnit);
    	unitKey.setValueIndex(s.UmTemp);
		unitKey.setSummary(listUnit[s.UmTemp]);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		// Back finishes the activity, and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
    super.onPause(); 
    // Together with the registration in onResume, this keeps the listener active only while the
    // screen is in the foreground.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
    super.onResume(); 
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * Only 0x01 counts as on; any other char reads as Off.
	 */
	public static String toString(char c){
		return (c == 0x01 ? "On" : "Off");
	}
	
	public boolean toBoolean(char c){
		return (c == 0x01);
	}
	
	/**
	 * Inverse of toBoolean, producing the 0x01 or 0x00 flag chars kept in s.
	 */
	public char toChar(boolean c){
		return (char) (c ? 0x01 : 0x00);
	}
}

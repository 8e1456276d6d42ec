/*
 * Shows the temperature settings as editable preferences and applies edits to the shared
 * TemperatureSingleton. init copies the singleton values into the preference texts and summaries.
 * When a preference changes, the listener parses the new text, passes it to the matching
 * range-checked setter and calls init again, so a refused or unparsable entry reverts on screen to
 * the stored value. The listener is detached while init writes the texts, and also between onPause
 * and onResume.
 */
package temperature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.landera.ascaso.MainActivity;
import com.landera.ascaso.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import singleton.SettingsSingleton;
import singleton.TemperatureSingleton;

public class TemperatureActivity extends PreferenceActivity {


    /**
     * Kept in a field so the same instance can be unregistered in onPause and from inside its own
     * callback.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    TemperatureSingleton s = TemperatureSingleton.getInstance();
    SettingsSingleton ss = SettingsSingleton.getInstance();
    public boolean onChange = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the listener is registered, so its setText calls are not handled by the
        // listener.
        addPreferencesFromResource(R.xml.temp_prefs);
        init();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Detach while validating so that init() rewriting the values does not re-trigger this listener
                getPreferenceScreen().getSharedPreferences()
                        .unregisterOnSharedPreferenceChangeListener(listener);
                // The keys are checked one after another. An entry that does not parse, such as an
                // empty or non-numeric text, shows GenericError. A number outside the range for
                // the current unit shows RangeError. In both cases the singleton is left
                // unchanged.
                if (key.equals("tempCoffee")) {
                    try {
                        double t = Double.parseDouble(((EditTextPreference) findPreference(key)).getText());
                        if (!s.setTempCoffee(t)) {
                            Toast.makeText(TemperatureActivity.this, getString(R.string.RangeError), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(TemperatureActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }
                if (key.equals("tempSteam")) {
                    try {
                        double t = Double.parseDouble(((EditTextPreference) findPreference(key)).getText());
                        if (!s.setTempSteam(t)) {
                            Toast.makeText(TemperatureActivity.this, getString(R.string.RangeError), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(TemperatureActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }
                if (key.equals("tempEconomy")) {
                    try {
                        double t = Double.parseDouble(((EditTextPreference) findPreference(key)).getText());
                        if (!s.setTempEconomy(t)) {
                            Toast.makeText(TemperatureActivity.this, getString(R.string.RangeError), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(TemperatureActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }
                // Accepts whole numbers from 0 to 999: 1000 shows ErrorMax and -1 shows ErrorMin.
                // Values in that range fit the short that setTimeEconomy stores.
                if (key.equals("timeEconomy")) {
                    try {
                        int t = Integer.parseInt(((EditTextPreference) findPreference(key)).getText());
                        if (t > 999) {
                            Toast.makeText(TemperatureActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        } else if (t < 0) {
                            Toast.makeText(TemperatureActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                        } else {
                            s.setTimeEconomy(t);
                        }
                    } catch (Exception e) {
                        Toast.makeText(TemperatureActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }

                }

                if (key.equals("tempOffset")) {
                    try {
                        double t = Double.parseDouble(((EditTextPreference) findPreference(key)).getText());
                        if (!s.setTempOffset(t)) {
                            Toast.makeText(TemperatureActivity.this, getString(R.string.RangeError), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(TemperatureActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // Rewrites every preference from the singleton, replacing the text just entered
                // with the formatted accepted value, before the listener is attached again.
                init();
                getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
            }

        };
        prefs.registerOnSharedPreferenceChangeListener(listener);

    }

    /**
     * Every menu item starts MainActivity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, MainActivity.class));
        return true;
    }

    public void init() {

        // CEILING rounds up to one decimal, and "#.#" drops a zero decimal, so 200.31 shows as
        // 200.4 and 93.0 as 93.
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);

        EditTextPreference progManut = (EditTextPreference) findPreference("progManut");

        EditTextPreference tempCoffee = (EditTextPreference) findPreference("tempCoffee");
        tempCoffee.setText(df.format(s.getTempCoffee()));

        // getUnit is used as a string resource id, which gives the unit text after the number.
        tempCoffee.setSummary(df.format(s.getTempCoffee()) + " " + getString(ss.getUnit()));

        EditTextPreference tempSteam = (EditTextPreference) findPreference("tempSteam");
        tempSteam.setText(df.format(s.getTempSteam()));
        tempSteam.setSummary(df.format(s.getTempSteam()) + " " + getString(ss.getUnit()));

        EditTextPreference tempEconomy = (EditTextPreference) findPreference("tempEconomy");
        tempEconomy.setText(df.format(s.getTempEconomy()));
        tempEconomy.setSummary(df.format(s.getTempEconomy()) + " " + getString(ss.getUnit()));

        EditTextPreference tempOffset = (EditTextPreference) findPreference("tempOffset");
        tempOffset.setText(df.format(s.getTempOffset()));
        tempOffset.setSummary(df.format(s.getTempOffset()) + " " + getString(ss.getUnit()));

        EditTextPreference timeEconomy = (EditTextPreference) findPreference("timeEconomy");
        timeEconomy.setText(Integer.toString(s.getTimeEconomy()));
        timeEconomy.setSummary(Integer.toString(s.getTimeEconomy()) + " min");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity but still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so edits made while paused do not reach the singleton.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Only the value 1 counts as on; every other char, including 0, gives "Off". toBoolean uses
     * the same rule, and toChar maps back to 1 or 0.
     */
    public static String toString(char value) {
        if (value == 1) {
            return "On";
        } else {
            return "Off";
        }
    }

    public boolean toBoolean(char value) {
        if (value == 1) {
            return true;
        } else {
            return false;
        }
    }

    public char toChar(boolean value) {
        if (value) {
            return 1;
        } else {
            return 0;
        }
    }

}

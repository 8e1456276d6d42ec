/*
 * An Android settings screen that edits the dose volumes for four selections (S1, S2, L1, L2), a
 * pre-infusion time for each, and two on/off switches, all held in the shared DosesSingleton.
 * onCreate inflates the preference XML and calls init, which copies singleton values into the
 * preference widgets. Later edits reach a SharedPreferences change listener, which checks the
 * typed value, stores accepted values in the singleton, and calls init again so the widgets always
 * show the singleton's state. The listener is registered in onCreate and onResume and unregistered
 * in onPause. Pre-infusion seconds are kept as tenths in a char, and flags are kept as the chars 1
 * and 0.
 */
package doses;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.landera.ascaso.MainActivity;
import com.landera.ascaso.R;

import singleton.DosesSingleton;

/**
 * The singleton field is read once when the activity is built, so every method here reads and
 * writes the same shared instance. The listener is kept in a field so that the exact object
 * registered can later be unregistered.
 */
public class DosesActivity extends PreferenceActivity {

    // Singleton data
    DosesSingleton dosesSingleton = DosesSingleton.getInstance();

    /**     *
     * Layout variables and objects
     */

    // OnSharedPreferenceChangeListener
    SharedPreferences.OnSharedPreferenceChangeListener listener;

    // OnChange
    public boolean onChange = false;

    /**     *
     * Activity lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference XML must be inflated before init runs. init casts each findPreference
        // result and calls methods on it, so a key missing from the XML would throw a
        // NullPointerException there.
        super.onCreate(savedInstanceState);

        // Load preferences
        addPreferencesFromResource(R.xml.doses_prefs);

        // Init
        init();

        // Set events:
        // Set events for preference changes
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The anonymous listener calls the activity's findPreference, init and getString, so it
        // only works while this activity's preference screen exists.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            // The listener runs with the key of the preference that changed. It unregisters itself
            // first because init calls setText and setChecked, which persist values and would
            // otherwise call this listener again. Each key is tested by its own if, so one branch
            // runs at most. An unknown key skips them all but still triggers init and
            // re-registration.
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                // Unregister listener
                getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);

                // For a dose, the text is parsed as an int and accepted only from 0 to 1000
                // inclusive. For example "250" sets CountS1 to 250. "1200" shows the ErrorMax
                // toast and leaves the singleton unchanged, and the init call below then writes
                // the old count back into the field. So rejected input is undone on screen as well
                // as in storage.
                if (key.equals("dosesS1")) {
                    try {

                        // Get editPreference
                        EditTextPreference dosesS1Pref = (EditTextPreference) findPreference(key);

                        // Get value
                        int dosesS1 = Integer.parseInt(dosesS1Pref.getText());
                        // The upper bound is tested first, so only values from 0 to 1000 reach the
                        // cast to short, which holds them without loss.
                        if (dosesS1 > 1000) {
                            Toast.makeText(DosesActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (dosesS1 < 0) {
                                Toast.makeText(DosesActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Set value
                                dosesSingleton.CountS1 = (short) dosesS1;
                            }
                        }

                    } catch (NumberFormatException e) {
                        // Text that is not an integer lands here. The singleton keeps its old
                        // count, and init restores the previous text.
                        Toast.makeText(DosesActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // Uses the same 0 to 1000 rule and error toasts as dosesS1, but writes to CountS2.
                if (key.equals("dosesS2")) {
                    try {

                        // Get editPreference
                        EditTextPreference dosesS2Pref = (EditTextPreference) findPreference(key);

                        // Get value
                        int dosesS2 = Integer.parseInt(dosesS2Pref.getText());
                        if (dosesS2 > 1000) {
                            Toast.makeText(DosesActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (dosesS2 < 0) {
                                Toast.makeText(DosesActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Set value
                                dosesSingleton.CountS2 = (short) dosesS2;
                            }
                        }

                    } catch (NumberFormatException e) {
                        Toast.makeText(DosesActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // Uses the same 0 to 1000 rule as dosesS1, but writes to CountL1.
                if (key.equals("dosesL1")) {
                    try {

                        // Get editPreference
                        EditTextPreference dosesL1Pref = (EditTextPreference) findPreference(key);

                        // Get value
                        int dosesL1 = Integer.parseInt(dosesL1Pref.getText());
                        if (dosesL1 > 1000) {
                            Toast.makeText(DosesActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (dosesL1 < 0) {
                                Toast.makeText(DosesActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Set value
                                dosesSingleton.CountL1 = (short) dosesL1;
                            }
                        }

                    } catch (NumberFormatException e) {
                        Toast.makeText(DosesActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // Uses the same 0 to 1000 rule as dosesS1, but writes to CountL2.
                if (key.equals("dosesL2")) {
                    try {

                        // Get editPreference
                        EditTextPreference dosesL2Pref = (EditTextPreference) findPreference(key);

                        // Get value
                        int dosesL2 = Integer.parseInt(dosesL2Pref.getText());
                        if (dosesL2 > 1000) {
                            Toast.makeText(DosesActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (dosesL2 < 0) {
                                Toast.makeText(DosesActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Set value
                                dosesSingleton.CountL2 = (short) dosesL2;
                            }
                        }

                    } catch (NumberFormatException e) {
                        Toast.makeText(DosesActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // The checkbox state goes through toChar, so the singleton holds 1 when it is
                // checked and 0 when it is not.
                if (key.equals("preInf")) {
                    dosesSingleton.enablePreInf = toChar(((CheckBoxPreference) findPreference(key)).isChecked());
                }

                // Pre-infusion is parsed as a double in seconds and accepted from 0 to 5
                // inclusive. It is stored as tenths of a second, and the char cast drops any
                // fraction. For example 2.5 gives 25, while 1.27 gives 12.7 and is stored as 12,
                // which init then shows back as 1.2. The largest value stored is 50.
                if (key.equals("preInfS1")) {
                    try {
                        // Get editPreference
                        EditTextPreference preInfS1Pref = (EditTextPreference) findPreference(key);

                        // Get value
                        double preInfS1 = Double.parseDouble(preInfS1Pref.getText());
                        if (preInfS1 > 5) {
                            Toast.makeText(DosesActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (preInfS1 < 0) {
                                Toast.makeText(DosesActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Set value
                                dosesSingleton.preInfS1 = (char) (preInfS1 * 10);
                            }
                        }

                    } catch (NumberFormatException e) {
                        Toast.makeText(DosesActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // Uses the same 0 to 5 second rule and tenths encoding as preInfS1, but writes to
                // preInfS2.
                if (key.equals("preInfS2")) {
                    try {
                        // Get editPreference
                        EditTextPreference preInfS2Pref = (EditTextPreference) findPreference(key);

                        // Get value
                        double preInfS2 = Double.parseDouble(preInfS2Pref.getText());
                        if (preInfS2 > 5) {
                            Toast.makeText(DosesActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (preInfS2 < 0) {
                                Toast.makeText(DosesActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Set value
                                dosesSingleton.preInfS2 = (char) (preInfS2 * 10);
                            }
                        }

                    } catch (NumberFormatException e) {
                        Toast.makeText(DosesActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // Uses the same 0 to 5 second rule and tenths encoding as preInfS1, but writes to
                // preInfL1.
                if (key.equals("preInfL1")) {
                    try {
                        // Get editPreference
                        EditTextPreference preInfL1Pref = (EditTextPreference) findPreference(key);

                        // Get value
                        double preInfL1 = Double.parseDouble(preInfL1Pref.getText());
                        if (preInfL1 > 5) {
                            Toast.makeText(DosesActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (preInfL1 < 0) {
                                Toast.makeText(DosesActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Set value
                                dosesSingleton.preInfL1 = (char) (preInfL1 * 10);
                            }
                        }

                    } catch (NumberFormatException e) {
                        Toast.makeText(DosesActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // Uses the same 0 to 5 second rule and tenths encoding as preInfS1, but writes to
                // preInfL2.
                if (key.equals("preInfL2")) {
                    try {
                        // Get editPreference
                        EditTextPreference preInfL2Pref = (EditTextPreference) findPreference(key);

                        // Get value
                        double preInfL2 = Double.parseDouble(preInfL2Pref.getText());
                        if (preInfL2 > 5) {
                            Toast.makeText(DosesActivity.this, getString(R.string.ErrorMax), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (preInfL2 < 0) {
                                Toast.makeText(DosesActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Set value
                                dosesSingleton.preInfL2 = (char) (preInfL2 * 10);
                            }
                        }

                    } catch (NumberFormatException e) {
                        Toast.makeText(DosesActivity.this, getString(R.string.GenericError), Toast.LENGTH_LONG).show();
                    }
                }

                // Like preInf, the flush checkbox is stored as 1 or 0 through toChar.
                if (key.equals("flush")) {
                    dosesSingleton.enableFlush = toChar(((CheckBoxPreference) findPreference(key)).isChecked());
                }

                // Init
                init();

                // Register listener
                getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

            }
        };
        // This registers on the default SharedPreferences. onResume registers the same listener
        // object again through the preference screen.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The item id is never checked, so any menu item, including the home button, starts
     * MainActivity and reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Go to home
        Intent intent = new Intent(DosesActivity.this, MainActivity.class);
        startActivity(intent);
        return true;
    }

    /**     *
     * Init methods
     */
    public void init() {

        // Periodic manteinance preference
        EditTextPreference progManutPref = (EditTextPreference) findPreference("progManut");

        // Counters

        // S1
        EditTextPreference dosesS1Pref = (EditTextPreference) findPreference("dosesS1");
        // Each widget is refreshed from the singleton, never the other way round. The text seeds
        // the edit dialog, and the summary shows the count with an ml unit, for example 250
        // becomes "250 ml".
        dosesS1Pref.setText(Integer.toString(dosesSingleton.CountS1));
        dosesS1Pref.setSummary(Integer.toString(dosesSingleton.CountS1) + " ml");

        // S2
        EditTextPreference dosesS2Pref = (EditTextPreference) findPreference("dosesS2");
        dosesS2Pref.setText(Integer.toString(dosesSingleton.CountS2));
        dosesS2Pref.setSummary(Integer.toString(dosesSingleton.CountS2) + " ml");

        // L1
        EditTextPreference dosesL1Pref = (EditTextPreference) findPreference("dosesL1");
        dosesL1Pref.setText(Integer.toString(dosesSingleton.CountL1));
        dosesL1Pref.setSummary(Integer.toString(dosesSingleton.CountL1) + " ml");

        // L2
        EditTextPreference dosesL2Pref = (EditTextPreference) findPreference("dosesL2");
        dosesL2Pref.setText(Integer.toString(dosesSingleton.CountL2));
        dosesL2Pref.setSummary(Integer.toString(dosesSingleton.CountL2) + " ml");

        // Pre-infusion

        // S1
        EditTextPreference preInfS1Pref = (EditTextPreference) findPreference("preInfS1");
        // The stored tenths are divided by 10.0 to get seconds for display. For example 25 becomes
        // "2.5" and the summary "2.5 s", and 0 becomes "0.0".
        preInfS1Pref.setText(Double.toString(dosesSingleton.preInfS1 / 10.0));
        preInfS1Pref.setSummary(Double.toString(dosesSingleton.preInfS1 / 10.0) + " s");

        // S2
        EditTextPreference preInfS2Pref = (EditTextPreference) findPreference("preInfS2");
        preInfS2Pref.setText(Double.toString(dosesSingleton.preInfS2 / 10.0));
        preInfS2Pref.setSummary(Double.toString(dosesSingleton.preInfS2 / 10.0) + " s");

        // L1
        EditTextPreference preInfL1Pref = (EditTextPreference) findPreference("preInfL1");
        preInfL1Pref.setText(Double.toString(dosesSingleton.preInfL1 / 10.0));
        preInfL1Pref.setSummary(Double.toString(dosesSingleton.preInfL1 / 10.0) + " s");

        // L2
        EditTextPreference preInfL2Pref = (EditTextPreference) findPreference("preInfL2");
        preInfL2Pref.setText(Double.toString(dosesSingleton.preInfL2 / 10.0));
        // After this line the two checkboxes are set from their char flags through toBoolean and
        // toString. Only a stored 1 shows as checked and "On".
        preInfL2Pref.setSummary(Double.toString(dosesSingleton.preInfL2 / 10.0) + " s");

        // PreInfusion
        ((CheckBoxPreference) findPreference("preInf")).setChecked(toBoolean(dosesSingleton.enablePreInf));
        ((CheckBoxPreference) findPreference("preInf")).setSummary(toString(dosesSingleton.enablePreInf));

        // Flush
        ((CheckBoxPreference) findPreference("flush")).setChecked(toBoolean(dosesSingleton.enableFlush));
        ((CheckBoxPreference) findPreference("flush")).setSummary(toString(dosesSingleton.enableFlush));

    }

    /**     *
     * Layout methods
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Return to main activity pushing back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is called, but the key event still goes to super. For the back key, the
            // framework's own handling also ends the activity, and super's result is returned
            // unchanged.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregistering here means preference writes made while the screen is not in the foreground do
     * not reach the listener or change the singleton.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Unregister
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);

    }

    /**
     * Registering again restores change handling when the screen returns. onCreate registers the
     * same object first, so it is already present the first time this runs.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Register
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

    }

    /**
     * This maps a stored flag to its summary label. Only the value 1 gives "On", and 0 or any
     * other char gives "Off".
     */
    public static String toString(char b_char) {
        if (b_char == 1) {
            return "On";
        }
        else {
            return "Off";
        }
    }

    /**
     * Only 1 counts as true, matching toString, so a flag holding any value other than 0 or 1
     * shows as unchecked.
     */
    public boolean toBoolean(char b_char) {
        if (b_char == 1) {
                return true;
        }
        else {
                return false;
        }
    }

    /**
     * This is the reverse of toBoolean. For the values 0 and 1, toChar(toBoolean(c)) gives back c.
     */
    public char toChar(boolean b) {
        if (b) {
            return 1;
        }
        else {
            return 0;
        }
    }

}

/*
 * Shows a preferences screen with Bluetooth and USB switches, keeps them mutually exclusive, and
 * records the choice in the static MTracePCActivity.connectionMode as "BT" or "USB". The activity
 * only hosts the fragment; the fragment sets the switches from connectionMode when its preferences
 * are created, and whenever the user flips one it updates both the other switch and
 * connectionMode.
 */
package eu.fenterex.mtracepc;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

public class ConnectionToEcgSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener {

        private SwitchPreferenceCompat bluetoothSwitch;
        private SwitchPreferenceCompat usbSwitch;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            bluetoothSwitch = findPreference("Bluetooth");
            usbSwitch = findPreference("USB");

            // connectionMode, not the stored switch values, decides the initial state; any other
            // value, including null, is reset to "BT".
            if("BT".equals(MTracePCActivity.connectionMode)) {
                bluetoothSwitch.setChecked(true);
                usbSwitch.setChecked(false);
            } else if("USB".equals(MTracePCActivity.connectionMode)) {
                bluetoothSwitch.setChecked(false);
                usbSwitch.setChecked(true);
            } else {
                //default state
                MTracePCActivity.connectionMode="BT";
                bluetoothSwitch.setChecked(true);
                usbSwitch.setChecked(false);
            }

            bluetoothSwitch.setOnPreferenceChangeListener(this);
            usbSwitch.setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
            // setChecked on the other switch does not call this listener, which fires only for
            // user changes, so the two updates cannot loop. Turning one switch off turns the other
            // on, so exactly one stays checked.
            if (preference == bluetoothSwitch) {
                // when preference BT turn ON - turn preference USB OFF
                if((boolean)newValue) {
                    usbSwitch.setChecked(false);
                    MTracePCActivity.connectionMode="BT";
                } else {
                    usbSwitch.setChecked(true);
                    MTracePCActivity.connectionMode="USB";
                }
            } else if (preference == usbSwitch) {
                // case USB preference - turn ON - turn Bluetooth OFF
                if((boolean)newValue) {
                    bluetoothSwitch.setChecked(false);
                    MTracePCActivity.connectionMode="USB";
                } else {
                    bluetoothSwitch.setChecked(true);
                    MTracePCActivity.connectionMode="BT";
                }
            }
            // Returning true lets the flipped switch keep and store its new value.
            return true;
        }
    }
}

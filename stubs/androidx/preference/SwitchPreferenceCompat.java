/*
 * Stand-in for androidx.preference's SwitchPreferenceCompat (not served by any registry here): an on/off setting
 * shown as a framework Switch and kept in the default SharedPreferences of android.preference.PreferenceManager.
 */
package androidx.preference;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;

public class SwitchPreferenceCompat extends Preference {

    private boolean checked;
    private Switch switchView;

    SwitchPreferenceCompat(Context context, String key, CharSequence title, boolean defaultValue) {
        super(context, key, title);
        checked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Every call writes to the default SharedPreferences; the library persists only when the
        // preference is persistent and has a key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(getKey(), checked).apply();
        if (switchView != null && switchView.isChecked() != checked) {
            switchView.setChecked(checked);
        }
    }

    @Override
    View createView() {
        switchView = new Switch(context);
        switchView.setText(getTitle());
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked == checked) {
                return;
            }
            if (callChangeListener(isChecked)) {
                setChecked(isChecked);
            } else {
                button.setChecked(checked);
            }
        });
        return switchView;
    }
}

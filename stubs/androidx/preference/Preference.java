/*
 * Stand-in for androidx.preference's Preference (not served by any registry here): a keyed, titled setting whose
 * change listener is asked before a new value is taken, as PreferenceFragmentCompat shows it.
 */
package androidx.preference;

import android.content.Context;
import android.view.View;

public abstract class Preference {

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    protected final Context context;
    private final String key;
    private final CharSequence title;
    private OnPreferenceChangeListener changeListener;

    protected Preference(Context context, String key, CharSequence title) {
        this.context = context;
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    protected boolean callChangeListener(Object newValue) {
        return changeListener == null || changeListener.onPreferenceChange(this, newValue);
    }

    abstract View createView();
}

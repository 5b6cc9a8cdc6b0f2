/*
 * Stand-in for androidx.preference's PreferenceFragmentCompat (not served by any registry here): a framework
 * Fragment that reads a preference XML resource (its switch elements), lets the subclass find them by key and
 * shows them as a vertical list.
 */
package androidx.preference;

import android.app.Fragment;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final List<Preference> preferences = new ArrayList<>();

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePreferences(savedInstanceState, null);
    }

    /**
     * The key argument is ignored in this stub; the library's method roots the screen at the
     * preference with that key.
     */
    public void setPreferencesFromResource(int preferencesResId, String key) {
        preferences.clear();
        try (XmlResourceParser parser = getResources().getXml(preferencesResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only tags whose name contains SwitchPreference become preferences here, unlike
                // the library, which inflates every preference type.
                if (event == XmlPullParser.START_TAG && parser.getName().contains("SwitchPreference")) {
                    int titleId = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                    CharSequence title = titleId != 0 ? getText(titleId) : parser.getAttributeValue(ANDROID_NS, "title");
                    preferences.add(new SwitchPreferenceCompat(getActivity(), parser.getAttributeValue(ANDROID_NS, "key"),
                            title, parser.getAttributeBooleanValue(ANDROID_NS, "defaultValue", false)));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read preferences resource " + preferencesResId, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        for (Preference preference : preferences) {
            if (key.toString().equals(preference.getKey())) {
                return (T) preference;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        for (Preference preference : preferences) {
            list.addView(preference.createView());
        }
        return list;
    }
}

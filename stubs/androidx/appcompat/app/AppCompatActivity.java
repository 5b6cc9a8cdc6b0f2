/*
 * Stand-in for androidx.appcompat's AppCompatActivity (not served by any registry here): only the members the
 * app calls, handing on to the framework Activity, its FragmentManager and its ActionBar.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}

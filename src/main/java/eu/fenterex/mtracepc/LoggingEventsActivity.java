/*
 * Serves as a base activity that writes each lifecycle step and callback it overrides to the
 * Android debug log, then hands over to Activity. The log tag is the simple name of the runtime
 * subclass, so each screen's entries can be told apart. Subclasses keep the logging only as long
 * as their own overrides call super, as ExaminationsListActivity and FiltersEditActivity do.
 */
package eu.fenterex.mtracepc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.Arrays;

public class LoggingEventsActivity extends Activity {
    /**
     * Nothing in this class changes the field, so logging stays on.
     */
    private boolean loggingEnabled = true;
    protected void onCreate(Bundle savedInstanceState) {
        logg("onCreate");
        super.onCreate(savedInstanceState);
    }
    protected void onDestroy() {
        logg("onDestroy");
        super.onDestroy();
    }
    protected void onNewIntent(Intent intent) {
        logg("onNewIntent");
        super.onNewIntent(intent);
    }
    protected void onPause() {
        logg("onPause");
        super.onPause();
    }
    protected void onPostCreate(Bundle savedInstanceState) {
        logg("onPostCreate");
        super.onPostCreate(savedInstanceState);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is printed as "null" by %s.
        logg("onActivityResult %s %s %s ", requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    protected void onPostResume() {
        logg("onPostResume");
        super.onPostResume();
    }
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        logg("onApplyThemeResource");
        super.onApplyThemeResource(theme, resid, first);
    }
    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        logg("onChildTitleChanged");
        super.onChildTitleChanged(childActivity, title);
    }
    protected void onRestart() {
        logg("onRestart");
        super.onRestart();
    }
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        logg("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }
    protected void onResume() {
        logg("onResume");
        super.onResume();
    }
    public void onBackPressed() {
        logg("onBackPressed");
        super.onBackPressed();
    }
    protected void onSaveInstanceState(Bundle outState) {
        logg("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }
    protected void onStart() {
        logg("onStart");
        super.onStart();
    }
    protected void onStop() {
        logg("onStop");
        super.onStop();
    }
    protected void onTitleChanged(CharSequence title, int color) {
        logg("onTitleChanged %s %s",title, color);
        super.onTitleChanged(title, color);
    }
    protected void onUserLeaveHint() {
        logg("onUserLeaveHint");
        super.onUserLeaveHint();
    }

    /**
     * The message is built with String.format, so placeholders must match the arguments, and a
     * bare % in a message would throw. For example, logg("onTitleChanged %s %s", "Home", 5) logs
     * "onTitleChanged Home 5" under a tag such as "FiltersEditActivity".
     */
    public void logg(String format, Object... args) {
        if (loggingEnabled) {
            Log.d(getClass().getSimpleName(), String.format(format, args));
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        logg("onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState)");
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logg("onRequestPermissionsResult( %s, %s , %s)",requestCode, Arrays.asList(permissions), Arrays.asList(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

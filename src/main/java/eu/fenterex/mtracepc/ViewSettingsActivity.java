/*
 * Edits the sort field and sort direction. onCreate loads MTracePCActivity.sortbyoption into a
 * spinner and sortasc into a pair of radio buttons. Both onPause and the Back key copy the
 * selection back into those statics.
 */
package eu.fenterex.mtracepc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;

public class ViewSettingsActivity extends LoggingEventsActivity {

    private RadioButton[] rbasc;
    private Spinner sortspin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewsettings);

        // sort field
        sortspin = (Spinner) findViewById(R.id.view_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.sortfield, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortspin.setAdapter(adapter);
        // The stored value is a position in R.array.sortfield.
        sortspin.setSelection(MTracePCActivity.sortbyoption);

        rbasc = new RadioButton[2];

        rbasc[0] = (RadioButton) findViewById(R.id.view_asc);
        rbasc[1] = (RadioButton) findViewById(R.id.view_desc);
        // Index 0 is ascending and 1 is descending, so sortasc must be 0 or 1 to pick a button.
        rbasc[MTracePCActivity.sortasc].toggle();
    }

    public void onPause(){
        super.onPause();
        // If neither button is checked, sortasc keeps its old value.
        if (rbasc[0].isChecked()){
            MTracePCActivity.sortasc = 0;
        }else if (rbasc[1].isChecked() ){
            MTracePCActivity.sortasc = 1;
        }
        MTracePCActivity.sortbyoption = sortspin.getSelectedItemPosition();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //to simulate apply
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // save settings into mtracepc activity
            if (rbasc[0].isChecked()){
                // Performs the same save as onPause, but before finish; onPause then repeats it.
                MTracePCActivity.sortasc = 0;
            }else if (rbasc[1].isChecked() ){
                MTracePCActivity.sortasc = 1;
            }
            MTracePCActivity.sortbyoption = sortspin.getSelectedItemPosition();

            // Returns RESULT_CANCELED with the settings already saved; SettingsActivity does not
            // act on this request code.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

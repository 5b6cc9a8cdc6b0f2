/*
 * Lets the user choose an export format and its options: autosave, PDF orientation, channels per
 * page, amplitude, timescale, brightness, extra lead and operator name. onCreate copies the
 * current values from static fields of MTracePCActivity into the widgets. The format checkbox
 * handlers switch which option panel is visible. persistSettings copies the widget state back into
 * those statics and runs on pause and again when Back is pressed. Brightness is handled
 * differently: the seek bar writes it back on every change.
 */
package eu.fenterex.mtracepc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class SendConfigurationActivity extends LoggingEventsActivity {

    /**
     * Static, so the chosen format is shared by every instance of this screen. It only reaches
     * MTracePCActivity.format when persistSettings runs. The handlers below set it to 0 (SCP), 2
     * (PDF) or 3 (SilverM).
     */
    private static int format;

    private Button okbtn;
    private Button cancelbtn;

    private CheckBox autosave;
    private RadioButton[] rbchannelspp;
    private RadioButton[] rborient;


    private Spinner PDFampspin;
    private Spinner PDFtsspin;

    private Spinner leadspin;

    private ArrayAdapter ampAdapter;
    private ArrayAdapter timescaleAdapter;
    private ArrayAdapter leadAdapter;


    private SeekBar seekbar;
    private TextView seektext;

    private String brightnessLabel;
    private EditText op;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendconfiguration);

        // keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // format checked
        format = MTracePCActivity.format;

        // Looks up views, so it must come after setContentView; it shows only the panel for the
        // loaded format.
        manageLayout();



        autosave = (CheckBox) findViewById(R.id.sendconfiguration_Autosave);
        autosave.setChecked(MTracePCActivity.autosave);


        // PDF
        rborient = new RadioButton[4];

        // Slots are offset by 2, so orientation 0 is stored at index 2 and orientation 1 at index
        // 3; indices 0 and 1 stay null.
        rborient[0+2] = (RadioButton) findViewById(R.id.sendconfPDF_orientopt1);
        rborient[1+2] = (RadioButton) findViewById(R.id.sendconfPDF_orientopt2);

        // Only an orientation of 0 or 1 lands on a filled slot; for example, 1 toggles index 3
        // (orientopt2).
        rborient[MTracePCActivity.PDF_orientation+2].toggle();


        rbchannelspp = new RadioButton[8];

        // Uses the same offset scheme with 4: channels-per-page values 0 to 3 map to indices 4 to
        // 7.
        rbchannelspp[0+4] = (RadioButton) findViewById(R.id.sendconfPDF_chppopt1);
        rbchannelspp[1+4] = (RadioButton) findViewById(R.id.sendconfPDF_chppopt2);
        rbchannelspp[2+4] = (RadioButton) findViewById(R.id.sendconfPDF_chppopt3);
        rbchannelspp[3+4] = (RadioButton) findViewById(R.id.sendconfPDF_chppopt4);

        // For example, PDF_channelsperpage 2 toggles index 6, which is chppopt3.
        rbchannelspp[MTracePCActivity.PDF_channelsperpage+4].toggle();


        PDFampspin = (Spinner) findViewById(R.id.sendconfPDF_ampspinner);
        PDFtsspin = (Spinner) findViewById(R.id.sendconfPDF_tsspinner);

        leadspin = (Spinner) findViewById(R.id.additional_spinner);

        // Each adapter fills a spinner from a string-array resource. The saved settings are
        // positions within those arrays, so reordering a resource array changes what a stored
        // index means.
        ampAdapter = ArrayAdapter.createFromResource(
                this, R.array.amplitude, android.R.layout.simple_spinner_item);
        timescaleAdapter = ArrayAdapter.createFromResource(
                this, R.array.timescale, android.R.layout.simple_spinner_item);
        leadAdapter = ArrayAdapter.createFromResource(
                this, R.array.leads, android.R.layout.simple_spinner_item);

        ampAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        leadAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        leadspin.setAdapter(leadAdapter);
        // The stored lead value is a position in R.array.leads and is restored as the spinner
        // selection.
        leadspin.setSelection(MTracePCActivity.additional_lead);

        PDFampspin.setAdapter(ampAdapter);
        PDFampspin.setSelection(MTracePCActivity.PDF_sendamplitude);

        timescaleAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        PDFtsspin.setAdapter(timescaleAdapter);
        PDFtsspin.setSelection(MTracePCActivity.PDF_sendtimescale);


        // brightness
        brightnessLabel = getString(R.string.pdfconf_brightness);
        seektext = (TextView) findViewById(R.id.sendconfPDF_seektext);
        // With brightness 75 the label reads the resource text followed by " 75%".
        seektext.setText(brightnessLabel+" "+MTracePCActivity.PDF_brightness+"%");

        seekbar = (SeekBar) findViewById(R.id.sendconfPDF_seekbar);
        seekbar.setProgress(MTracePCActivity.PDF_brightness);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness is saved to the shared setting as the slider moves, not through
                // persistSettings.
                MTracePCActivity.PDF_brightness = progress;
                seektext.setText(brightnessLabel+" "+MTracePCActivity.PDF_brightness+"%");
            }
        });

        // operator name
        op = (EditText) findViewById(R.id.operator_name_edit);
        op.setText(MTracePCActivity.operator);
    }

    public void onAutosaveCheckboxClicked(View view){
    }
    // Called when the checkbox is clicked
    public void onSCPCheckboxClicked(View view) {
        // Each format handler sets the code and reruns manageLayout, so exactly one checkbox is
        // ticked and one panel is shown. This makes the three checkboxes act like radio buttons.
        format = 0;
        manageLayout();
    }

    public void onPDFCheckboxClicked(View view) {
        format = 2;
        manageLayout();
    }

    public void onSilverMCheckboxClicked(View view) {
        format = 3;
        manageLayout();
    }

    /**
     * The array index of each box and layout is its format code; index 1 has neither, so the loop
     * skips it. For example, with format 2 the PDF box is checked and its layout visible, while
     * boxes 0 and 3 are unchecked and hidden. If format held any other value, all three would be
     * unchecked and hidden.
     */
    private void manageLayout(){
        CheckBox[] boxs    = new CheckBox[4];
        LinearLayout[] layouts = new LinearLayout[4];

        boxs[0]    = (CheckBox) findViewById(R.id.sendconfiguration_SCPcheckbox);
        boxs[0+2]  = (CheckBox) findViewById(R.id.sendconfiguration_PDFcheckbox);
        boxs[0+3]  = (CheckBox) findViewById(R.id.sendconfiguration_SilverMcheckbox);

        layouts[0] = (LinearLayout) findViewById(R.id.sendconfiguration_SCPlayout);
        layouts[0+2] = (LinearLayout) findViewById(R.id.sendconfiguration_PDFlayout);
        layouts[0+3] = (LinearLayout) findViewById(R.id.sendconfiguration_SilverMlayout);

        for(int i=0; i<4; i++){
            if(i!=1) {
                if (i != format) {
                    boxs[i].setChecked(false);

                    layouts[i].setVisibility(LinearLayout.GONE);
                } else {
                    boxs[i].setChecked(true);

                    layouts[i].setVisibility(LinearLayout.VISIBLE);
                }
            }
        }
    }

    public void onPause(){
        super.onPause();
        // Saving on pause keeps the settings whenever the screen leaves the foreground.
        persistSettings();
    }

    /**
     * Reads the widgets back into the MTracePCActivity statics, so it needs the fields filled by
     * onCreate. Orientation is stored as 1 unless the first orientation button is checked.
     */
    public void persistSettings(){

        MTracePCActivity.format = format;

        // autosave
        MTracePCActivity.autosave = autosave.isChecked();


        // PDF
        if(rborient[0+2].isChecked()){  MTracePCActivity.PDF_orientation=0;}
        else                        {  MTracePCActivity.PDF_orientation=1;}

        // Any state other than one of the first three buttons being checked, including none
        // checked, stores 3.
        if(rbchannelspp[0+4].isChecked()){  MTracePCActivity.PDF_channelsperpage=0; }
        else if(rbchannelspp[1+4].isChecked()){ MTracePCActivity.PDF_channelsperpage=1; }
        else if(rbchannelspp[2+4].isChecked()){ MTracePCActivity.PDF_channelsperpage=2; }
        else                         { MTracePCActivity.PDF_channelsperpage=3;  }
        // Spinner positions are stored as indexes, matching how onCreate restores them with
        // setSelection.
        MTracePCActivity.PDF_sendamplitude = PDFampspin.getSelectedItemPosition();
        MTracePCActivity.PDF_sendtimescale = PDFtsspin.getSelectedItemPosition();

        MTracePCActivity.operator = op.getText().toString();

        MTracePCActivity.additional_lead = leadspin.getSelectedItemPosition();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //to simulate apply
        if(keyCode==KeyEvent.KEYCODE_BACK){
            System.out.println("--debug06 ON KEY DOWN");
            // Saves before finishing; onPause then saves again as the activity leaves, writing the
            // same values.
            persistSettings();

            // Returns RESULT_CANCELED even though the settings were already written.
            // SettingsActivity has no case for this screen's request code.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}

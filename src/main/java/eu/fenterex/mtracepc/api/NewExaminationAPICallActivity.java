package eu.fenterex.mtracepc.api;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import eu.fenterex.mtracepc.LoggingEventsActivity;
import eu.fenterex.mtracepc.MTracePCActivity;
import eu.fenterex.mtracepc.NewExaminationActivity;
import eu.fenterex.mtracepc.tools.PermissionContext;
import eu.fenterex.mtracepc.R;
import eu.fenterex.mtracepc.SettingsActivity;
import eu.fenterex.mtracepc.tools.RequestPermissions;

/**
 * This class handles the "new examination" call
 **/
public class NewExaminationAPICallActivity extends LoggingEventsActivity {

    //doc request codes
    private static final int ACTIVITY_NEWEXAMINATION=1;
    private static final int ACTIVITY_REQUEST_ENABLE_BT=2;
    static final int ACTIVITY_SETTINGS = 3 ;

    //set if there was an error processing new examination activity request
    public static boolean errorOccured;

    //set while the user is asked for the permissions; the answer decides between error 6 and the examination
    private boolean awaitingPermissions;

    //form parameters
    public static String surname, name, ID, birth, filename,filepath, insuranceNumber;
    public static short age, height, weight;
    public static byte sex, filetype;

    //if true then the activity with selection of device should be started
    static boolean selectDevice;

    //stuff required to finish the activity
    private AlertDialog emptyAlert;
    private AlertDialog.Builder noBtalert_builder;
    private AlertDialog noBtalert;

    //prefilled params
    public  static String operator;

    /*Called when the activity is first created.*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(NewExaminationActivity.zrobione_broad) //this cleanup might go wrong if user canceled examination (so it should be done better)
            NewExaminationActivity.zrobione_broad=false; //because we have new examination

         /*
        * Start by initizalizing BT
        * */
        MTracePCActivity.mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        errorOccured = false;
        process();
  }

    private void process(){
        loadIntentParams();
        validateParams();
        if(!errorOccured && !awaitingPermissions){
            NewExaminationActPrep();
        }
    }

    /** Load filename, operator data, etc possibly from incoming intent*/
    private void loadIntentParams(){
        final Intent intent_info = getIntent();
        surname = intent_info.getStringExtra("surname");
        name = intent_info.getStringExtra("name");
        ID = intent_info.getStringExtra("ID");
        age = intent_info.getShortExtra("age", (short) -124);
        birth = intent_info.getStringExtra("birth");
        height = intent_info.getShortExtra("height",(short) -124);
        weight = intent_info.getShortExtra("weight",(short) -124);
        sex = intent_info.getByteExtra("sex",(byte) -1);
        filename = intent_info.getStringExtra("filename");
        filepath = intent_info.getStringExtra("filepath");
        filetype = intent_info.getByteExtra("filetype",(byte) 0);
        insuranceNumber = valueOrDefault(intent_info.getStringExtra("insuranceNumber"), "");
        operator = valueOrDefault(intent_info.getStringExtra("operator"), MTracePCActivity.operator);
        selectDevice = intent_info.getBooleanExtra("selectDevice", false);
    }

    private void validateParams(){

        if(surname == null)
            surname = "";
        if(name == null)
            name = "";

        if(ID == null)
            sendError((byte) 2);

        if(filename == null)
            sendError((byte) 3);

        if(filepath == null)
            sendError((byte) 4);

        if(!checkData())
            sendError((byte) 5);

        if(!checkWritePermissions())
            awaitingPermissions = true;

    }

    private void sendError(byte code){
        errorOccured = true;
        final Intent intent2 = new Intent();
        intent2.putExtra("error", code);
        setResult(RESULT_CANCELED, intent2);
        finish();
    }

    private void sendOk(){
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Validate that data coming from intent are ok - if not then return false
     * @return false if the form is invalid
     * */
    private boolean checkData(){
        if(NewExaminationAPICallActivity.birth != null) {
            String birth_split[] = NewExaminationAPICallActivity.birth.split("\\.");
            if (birth_split.length != 3)
                return false;
            try {
                if( Integer.parseInt(birth_split[0]) <1 || Integer.parseInt(birth_split[0]) > 31)
                    return false;
                if( Integer.parseInt(birth_split[1]) <1 || Integer.parseInt(birth_split[1]) > 12)
                    return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if(NewExaminationAPICallActivity.age < 0 && NewExaminationAPICallActivity.age!= -124)
            return false;
        if(NewExaminationAPICallActivity.height < 0 && NewExaminationAPICallActivity.height!= -124)
            return false;
        if(NewExaminationAPICallActivity.weight < 0 && NewExaminationAPICallActivity.weight!= -124)
            return false;
        return NewExaminationAPICallActivity.sex == 0 || NewExaminationAPICallActivity.sex == 1 || NewExaminationAPICallActivity.sex == 2 || NewExaminationAPICallActivity.sex == -1;
    }

    private boolean checkWritePermissions(){
        RequestPermissions.forActivity(this);
        return PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED;
    }

    /**
     * Callback received when a permissions request (from requesting permission) has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        RequestPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(awaitingPermissions && !errorOccured){
            awaitingPermissions = false;
            if(PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED)
                NewExaminationActPrep();
            else
                sendError((byte) 6);
        }
    }

//handling MTracePC
    private void NewExaminationActPrep(){
        if(isECGDEviceMissing()) {
            //if called with selectDevice=true then enter the activity
            //for selecting the device
            if (selectDevice) {
                SettingsActivity.startActivityForResult(this, ACTIVITY_SETTINGS, true);
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.nodevice)
                        .setCancelable(true)
                        .setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                emptyAlert.dismiss();
                                NewExaminationAPICallActivity.this.sendError((byte) 7);
                            }
                        });
                emptyAlert = builder.create();
                emptyAlert.show();
            }
        }
        else if (btNotSupported()) {
                noBtalert_builder = new AlertDialog.Builder(this);
                noBtalert_builder.setMessage(R.string.nobtsupport)
                        .setCancelable(false)
                        .setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                noBtalert.dismiss();
                            }
                        });
                noBtalert = noBtalert_builder.create();
                noBtalert.show();
            }
            // Jeżeli jest bt, to sprawdzamy czy jest włączone
            else if (!MTracePCActivity.mBtAdapter.isEnabled()) {   // Gdy bt nie jest włączone, to go włączamy (intent)
                final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, ACTIVITY_REQUEST_ENABLE_BT);       // Uruchamiamy okienko z żądaniem włączenia
            }
            // Gdy bt jest już włączone, to tworzymy nowy pomiar
            else {
                NewExaminationAct();
            }
    }

    private boolean btNotSupported(){
        return MTracePCActivity.mBtAdapter == null;
    }

    private boolean isECGDEviceMissing(){
        return MTracePCActivity.btDeviceName == null || MTracePCActivity.btDeviceAdress == null;
    }

    /*Actually start new examination activity*/
    private void NewExaminationAct(){
        final Intent i = new Intent(this, NewExaminationActivity.class);
        i.putExtra("id", -123L);
        startActivityForResult(i, ACTIVITY_NEWEXAMINATION);
    }

    /*Handle results of callbacks (bt request, intent of settings firing, etc)*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case ACTIVITY_NEWEXAMINATION:
                if(resultCode == RESULT_CANCELED){
                    sendError((byte) 1);
                } else {
                    sendOk();
                }
                break;

            case ACTIVITY_REQUEST_ENABLE_BT: // wracamy z włączania bt
                switch(resultCode) {
                    case RESULT_OK: // Pomyślnie włączono bt, to tworzymy nowy pomiar
                        NewExaminationAct();
                        break;
                    default: // Gdy nie udało się włączyć bt, to wyświetlamy komunikat o błędzie
                        noBtalert_builder = new AlertDialog.Builder(this);
                        noBtalert_builder.setMessage(R.string.nobtenable)
                                .setCancelable(false)
                                .setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        noBtalert.dismiss();
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });
                        noBtalert = noBtalert_builder.create();
                        noBtalert.show();
                }
                break;

            case ACTIVITY_SETTINGS:
                if (isECGDEviceMissing()) {
                    noBtalert_builder = new AlertDialog.Builder(this);
                    noBtalert_builder.setMessage(R.string.no_device_selected)
                            .setCancelable(false)
                            .setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    noBtalert.dismiss();
                                    NewExaminationAPICallActivity.this.sendError( (byte) 7);
                                }
                            });
                    noBtalert = noBtalert_builder.create();
                    noBtalert.show();
                } else {
                    // throw handling of everything again
                    NewExaminationActPrep();
                }
                System.out.println("Result from Settings : resultCode" + resultCode);

        }
    }

    private static String valueOrDefault(String value, String defaultValue){
        if(value == null)
            return defaultValue;
        else
            return value;
    }


}

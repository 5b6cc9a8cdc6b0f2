/*
 * Shows a list of settings entries and launches the sub-screen for each one: position 0 is the ECG
 * connection, 1 is Bluetooth device selection, 2 is send configuration and 3 is view settings.
 * Results come back through onActivityResult, keyed by request code. Enabling Bluetooth continues
 * to device selection, and a device pick stores its address and name in MTracePCActivity statics.
 * When started with the auto_close extra, a successful device pick also ends this screen with
 * RESULT_OK. Two static helpers let other activities start it with or without that flag.
 */
package eu.fenterex.mtracepc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SettingsActivity extends ListActivity {

    /**
     * onActivityResult uses these request codes to tell which child screen returned, so they must
     * stay distinct.
     */
    private static final int ACTIVITY_REQUEST_ENABLE_BT = 3;
    private static final int ACTIVITY_CONNECTIVITY = 4;
    private static final int ACTIVITY_SENDCONF = 5;
    private static final int ACTIVITY_VIEW = 6;
    private static final int ACTIVITY_CONNECTIVITY_AUTO_CLOSE = 7;
    private static final int ACTIVITY_CONNECTIVITY_TO_ECG_SOURCE = 8;


    private AlertDialog noBtalert;
    private AlertDialog.Builder noBtalert_builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] settings = getResources().getStringArray(R.array.settings);
        // The list order comes from R.array.settings and must match the positions handled in
        // onListItemClick.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, settings);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions beyond 3 do nothing.
        switch (position){
            case 0:
                connectionToEcgSettingsActivity();
                break;
            case 1:
                deviceSelectActPrep();
                break;
            case 2:
                sendConfigurationAct();
                break;
            case 3:
                viewSettingsAct();
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for ACTIVITY_SENDCONF and ACTIVITY_VIEW have no case here, because those screens
        // write their settings directly into MTracePCActivity.
        switch (requestCode){
            case ACTIVITY_CONNECTIVITY_TO_ECG_SOURCE:
                if(resultCode == Activity.RESULT_OK){
                    // Only logs the returned intent; nothing is stored.
                    Log.i("SettingsActivity", "Let's see what we get here. "+data);
                    System.out.println(data);
                }
                break;
            case ACTIVITY_REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth was just enabled, so the flow goes straight on to device
                    // selection.
                    deviceSelectAct();
                } else {
                    // The user declined to enable Bluetooth, so a non-cancelable dialog says so
                    // and closes only through its button.
                    noBtalert_builder = new AlertDialog.Builder(this);
                    noBtalert_builder.setMessage(R.string.nobtenable)
                            .setCancelable(false)
                            .setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    noBtalert.dismiss();
                                }
                            });
                    noBtalert = noBtalert_builder.create();
                    noBtalert.show();
                }
                break;
            case ACTIVITY_CONNECTIVITY:
                if( resultCode == Activity.RESULT_OK ){
                    // Expects the extras bundle to carry "address" and "name" strings.
                    Bundle extras = data.getExtras();
                    //remember ID
                    MTracePCActivity.btDeviceAdress = extras.getString("address");
                    MTracePCActivity.btDeviceName = extras.getString("name");
                }
                break;
            case ACTIVITY_CONNECTIVITY_AUTO_CLOSE:
                if( resultCode == Activity.RESULT_OK ){
                    Bundle extras = data.getExtras();
                    //remember ID
                    MTracePCActivity.btDeviceAdress = extras.getString("address");
                    MTracePCActivity.btDeviceName = extras.getString("name");
                    // On the auto_close path, success is passed up to whoever started this screen
                    // and the screen closes, so the caller carries on once a device is chosen.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
        }
    }

    private void deviceSelectAct(){
        // The request code decides whether a successful result will also close this screen.
        int content = getActivityRequestCode();
        startActivityForResult(new Intent(this, DeviceSelectActivity.class),content);
    }

    private int getActivityRequestCode() {
        Intent startingIntent = getIntent();
        // A missing intent or extra counts as false, which gives ACTIVITY_CONNECTIVITY.
        if(startingIntent != null && startingIntent.getBooleanExtra("auto_close", false)){
            return ACTIVITY_CONNECTIVITY_AUTO_CLOSE;
        }
        return ACTIVITY_CONNECTIVITY;
    }

    private void viewSettingsAct(){
        startActivityForResult(new Intent(this, ViewSettingsActivity.class),ACTIVITY_VIEW);
    }

    private void connectionToEcgSettingsActivity(){
        startActivityForResult(new Intent(this, ConnectionToEcgSettingsActivity.class), ACTIVITY_CONNECTIVITY_TO_ECG_SOURCE);
    }

    private void sendConfigurationAct(){
        startActivityForResult(new Intent(this, SendConfigurationActivity.class),ACTIVITY_SENDCONF);

    }

    /**
     * Bluetooth device selection, enabling Bluetooth first if needed
     */
    private void deviceSelectActPrep(){
        //enable bluetooth device if necessary
        if(MTracePCActivity.mBtAdapter==null){

            // show an alert to force the user to close
            noBtalert_builder = new AlertDialog.Builder(this);
            // A null adapter means the device has no Bluetooth, so only an alert is shown.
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
        else if(!MTracePCActivity.mBtAdapter.isEnabled()) {
            // Asks the system to turn Bluetooth on; the answer arrives under
            // ACTIVITY_REQUEST_ENABLE_BT.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ACTIVITY_REQUEST_ENABLE_BT);
        } else {
            deviceSelectAct();
        }
    }

    /**
     * Starts the screen without the auto_close extra, so a device pick leaves it open.
     */
    public static void startActivityForResult(Activity activity, int requestCode){
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), requestCode);
    }

    public  static void startActivityForResult(Activity activity, int requestCode, boolean auto_close){
        Intent intent = new Intent(activity, SettingsActivity.class);
        // With true, a successful device pick finishes this screen with RESULT_OK.
        intent.putExtra("auto_close", auto_close);
        activity.startActivityForResult(intent, requestCode);
    }
}

/*
 * Runs an examination requested by another app, using patient and file data passed in the intent
 * extras. onCreate loads saved settings if they have not been read yet and shows the connection
 * state. process then copies the extras into public static fields, validates them and asks for
 * Bluetooth permissions. If nothing failed, prepareExaminationAct takes the USB path or the
 * Bluetooth path, which may open settings, ask to enable Bluetooth or show an alert, and finally
 * starts NewExaminationActivity. Its outcome and most failures go back to the caller as RESULT_OK
 * or RESULT_CANCELED, with a byte "error" extra or, on back press, a "reason" extra.
 */
package eu.fenterex.mtracepc.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import eu.fenterex.mtracepc.LoggingEventsActivity;
import eu.fenterex.mtracepc.MTracePCActivity;
import eu.fenterex.mtracepc.NewExaminationActivity;
import eu.fenterex.mtracepc.R;
import eu.fenterex.mtracepc.SettingsActivity;
import eu.fenterex.mtracepc.broadcast.UsbPermissionReceiver;
import eu.fenterex.mtracepc.tools.AlertFactory;
import eu.fenterex.mtracepc.tools.ConfigManager;
import eu.fenterex.mtracepc.tools.IntentUtils;
import eu.fenterex.mtracepc.tools.PermissionContext;
import eu.fenterex.mtracepc.tools.RequestPermissions;
import eu.fenterex.mtracepc.tools.UsbSourceRunner;

public class NewExaminationFacadeActivity extends LoggingEventsActivity {

    /**
     * The patient and file fields are static, so they are shared by all instances, and
     * loadIntentParams overwrites each of them on every launch.
     */
    public static String name;
    public static String surname;
    public static String ID;
    public static short age;
    public static String birth;
    public static short height;
    public static short weight;
    public static byte sex;
    public static String filename;
    public static String filepath;
    public static byte filetype;
    public static String insuranceNumber;
    public static String operator;
    /**
     * When true, a missing Bluetooth device opens the settings screen instead of showing the
     * nodevice alert.
     */
    static boolean selectDevice;
    /**
     * Static flag set by sendError; process and onRequestPermissionsResult both check it so no
     * examination starts after a failure.
     */
    public static boolean errorOccured;
    /** Set while the user is asked for the permissions; the answer decides between error 6 and the examination. */
    private boolean awaitingPermissions;

    /**
     * Alert shown when no Bluetooth device has been set up
     */
    private AlertDialog emptyAlert;
    /**
     * Reused for each of the three non-dismissable alerts below, each time replacing noBtalert.
     */
    private AlertDialog.Builder noBtalert_builder;

    /**
     * Alert shown when Bluetooth is not supported, not enabled or no device was selected
     */
    private AlertDialog noBtalert;
    private TextView connectionTextView;
    private ImageView connectionImageView;

    /**
     * Request codes that onActivityResult switches on to tell which started activity answered.
     */
    private static final int ACTIVITY_NEWEXAMINATION = 1;
    private static final int ACTIVITY_REQUEST_ENABLE_BT = 2;
    static final int ACTIVITY_SETTINGS = 3;
    /**
     * Given startNewExaminationAct as its callback, so a USB permission answer can start the
     * examination.
     */
    private final BroadcastReceiver usbReceiver = new UsbPermissionReceiver(this, this::startNewExaminationAct);

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume; the matching unregister happens in onPause or onStop
        // depending on the Android version.
        IntentUtils.registerUsbBroadcastFilters(usbReceiver, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Below Android 13 the receiver is removed on pause; from Android 13 on it stays
        // registered until onStop.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            unregisterReceiver(usbReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            unregisterReceiver(usbReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facade_is_awaiting_connection);
        connectionTextView = findViewById(R.id.connectionTextView);
        connectionImageView = findViewById(R.id.connectionImageView);
        // Started by another app, possibly in a fresh process: the saved device and settings are read first.
        if (!MTracePCActivity.configRead) {
            ConfigManager.loadMCCMissionDefaults(getSharedPreferences("settings", 0));
            MTracePCActivity.configRead = true;
        }
        // Only the exact string "USB" selects the cable view; any other mode, null included, is
        // treated as Bluetooth.
        if("USB".equals(MTracePCActivity.connectionMode)) {
            connectionTextView.setText(R.string.noUSBdevice);
            connectionImageView.setImageResource(R.drawable.cable_48px);
        } else {
            connectionTextView.setText(R.string.Connecting_bluetooth);
            connectionImageView.setImageResource(R.drawable.bluetooth_disabled_48px);
        }
        // The flag from NewExaminationActivity is cleared so a new examination starts without it.
        if (NewExaminationActivity.zrobione_broad) {
            NewExaminationActivity.zrobione_broad = false;
        }
        // The adapter is null on hardware without Bluetooth, which btNotSupported later tests.
        MTracePCActivity.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        errorOccured = false;
        process();
    }

    /**
     * The examination is prepared only when validation set no error and asked for no permission;
     * errorOccured is reset in onCreate before this runs, because it is static and would otherwise
     * carry over from an earlier launch.
     */
    private void process() {
        loadIntentParams();
        validateParams();
        if(!errorOccured && !awaitingPermissions)
            prepareExaminationAct();
    }

    private void loadIntentParams() {
        Intent intent = getIntent();

        // Absent extras leave strings null, age, height and weight at -124, sex at -1 and filetype
        // at 0; checkData treats -124 and -1 as "not given".
        surname = intent.getStringExtra("surname");
        name = intent.getStringExtra("name");
        ID = intent.getStringExtra("ID");
        age = intent.getShortExtra("age", (short) -124);
        birth = intent.getStringExtra("birth");
        height = intent.getShortExtra("height", (short) -124);
        weight = intent.getShortExtra("weight", (short) -124);
        sex = intent.getByteExtra("sex", (byte) -1);
        filename = intent.getStringExtra("filename");
        filepath = intent.getStringExtra("filepath");
        filetype = intent.getByteExtra("filetype", (byte) 0);
        // Missing insurance number becomes empty, and a missing operator falls back to the
        // operator held in MTracePCActivity.
        insuranceNumber = valueOrDefault(intent.getStringExtra("insuranceNumber"), "");
        operator = valueOrDefault(intent.getStringExtra("operator"), MTracePCActivity.operator);
        selectDevice = intent.getBooleanExtra("selectDevice", false);
    }

    /**
     * Missing names become empty strings, while each other failed check sends its own error code
     * (2 ID, 3 filename, 4 path, 5 data). Several can fire in one call, each setting the result
     * again and calling finish. Permissions not yet granted are asked for; a refusal sends 6.
     */
    private void validateParams() {
        if (surname == null)
            surname = "";
        if (name == null)
            name = "";
        if (ID==null)
            sendError((byte) 2);
        if (filename == null)
            sendError((byte) 3);
        // The file path is only required up to API level 30; on newer systems a null path passes.
        if(Build.VERSION.SDK_INT <= 30 && filepath == null)
            sendError((byte) 4);
        if(!checkData())
            sendError((byte) 5);
        // Runs even after earlier errors; the answer is then ignored in onRequestPermissionsResult
        // because errorOccured is already set.
        if(!checkWritePermissions()) {
            awaitingPermissions = true;
        }
    }

    /**
     * Marks the failure, returns the code in a byte "error" extra with RESULT_CANCELED and closes
     * the activity.
     */
    private void sendError(byte error) {
        errorOccured = true;
        Intent intent = new Intent();
        intent.putExtra("error", error);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Back press is reported as a cancel with a "reason" string extra instead of an error code.
     */
    private void sendUserCancelled() {
        Intent intent = new Intent();
        intent.putExtra("reason", "back_pressed");
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void sendOk() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Only the data URI of the examination's result intent is forwarded; a null intent or a null
     * URI gives an empty result intent.
     */
    private void sendOk(Intent originalIntent) {
        Intent newIntent = new Intent();
        if(originalIntent != null && originalIntent.getData() != null)
            newIntent.setData(originalIntent.getData());
        setResult(Activity.RESULT_OK, newIntent);
        finish();
    }

    private boolean checkData() {
        if (birth != null) {
            // Birth is expected as three dot-separated parts with day 1..31 first and month 1..12
            // second; the year is not checked. For example "15.07.1980" passes and "15/07/1980"
            // gives error 5. A non-numeric or empty part also returns false.
            String[] tab = birth.split("\\.");
            if (tab.length != 3)
                return false;
            try {
                if (Integer.parseInt(tab[0]) < 1 || Integer.parseInt(tab[0]) > 31 ||
                        Integer.parseInt(tab[1]) < 1 || Integer.parseInt(tab[1]) > 12)
                    return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Negative values fail except the -124 marker; for example age -1 gives error 5, while age
        // -124 (not given) passes.
        if (age < 0 && age != -124)
            return false;
        if (height < 0 && height != -124)
            return false;
        if (weight < 0 && weight != -124)
            return false;
        // Sex must be 0, 1 or 2, or -1 when the extra was absent; any other byte, such as 3,
        // fails.
        return sex == 0 || sex == 1 || sex == 2 || sex == -1;
    }

    /**
     * True when all was granted before this call; otherwise the request is started and its answer
     * comes to onRequestPermissionsResult.
     */
    private boolean checkWritePermissions() {
        RequestPermissions.forActivity(this);
        return PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission helper is given the answer before the shared granted flag is read below.
        RequestPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on a request this activity is waiting for with no error set, and clears the
        // wait so a second callback cannot start the examination twice.
        if (awaitingPermissions && !errorOccured) {
            awaitingPermissions = false;
            if (PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED)
                prepareExaminationAct();
            else
                sendError((byte) 6);
        }
    }

    private void prepareExaminationAct() {
        // USB handling is left to UsbSourceRunner, which receives startNewExaminationAct to run
        // and a no-device dialog to show.
        if ("USB".equals(MTracePCActivity.connectionMode)) {
            UsbSourceRunner.handleUSBModeCase(this, this::startNewExaminationAct,
                    AlertFactory.createStandardNoUSBDeviceDialog(this));
        } else {
            // The saved device is checked before the adapter, so a phone with no Bluetooth and no
            // saved device shows the nodevice alert rather than the nobtsupport one.
            if (isBluetoothECGDeviceMissing()) {
                // Let the user pick a device in the settings
                if (selectDevice)
                    SettingsActivity.startActivityForResult(this, ACTIVITY_SETTINGS, true);
                else {
                    AlertDialog.Builder alert2_builder = new AlertDialog.Builder(this);
                    alert2_builder.setMessage(R.string.nodevice).setCancelable(true).setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only closes the alert; the activity stays on the connection screen
                            // with no result set.
                            emptyAlert.dismiss();
                        }
                    });
                    emptyAlert = alert2_builder.create();
                    emptyAlert.show();
                }
            } else if (btNotSupported()) {
                noBtalert_builder = new AlertDialog.Builder(this);
                noBtalert_builder.setMessage(R.string.nobtsupport).setCancelable(false).setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                noBtalert = noBtalert_builder.create();
                noBtalert.show();
            } else if (!MTracePCActivity.mBtAdapter.isEnabled()) {
                //Request to enable BT
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer arrives in onActivityResult under ACTIVITY_REQUEST_ENABLE_BT.
                startActivityForResult(enableIntent, ACTIVITY_REQUEST_ENABLE_BT);
            } else {
                startNewExaminationAct();
            }
        }
    }

    private boolean btNotSupported() {
        return MTracePCActivity.mBtAdapter == null;
    }

    private boolean isBluetoothECGDeviceMissing() {
        return MTracePCActivity.btDeviceName == null || MTracePCActivity.btDeviceAdress == null;
    }

    private void startNewExaminationAct() {
        Intent intent = new Intent(this, NewExaminationActivity.class);
        intent.putExtra("id", -123L);
        // The examination's result arrives in onActivityResult under ACTIVITY_NEWEXAMINATION.
        startActivityForResult(intent, ACTIVITY_NEWEXAMINATION);
    }

    /**
     * Activities multiplexor
     *
     * @param requestCode Activity code
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case ACTIVITY_NEWEXAMINATION:
                // A cancelled examination is reported as error 1; any other result code counts as
                // success and forwards the data URI.
                if(resultCode == Activity.RESULT_CANCELED)
                    sendError((byte) 1);
                else
                    sendOk(intent);
                break;
            case ACTIVITY_REQUEST_ENABLE_BT://start BT
                // The user agreed to turn Bluetooth on.
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now on, so the device and adapter checks in
                    // prepareExaminationAct are skipped here.
                    startNewExaminationAct();
                } else {
                    // A refusal shows an alert whose close button returns RESULT_CANCELED without
                    // an error extra.
                    noBtalert_builder = new AlertDialog.Builder(this);
                    noBtalert_builder.setMessage(R.string.nobtenable).setCancelable(false).setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            noBtalert.dismiss();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                    noBtalert = noBtalert_builder.create();
                    noBtalert.show();
                }
                break;
            case ACTIVITY_SETTINGS:
                // If the user left settings without choosing a device while in Bluetooth mode,
                // error 7 is sent after the alert; otherwise preparation runs again, which follows
                // the USB path if the mode was switched to "USB".
                if (isBluetoothECGDeviceMissing() && "BT".equals(MTracePCActivity.connectionMode)) {
                    noBtalert_builder = new AlertDialog.Builder(this);
                    noBtalert_builder.setMessage(R.string.no_device_selected).setCancelable(false).setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            noBtalert.dismiss();
                            sendError((byte) 7);
                        }
                    });
                    noBtalert = noBtalert_builder.create();
                    noBtalert.show();
                } else
                    prepareExaminationAct();
                System.out.println("Result from Settings : resultCode" + resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before the default back handling finishes the activity, so the
        // caller receives it.
        sendUserCancelled();
        super.onBackPressed();
    }

    private static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}

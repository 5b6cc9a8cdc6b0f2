/*
 * Drives the main screen through Robolectric to check the settings list and its four entries, the
 * Bluetooth device chooser, the user manual pages and the XML patient import. Each test starts
 * from a main activity newly launched by PatientsTest.launch. A screen is opened by taking the
 * intent its parent started and building that activity. A result travels back by replaying the
 * child's result code and intent into the parent and then draining the main looper. The chosen
 * connection, device and PDF options live in static fields on MTracePCActivity, so tests read them
 * directly after each step.
 */
package eu.fenterex.mtracepc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import eu.fenterex.mtracepc.tools.FilePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The options menu's settings, device choice, user manual and patient import, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Controller of the main activity, kept so settingsKeptAcrossRestart can destroy it to act out
     * the app stopping.
     */
    private ActivityController<MTracePCActivity> mc;
    private MTracePCActivity main;

    /**
     * Runs before every test, so each starts from a freshly launched main screen that menu clicks
     * and results target.
     */
    @Before
    public void start() throws Exception {
        mc = PatientsTest.launch();
        main = mc.get();
    }

    /** The screen that {@code from} started last, opened. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Peeks first so a wrong class fails before the intent is consumed. getNextStartedActivity
        // then removes it, so the next open on the same parent sees the following start.
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup runs create, start and resume, so views and adapters exist when the caller looks
        // them up.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * The started argument must be the intent that launched from, captured with a peek before open
     * consumed it. Idling runs whatever onActivityResult posted before the caller asserts.
     */
    private static void returnTo(Activity to, Intent started, Activity from) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads the most recently shown dialog anywhere, so callers check it right after the step that
     * should raise it.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens settings from menu item 10, checks that it lists four entries, then taps the entry at
     * item. The start that the entry triggers is left queued for the caller to open.
     */
    private SettingsActivity settings(int item) {
        shadowOf(main).clickMenuItem(10);
        SettingsActivity set = open(main, SettingsActivity.class);
        assertEquals(4, set.getListView().getAdapter().getCount());
        click(set.getListView(), item);
        return set;
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter for that position.
     * Idling lets posted work and started intents settle before the caller checks them.
     */
    private static void click(ListView l, int position) {
        l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void settingsKeptAcrossRestart() throws Exception {
        // 0: the connection switches, mutually exclusive
        SettingsActivity set = settings(0);
        // The screen for entry 0 holds exactly two switches, and the first, checked by default, is
        // the one tied to BT.
        ConnectionToEcgSettingsActivity conn = open(set, ConnectionToEcgSettingsActivity.class);
        List<Switch> sw = PatientsTest.views(conn.getWindow().getDecorView(), Switch.class, new ArrayList<>());
        assertEquals(2, sw.size());
        assertTrue(sw.get(0).isChecked());
        // Checking the second switch sets USB and clears the first. A second click restores BT and
        // rechecks the first. The third click leaves USB chosen for the restart check.
        sw.get(1).performClick();
        assertEquals("USB", MTracePCActivity.connectionMode);
        assertFalse(sw.get(0).isChecked());
        sw.get(1).performClick();
        assertEquals("BT", MTracePCActivity.connectionMode);
        assertTrue(sw.get(0).isChecked());
        sw.get(1).performClick();

        // 2: send configuration
        click(set.getListView(), 2);
        // Built with a controller rather than open, so the test can run pause, stop and destroy on
        // it, and the values set below are read back after restart.
        ActivityController<SendConfigurationActivity> sc = Robolectric.buildActivity(SendConfigurationActivity.class,
                shadowOf(set).getNextStartedActivity()).setup();
        SendConfigurationActivity send = sc.get();
        // After this click the SCP layout is shown and the PDF layout is hidden. The fields below
        // are set whatever their visibility.
        send.findViewById(R.id.sendconfiguration_SCPcheckbox).performClick();
        assertEquals(View.VISIBLE, send.findViewById(R.id.sendconfiguration_SCPlayout).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.sendconfiguration_PDFlayout).getVisibility());
        ((Spinner) send.findViewById(R.id.sendconfPDF_ampspinner)).setSelection(4);
        ((Spinner) send.findViewById(R.id.sendconfPDF_tsspinner)).setSelection(1);
        ((Spinner) send.findViewById(R.id.additional_spinner)).setSelection(3);
        // The second option of each radio group, read back after restart as 1 for channels per
        // page and 1 for orientation.
        send.findViewById(R.id.sendconfPDF_chppopt2).performClick();
        send.findViewById(R.id.sendconfPDF_orientopt2).performClick();
        ((SeekBar) send.findViewById(R.id.sendconfPDF_seekbar)).setProgress(55);
        ((EditText) send.findViewById(R.id.operator_name_edit)).setText("Dr Lee");
        ((CompoundButton) send.findViewById(R.id.sendconfiguration_Autosave)).setChecked(false);
        // After the restart, spinner positions 4, 1 and 3 read back as PDF_sendamplitude,
        // PDF_sendtimescale and additional_lead. The seek bar's 55 reads back as PDF_brightness,
        // and the cleared autosave as false.
        sc.pause().stop().destroy();

        // 3: sort field and order of the patient list
        click(set.getListView(), 3);
        // A position of 1 on view_spinner and a click on view_desc read back as sortbyoption 1 and
        // sortasc 1.
        ActivityController<ViewSettingsActivity> vc = Robolectric.buildActivity(ViewSettingsActivity.class,
                shadowOf(set).getNextStartedActivity()).setup();
        ((Spinner) vc.get().findViewById(R.id.view_spinner)).setSelection(1);
        vc.get().findViewById(R.id.view_desc).performClick();
        vc.pause().stop().destroy();

        // the app stops, its process ends, it starts again
        mc.pause().stop().destroy();
        // Robolectric keeps statics across the destroyed activity, so every one is reset to its
        // default by hand. Only values reloaded at launch can then pass the check below.
        MTracePCActivity.connectionMode = "BT";
        MTracePCActivity.operator = "";
        MTracePCActivity.format = MTracePCActivity.sortbyoption = MTracePCActivity.sortasc = 0;
        MTracePCActivity.PDF_brightness = MTracePCActivity.PDF_sendamplitude = MTracePCActivity.PDF_sendtimescale = 0;
        MTracePCActivity.PDF_channelsperpage = MTracePCActivity.PDF_orientation = MTracePCActivity.additional_lead = 0;
        MTracePCActivity.autosave = true;
        PatientsTest.launch();
        // Expected values in join order: connection, operator, autosave, format, sortbyoption,
        // sortasc, brightness, amplitude, timescale, channels per page, orientation and additional
        // lead.
        assertEquals("USB|Dr Lee|false|0|1|1|55|4|1|1|1|3", String.join("|", MTracePCActivity.connectionMode,
                MTracePCActivity.operator, "" + MTracePCActivity.autosave, "" + MTracePCActivity.format,
                "" + MTracePCActivity.sortbyoption, "" + MTracePCActivity.sortasc, "" + MTracePCActivity.PDF_brightness,
                "" + MTracePCActivity.PDF_sendamplitude, "" + MTracePCActivity.PDF_sendtimescale,
                "" + MTracePCActivity.PDF_channelsperpage, "" + MTracePCActivity.PDF_orientation,
                "" + MTracePCActivity.additional_lead));
    }

    /**
     * A Robolectric device with the given address, name and bond state, used both in the bonded
     * set and in discovery broadcasts.
     */
    private static BluetoothDevice device(String address, String name, int bond) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(bond);
        return d;
    }

    @Test
    public void deviceChoice() throws Exception {
        // The adapter the app holds statically. Its shadow sets the enabled state and the bonded
        // devices the app sees.
        BluetoothAdapter bt = MTracePCActivity.mBtAdapter;
        shadowOf(bt).setBondedDevices(Set.of(device("00:11:22:33:44:55", "M_ECG 1234", BluetoothDevice.BOND_BONDED)));
        // Disabled first, so tapping entry 1 must ask for Bluetooth to be turned on.
        shadowOf(bt).setEnabled(false);

        // Bluetooth off: the app asks to enable it; refused, its alert
        SettingsActivity set = settings(1);
        Intent enable = shadowOf(set).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // A cancelled enable request raises the nobtenable alert and starts nothing further.
        shadowOf(set).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals(set.getString(R.string.nobtenable), alert());
        assertNull(shadowOf(set).getNextStartedActivity());

        // allowed: the device list, bonded devices first, then the scan's finds
        click(set.getListView(), 1);
        // A second tap queues a new enable request. Turning the adapter on before answering
        // RESULT_OK lets the app go on to the device list.
        enable = shadowOf(set).getNextStartedActivity();
        shadowOf(bt).setEnabled(true);
        shadowOf(set).receiveResult(enable, Activity.RESULT_OK, null);
        // Peeked before open consumes it, so the same intent can be replayed as the request in
        // returnTo.
        Intent started = shadowOf(set).peekNextStartedActivity();
        DeviceSelectActivity sel = open(set, DeviceSelectActivity.class);
        ListView list = sel.findViewById(R.id.deviceselect_devicesL);
        // Each row shows the name and address separated by one space. Before scanning, only the
        // bonded device is listed.
        assertEquals(List.of("M_ECG 1234 00:11:22:33:44:55"), names(list));
        Button scan = sel.findViewById(R.id.deviceselect_button_scan);
        // Scanning starts discovery and relabels the button until ACTION_DISCOVERY_FINISHED
        // arrives.
        scan.performClick();
        assertTrue(bt.isDiscovering());
        assertEquals(sel.getString(R.string.button_scanning), scan.getText().toString());
        BluetoothDevice other = device("66:77:88:99:AA:BB", "Other", BluetoothDevice.BOND_NONE);
        // The same device is reported twice, yet the list after scanning holds it once, after the
        // bonded row.
        for (int i = 0; i < 2; i++) {
            sel.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        }
        sel.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("M_ECG 1234 00:11:22:33:44:55", "Other 66:77:88:99:AA:BB"), names(list));
        assertEquals(sel.getString(R.string.button_scan), scan.getText().toString());
        // Tapping the bonded row ends the chooser with RESULT_OK. Once that result is returned,
        // the address and name are in the statics and settings stays open.
        click(list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        returnTo(set, started, sel);
        assertEquals("00:11:22:33:44:55|M_ECG 1234", MTracePCActivity.btDeviceAdress + "|" + MTracePCActivity.btDeviceName);
        assertFalse(set.isFinishing());

        // started with auto_close (as the recording screens do): the choice closes the settings too
        SettingsActivity.startActivityForResult(main, 9, true);
        set = open(main, SettingsActivity.class);
        click(set.getListView(), 1);
        started = shadowOf(set).peekNextStartedActivity();
        sel = open(set, DeviceSelectActivity.class);
        // Only the found device is broadcast here, and row 1 is it, after the bonded row.
        sel.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        shadowOf(getMainLooper()).idle();
        click(sel.findViewById(R.id.deviceselect_devicesL), 1);
        returnTo(set, started, sel);
        assertEquals("66:77:88:99:AA:BB|Other", MTracePCActivity.btDeviceAdress + "|" + MTracePCActivity.btDeviceName);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        // no Bluetooth on this device: the app's alert
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        main = PatientsTest.launch().get();
        set = settings(1);
        assertEquals(set.getString(R.string.nobtsupport), alert());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    /**
     * Text of each row's name view, built fresh from the adapter, in list order.
     */
    private static List<String> names(ListView l) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.deviceselect_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void userManual() {
        // Menu item 5 opens the manual. Its version line is the about text followed by 3.18.
        shadowOf(main).clickMenuItem(5);
        UserManualActivity man = open(main, UserManualActivity.class);
        TextView info = man.findViewById(R.id.manualnumtext);
        TextView page = man.findViewById(R.id.manualpagetext);
        assertEquals(man.getString(R.string.abouttext) + " 3.18", ((TextView) man.findViewById(R.id.versiontext)).getText().toString());
        View next = man.findViewById(R.id.usernext), back = man.findViewById(R.id.userback);
        // Back on the first page stays on page 1, and five nexts from page 1 still end on page 5.
        // The pager stops at both ends rather than wrapping.
        back.performClick();
        assertEquals(man.getString(R.string.usermanual) + "  (1/5)\n" + man.getString(R.string.instr_page1_title), info.getText().toString());
        assertEquals(man.getString(R.string.instr_page1), page.getText().toString());
        for (int i = 0; i < 5; i++) next.performClick();
        assertEquals(man.getString(R.string.usermanual) + "  (5/5)\n" + man.getString(R.string.instr_page5_title), info.getText().toString());
        assertEquals(man.getString(R.string.instr_page5), page.getText().toString());
        // From the last page, one back gives page 4.
        back.performClick();
        assertEquals(man.getString(R.string.instr_page4), page.getText().toString());
    }

    @Test
    public void importPatients() throws Exception {
        // The import folder under the external storage root. mkdirs must succeed, so the folder
        // cannot already exist.
        File dir = new File(Environment.getExternalStorageDirectory(), FilePaths.getImportDir());
        assertTrue(dir.mkdirs());
        File xml = new File(dir, "patients.xml");
        // Two patients: the first carries a city and a birth date, the second a sex, and every
        // other field is omitted.
        Files.writeString(xml.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Patients>\n"
                + " <Patient><FirstName>Jan</FirstName><Surname>Kowalski</Surname><Id>P-1</Id>"
                + "<BornDate>01.02.1990</BornDate><City>Gdansk</City></Patient>\n"
                + " <Patient><FirstName>Ewa</FirstName><Surname>Nowak</Surname><Id>P-2</Id><Sex>F</Sex></Patient>\n</Patients>\n");
        // A second file that the browser lists but that is not XML.
        Files.writeString(new File(dir, "notes.txt").toPath(), "not xml at all <<< &&");
        DatabaseAdapter db = GlobalState.INSTANCE.getDB(main);
        // A stored patient with the same name and id as the first XML entry but a different city.
        db.addPatient(new String[] {"Jan", "Kowalski", "P-1", "", "", "", "", "", "", "Torun", "", "", "", "", ""});

        // the file browser opens in the import folder; the XML file is chosen
        importFile(dir, "patients.xml");
        // Only two rows follow the import. The first XML patient is merged into the stored one and
        // takes the file's city (column 10) and birth date (column 15). The second patient is
        // added with its sex in column 12.
        Cursor c = db.fetchAllPatient();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Jan|Kowalski|P-1|Gdansk|01.02.1990", String.join("|", c.getString(1), c.getString(2), c.getString(3), c.getString(10), c.getString(15)));
        c.moveToNext();
        assertEquals("Ewa|Nowak|P-2|F", String.join("|", c.getString(1), c.getString(2), c.getString(3), c.getString(12)));
        // The main list shows both surnames once the result has been handed back.
        assertEquals(List.of("Kowalski", "Nowak"), PatientsTest.shown(main));

        // a file that is not XML changes nothing
        importFile(dir, "notes.txt");
        assertEquals(List.of("Kowalski", "Nowak"), PatientsTest.shown(main));
        assertEquals(2, PatientsTest.count(db));
    }

    /** Menu item 8: the folder shown, the file tapped, its result handed back to the list. */
    private void importFile(File dir, String name) {
        // Menu item 8 opens the file browser. Its intent is peeked so it can be replayed with the
        // result.
        shadowOf(main).clickMenuItem(8);
        Intent started = shadowOf(main).peekNextStartedActivity();
        PatientDataFileImportActivity imp = open(main, PatientDataFileImportActivity.class);
        assertEquals(dir.getPath(), ((TextView) imp.findViewById(R.id.path)).getText().toString());
        ListView l = imp.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) rows.add(l.getAdapter().getItem(i).toString());
        // A parent link comes first, then both files in the folder.
        assertEquals(List.of("../", "notes.txt", "patients.xml"), rows);
        // The browser returns the tapped file's name and full path as the extras xmlname and
        // xmlpath. Handing them back makes the main screen run the import.
        click(l, rows.indexOf(name));
        Intent result = shadowOf(imp).getResultIntent();
        assertEquals(name + "|" + new File(dir, name).getPath(), result.getStringExtra("xmlname") + "|" + result.getStringExtra("xmlpath"));
        returnTo(main, started, imp);
    }
}

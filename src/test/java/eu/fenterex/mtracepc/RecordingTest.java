/*
 * Drives recording an examination from a patient's examination list, over Bluetooth and over USB,
 * with EcgDeviceStandIn producing the signal. start() resets static state as in a new process,
 * opens the main screen and adds a patient. Each test then taps the add button and checks the
 * alert for each missing precondition before reaching NewExaminationActivity. recordingScreen
 * waits until the data source streams, and record runs an automatic examination and checks the
 * saved row and samples file against the bytes the device sent. The app's threads run in real
 * time, so waitFor and pass sleep and idle the main looper instead of advancing a clock.
 */
package eu.fenterex.mtracepc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Switch;

import eu.fenterex.mtracepc.datasource.EcgConnectionHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.EcgDeviceStandIn;

/** Recording an examination from a patient's examination list, over Bluetooth and over USB, from the ECG stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
    /**
     * These are set in start() and used by the tests and by record.
     */
    private MTracePCActivity main;
    private DatabaseAdapter db;
    private long patient;

    /** A new process: no open database, no connection, configuration not read yet. */
    static void newProcess() throws Exception {
        Field database = GlobalState.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(GlobalState.INSTANCE, null);
        MTracePCActivity.configRead = false;
        // Clearing ecgDataSource makes recordingScreen wait on the source the new screen creates,
        // not on one left over from an earlier test.
        NewExaminationActivity.ecgDataSource = null;
        EcgConnectionHolder.reset();
    }

    @Before
    public void start() throws Exception {
        newProcess();
        main = Robolectric.buildActivity(MTracePCActivity.class).setup().get();
        // Drains main's started intents, so later getNextStartedActivity calls see only what the
        // test itself starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the launcher's permission request
        }
        db = GlobalState.INSTANCE.getDB(main);
        patient = db.addPatient(new String[] {"Jan", "Kowalski", "P-1", "", "", "", "", "", "", "", "", "", "", "", ""});
    }

    @Test
    public void bluetooth() throws Exception {
        EcgDeviceStandIn ecg = EcgDeviceStandIn.installBluetooth();
        ExaminationsListActivity list = Robolectric.buildActivity(ExaminationsListActivity.class,
                new Intent().putExtra("id", patient)).setup().get();
        // No device has been chosen yet, so the first tap only raises the nodevice alert.
        tapAdd(list);
        assertEquals(list.getString(R.string.nodevice), alert());

        // Settings, device choice: the stand-in among the paired devices
        SettingsActivity set = open(main, 10, SettingsActivity.class);
        // Row 1 of the settings list opens device selection, and row 0 there is the paired device.
        click(set.getListView(), 1);
        Intent select = shadowOf(set).getNextStartedActivity();
        DeviceSelectActivity sel = Robolectric.buildActivity(DeviceSelectActivity.class, select).setup().get();
        click(sel.findViewById(R.id.deviceselect_devicesL), 0);
        // The selection result is handed back by hand, and only that stores btDeviceAdress.
        shadowOf(set).receiveResult(select, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals(EcgDeviceStandIn.BT_ADDRESS, MTracePCActivity.btDeviceAdress);

        // no Bluetooth; Bluetooth off and left off
        BluetoothAdapter adapter = MTracePCActivity.mBtAdapter;
        // With a null adapter the app reports that Bluetooth is not supported. The adapter is
        // restored afterwards.
        MTracePCActivity.mBtAdapter = null;
        tapAdd(list);
        assertEquals(list.getString(R.string.nobtsupport), alert());
        MTracePCActivity.mBtAdapter = adapter;
        shadowOf(adapter).setEnabled(false);
        tapAdd(list);
        Intent enable = shadowOf(list).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Cancelling the enable request leads to the nobtenable alert.
        shadowOf(list).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals(list.getString(R.string.nobtenable), alert());

        // switched on when asked: the recording screen connects and shows the trace, also when the
        // device's services have not been looked up yet
        shadowOf(adapter.getRemoteDevice(EcgDeviceStandIn.BT_ADDRESS)).setUuids(null);
        tapAdd(list);
        enable = shadowOf(list).getNextStartedActivity();
        // The adapter is switched on before RESULT_OK arrives, as the system would do.
        shadowOf(adapter).setEnabled(true);
        shadowOf(list).receiveResult(enable, Activity.RESULT_OK, null);
        ActivityController<NewExaminationActivity> c = recordingScreen(list);
        NewExaminationActivity a = c.get();

        // the 60 Hz mains filter chosen while the device's replies get lost: the periodic sync keeps
        // sending it until the device's reply is taken
        shadowOf(a).clickMenuItem(4);
        Intent filters = shadowOf(a).getNextStartedActivity();
        // The recording screen is paused while FiltersEditActivity is in front, and replies are
        // lost from before the choice is made.
        c.pause();
        ecg.loseReplies(true);
        FiltersEditActivity f = Robolectric.buildActivity(FiltersEditActivity.class, filters).setup().get();
        // powerlopt3 is the 60 Hz option. Set applies the choice.
        f.findViewById(R.id.filtersedit_powerlopt3).performClick();
        f.findViewById(R.id.filtersedit_setflbtn).performClick();
        shadowOf(a).receiveResult(filters, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        c.resume();
        // setCount returns how many times register 0x1d has been written. Three more writes while
        // replies are lost show that the sync keeps resending.
        int sent = ecg.setCount(0x1d);
        waitFor(() -> ecg.setCount(0x1d) >= sent + 3, 8000);
        assertEquals(1, ecg.setting(0x1d));
        ecg.loseReplies(false);
        // powerline_check reaches 2 once the device's reply is taken.
        waitFor(() -> NewExaminationActivity.powerline_check == 2, 3000);

        // The Bluetooth recording must match what was sent with no skipped packets.
        record(c, ecg, 10, "212", 0);
        ViewExaminationActivity view = Robolectric.buildActivity(ViewExaminationActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(view.findViewById(R.id.viewexamination_image).isShown());

        // a manual examination in which packets get lost: stopped, it is not saved
        tapAdd(list);
        c = recordingScreen(list);
        // Item 1 of the mode dialog is manual; record uses item 0, automatic.
        shadowOf(c.get()).clickMenuItem(5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Packets are dropped and 600 ms passes before Stop, which leads to the transmission alert
        // and no new row. The count stays at the one saved above.
        ecg.losePackets(20);
        pass(600);
        c.get().findViewById(R.id.newexamination_button).performClick();
        assertEquals(a.getString(R.string.ExaminationCancelledDueToTransmissionIssues), alert());
        assertEquals(1, db.fetchAllExamination("" + patient).getCount());
        c.pause().stop().destroy();
    }

    @Test
    public void usb() throws Exception {
        SettingsActivity set = open(main, 10, SettingsActivity.class);
        // Row 0 opens the connection settings, and the second Switch there selects USB.
        click(set.getListView(), 0);
        Activity conn = Robolectric.buildActivity(ConnectionToEcgSettingsActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        PatientsTest.views(conn.getWindow().getDecorView(), Switch.class, new ArrayList<>()).get(1).performClick();
        assertEquals("USB", MTracePCActivity.connectionMode);
        ExaminationsListActivity list = Robolectric.buildActivity(ExaminationsListActivity.class,
                new Intent().putExtra("id", patient)).setup().get();
        tapAdd(list);
        assertEquals(list.getString(R.string.noUSBdevice), alert());

        // plugged in; the user refuses the app access, when it is plugged in and at the tap: nothing opens
        EcgDeviceStandIn ecg = EcgDeviceStandIn.installUsb();
        // Permission is refused, so the tap starts nothing.
        ecg.setUsbPermissionAllowed(false);
        tapAdd(list);
        assertNull(shadowOf(list).getNextStartedActivity());

        // allowed: the recording screen opens, sends the filters and records
        ecg.setUsbPermissionAllowed(true);
        tapAdd(list);
        ActivityController<NewExaminationActivity> c = recordingScreen(list);
        // Opening the screen writes registers 0x1b, 0x1c and 0x1d as 25, 35 and 2.
        assertEquals("25 35 2", ecg.setting(0x1b) + " " + ecg.setting(0x1c) + " " + ecg.setting(0x1d));
        // Up to 50 packets may be skipped over USB.
        record(c, ecg, 10, "211", 50);

        // unplugged while the screen reads: the read error ends it, asking for a new USB connection
        tapAdd(list);
        // peek keeps the intent for receiveResult later, while recordingScreen consumes it.
        Intent started = shadowOf(list).peekNextStartedActivity();
        c = recordingScreen(list);
        // Detaching makes the screen's read fail, so it finishes with RESULT_CANCELED and the
        // resetUBSInterface extra.
        ecg.detach();
        NewExaminationActivity a = c.get();
        waitFor(a::isFinishing, 6000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("resetUBSInterface", false));
        c.pause().stop().destroy();
        // Handing that result to the list must clear the USB connection in EcgConnectionHolder.
        shadowOf(list).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertNull(EcgConnectionHolder.getUsbEcgConnection());
    }

    /**
     * Starts an automatic examination and waits for the screen to save it; checks the row, and the samples
     * file against what the stand-in sent (at most maxSkipped packets missing: USB drops a frame whose
     * stuffed pair is split between two reads).
     */
    private void record(ActivityController<NewExaminationActivity> c, EcgDeviceStandIn ecg, int seconds,
                        String filters, int maxSkipped) throws Exception {
        NewExaminationActivity a = c.get();
        // Item 0 is the automatic examination. The wait allows the length of the recording plus 8
        // s.
        shadowOf(a).clickMenuItem(5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(a::isFinishing, seconds * 1000 + 8000);
        c.pause().stop().destroy();
        Cursor row = db.fetchAllExamination("" + patient);
        row.moveToLast();
        // Column 4 is the duration, such as 10s, and column 5 is the filters string.
        assertEquals(seconds + "s " + filters, row.getString(4) + " " + row.getString(5));
        assertTrue(row.getString(2).matches("\\d\\d\\.\\d\\d\\.\\d{4}") && row.getString(3).matches("\\d\\d:\\d\\d:\\d\\d"));
        byte[] dat = Files.readAllBytes(a.getFileStreamPath(patient + "_" + row.getLong(0) + ".dat").toPath());
        // 500 packets of 16 bytes per second: 10 s gives 80000 bytes.
        assertEquals(seconds * 500 * 16, dat.length);
        byte[] sent = ecg.sent();
        int s = 0;
        // For each 16-byte offset in sent, counts how many leading recorded packets match from
        // there and keeps the offset with the longest run. Because of the strict greater-than,
        // ties keep the earliest offset.
        for (int start = 0, run = -1; start + 16 <= sent.length; start += 16) {
            // where the recording starts: the longest run of sent packets it begins with
            int n = 0;
            while (n * 16 < dat.length && start + n * 16 + 16 <= sent.length
                    && Arrays.equals(dat, n * 16, n * 16 + 16, sent, start + n * 16, start + n * 16 + 16)) {
                n++;
            }
            if (n > run) {
                run = n;
                s = start;
            }
        }
        int skipped = 0;
        // Each recorded packet must appear in sent at or after s, in order. The packets jumped
        // over on the way are counted as skipped.
        for (int r = 0; r < dat.length; r += 16, s += 16) {
            int first = s;
            while (!Arrays.equals(dat, r, r + 16, sent, s, s + 16)) {
                s += 16;
                assertTrue("recorded packet " + r / 16 + " not sent", s + 16 <= sent.length);
            }
            skipped += (s - first) / 16;
        }
        assertTrue(skipped + " packets skipped", skipped <= maxSkipped);
        // R waves of 1 mV in lead II, 60 a minute
        int beats = 0;
        boolean high = true;
        for (int r = 0; r < dat.length; r += 16) {
            // Bytes 2 and 3 of each packet hold the lead II sample as a little-endian short. A
            // rising edge above 1000 counts one beat. high starts as true, so an R wave at the
            // very start is not counted.
            boolean h = (short) (dat[r + 3] << 8 | dat[r + 2] & 0xFF) > 1000;
            beats += h && !high ? 1 : 0;
            high = h;
        }
        // 60 beats a minute over 10 s gives 10 beats, with a tolerance of 1.
        assertEquals(seconds, beats, 1);
    }

    /** The recording screen the list started, once its device streams. */
    private static ActivityController<NewExaminationActivity> recordingScreen(Activity list) throws Exception {
        Intent i = shadowOf(list).getNextStartedActivity();
        // The add button must have started NewExaminationActivity.
        assertEquals(NewExaminationActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<NewExaminationActivity> c = Robolectric.buildActivity(NewExaminationActivity.class, i).setup();
        // The screen is ready once it is connected and has buffered more than 50 packets, within 5
        // s.
        waitFor(() -> NewExaminationActivity.ecgDataSource.isConnected()
                && NewExaminationActivity.ecgDataSource.getEcgPackets().size() > 50, 5000);
        return c;
    }

    private static void tapAdd(Activity list) {
        list.findViewById(R.id.examinationslist_addexbtn).performClick();
        // Runs the work the click posted, such as alerts and started activities.
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Activity from, int menuItem, Class<T> type) {
        shadowOf(from).clickMenuItem(menuItem);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void click(ListView l, int position) {
        // performItemClick is given the row's own view, id and position, as a real tap would.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Real time passes for the app's threads while the main looper runs what they post. */
    private static void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Sleeping lets the app's threads run in real time, and idle runs what they post
            // between sleeps.
            Thread.sleep(5);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each 5 ms pass, and the wait fails with "timed out"
            // once it has gone by.
            assertTrue("timed out", System.currentTimeMillis() < end);
            pass(5);
        }
    }
}

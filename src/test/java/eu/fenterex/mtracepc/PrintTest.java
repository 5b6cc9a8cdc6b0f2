/*
 * Drives printing a recorded examination on the portable Bluetooth printer, from the examination
 * screen's menu through PortablePrinterActivity. The test clears the process-wide state, installs
 * the MediaStoreDownloads and BluetoothPrinter receivers on temporary files, records a patient's
 * examination and then runs several print jobs in sequence. The helpers open the print screen, tap
 * the printer's row and poll in real time while idling the main looper, because connecting and
 * sending run on other threads. Static state carries over from one step to the next
 * (PortablePrinter.dialog, sec_save, copies_save, the portableprinter buffers), so the order of
 * the steps matters.
 */
package eu.fenterex.mtracepc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import standin.BluetoothPrinter;
import standin.MediaStoreDownloads;

/** Printing an examination on the portable Bluetooth printer, from the examination screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest {

    @Test
    public void printsTheCopiesAndNothingWithoutAPrinter() throws Exception {
        // Robolectric tests share one JVM, so GlobalState's private database handle is cleared
        // through reflection; otherwise a handle opened by an earlier test would stay in place.
        Field database = GlobalState.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(GlobalState.INSTANCE, null);
        // Clearing configRead makes MTracePCActivity read its configuration again during setup.
        MTracePCActivity.configRead = false;
        MediaStoreDownloads.install(Files.createTempDirectory("downloads").toFile());
        BluetoothPrinter printer = BluetoothPrinter.install(File.createTempFile("printer", ".bin"));
        MTracePCActivity main = Robolectric.buildActivity(MTracePCActivity.class).setup().get();
        // addPatient takes fifteen fields. Only the first three are filled here.
        long patient = GlobalState.INSTANCE.getDB(main).addPatient(new String[] {"Jan", "Kowalski", "P-1", "", "", "", "", "", "", "", "", "", "", "", ""});
        long exam = ExaminationsTest.record(main, patient, 75, "10.05.2024", "10:20:00");
        // The size arithmetic below assumes this 0.02 scale.
        ViewExaminationActivity.show_mnoznik_ts = 0.02f;
        ViewExaminationActivity view = Robolectric.buildActivity(ViewExaminationActivity.class, new Intent()
                .putExtra("filename", patient + "_" + exam + ".dat").putExtra("patid", patient).putExtra("exid", exam)).setup().get();

        // The job is 10 seconds, printed as 2 copies.
        tap(open(view, "10", "2"));
        waitWhileConnecting();
        byte[] names = ViewExaminationActivity.portableprinter_names;
        byte[] data = ViewExaminationActivity.portableprinter_data;
        // Each copy is the names buffer followed by the data buffer, so both copies together come
        // to twice their sum.
        received(printer, 2 * (names.length + data.length));
        byte[] got = Files.readAllBytes(printer.received().toPath());
        // 10 s at 0.02: 4 strips of 880 columns, 14 raster blocks of 256 columns, 48 bytes each, after the
        // 512-column header block
        assertEquals(24586, names.length);
        assertEquals(14 * 12296 + 2, data.length);
        // The printer file holds exactly the two copies and nothing more.
        assertEquals(2 * (names.length + data.length), got.length);
        for (int copy = 0; copy < 2; copy++) {
            int at = copy * (names.length + data.length);
            assertArrayEquals(names, Arrays.copyOfRange(got, at, at + names.length));
            assertArrayEquals(data, Arrays.copyOfRange(got, at + names.length, at + names.length + data.length));
            // Each copy starts with the names header, whose last byte is 2 (512 columns). The data
            // blocks checked below end in 1 (256 columns).
            assertArrayEquals(new byte[] {0x1D, 0x76, 0, 0, (byte) 128, 1, 0, 2}, Arrays.copyOfRange(got, at, at + 8));
            for (int block = 0; block < 14; block++) {
                int b = at + names.length + block * 12296;
                assertArrayEquals(new byte[] {0x1D, 0x76, 0, 0, (byte) 128, 1, 0, 1}, Arrays.copyOfRange(got, b, b + 8));
            }
        }
        // ISO-8859-1 maps each byte to one char. This scans the first block's 12288 raster bytes
        // for any nonzero byte.
        assertTrue("the traces print dots", new String(data, 8, 12288, "ISO-8859-1").chars().anyMatch(c -> c != 0));
        // The same data buffer is also written under Download/MTracePC/files.
        File dataBin = new File(Environment.getExternalStorageDirectory(), "Download/MTracePC/files/data.bin");
        assertArrayEquals(data, Files.readAllBytes(dataBin.toPath()));
        // After a successful print, sec_save and copies_save hold the values that were typed in.
        assertEquals("10 2", PortablePrinterActivity.sec_save + " " + PortablePrinterActivity.copies_save);

        // switched off: it is tried until it answers and nothing arrives; Back closes the dialog
        printer.setReachable(false);
        PortablePrinterActivity p = open(view, "4", "1");
        tap(p);
        // The connection attempts run in real time, so the test sleeps before it checks that the
        // dialog is still up and that no bytes have arrived.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertTrue(PortablePrinter.dialog.isShowing());
        assertEquals(got.length, printer.received().length());
        PortablePrinter.dialog.onBackPressed();
        // switched on and tapped again on the same screen: one copy prints and the dialog closes
        printer.setReachable(true);
        // The same PortablePrinterActivity is reused, so a retry needs no new screen.
        tap(p);
        waitWhileConnecting();
        // The buffers now hold the 4-second job, so copy is the length of one copy of that job.
        long copy = ViewExaminationActivity.portableprinter_names.length + ViewExaminationActivity.portableprinter_data.length;
        assertEquals(got.length + copy, received(printer, got.length + copy));
        // connected: a later tap leaves no dialog open
        ExaminationsTest.click(p.findViewById(R.id.portableprinter_devicesL), row(p));
        shadowOf(getMainLooper()).idle();
        assertFalse(PortablePrinter.dialog.isShowing());

        // fractional seconds and copies, which the fields let through: the saved values print
        tap(open(view, "2.5", "1.5"));
        waitWhileConnecting();
        // The fractional input leaves the saved values at the previous 4 and 1, and exactly one
        // more copy of that size arrives.
        assertEquals("4 1", PortablePrinterActivity.sec_save + " " + PortablePrinterActivity.copies_save);
        assertEquals(got.length + 2 * copy, received(printer, got.length + 2 * copy));

        // away and back, then a scan that finds a device with no name twice: it is listed once
        ActivityController<PortablePrinterActivity> s = Robolectric.buildActivity(PortablePrinterActivity.class).setup();
        s.pause().stop().restart().start().resume();
        ListView devices = s.get().findViewById(R.id.portableprinter_devicesL);
        s.get().findViewById(R.id.portableprinter_button_scan).performClick();
        // The count is taken after the scan starts, so only the broadcasts below change it.
        int listed = devices.getAdapter().getCount();
        BluetoothDevice unnamed = MTracePCActivity.mBtAdapter.getRemoteDevice("00:11:22:AA:BB:CC");
        for (int i = 0; i < 2; i++) {
            // The same unnamed device is announced twice. The assertion below expects exactly one
            // new row.
            s.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unnamed));
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(listed + 1, devices.getAdapter().getCount());
    }

    /** Send, portable printer, with the seconds and copies typed in. */
    private static PortablePrinterActivity open(ViewExaminationActivity view, String seconds, String copies) {
        // Menu item 4 opens the send dialog, and its item 3 starts the portable printer screen.
        shadowOf(view).clickMenuItem(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        PortablePrinterActivity p = Robolectric.buildActivity(PortablePrinterActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        ((EditText) p.findViewById(R.id.seconds_edit)).setText(seconds);
        ((EditText) p.findViewById(R.id.copies_edit)).setText(copies);
        return p;
    }

    /** The printer's row in the list. */
    private static int row(PortablePrinterActivity p) {
        // Returns the index of the first row whose label is the printer's name and address joined
        // by a space.
        ListView devices = p.findViewById(R.id.portableprinter_devicesL);
        int row = 0;
        while (!((TextView) devices.getAdapter().getView(row, null, devices).findViewById(R.id.portableprinter_name))
                .getText().toString().equals(BluetoothPrinter.NAME + " " + BluetoothPrinter.ADDRESS)) {
            row++;
        }
        return row;
    }

    /** A tap on the printer while it is not connected: the connecting dialog shows. */
    private static void tap(PortablePrinterActivity p) throws Exception {
        // A tap on a printer that is not connected must show PortablePrinter.dialog.
        ExaminationsTest.click(p.findViewById(R.id.portableprinter_devicesL), row(p));
        assertSame(PortablePrinter.dialog, ShadowDialog.getLatestDialog());
    }

    /** What the printer has received once it holds the expected bytes, or after 5 s. */
    private static long received(BluetoothPrinter printer, long expected) throws Exception {
        // Polls every 20 ms, for at most 5 s. It returns the actual length so the caller's
        // assertEquals shows any shortfall.
        for (long end = System.currentTimeMillis() + 5000; printer.received().length() < expected
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        return printer.received().length();
    }

    /**
     * Idles the main looper while polling, so the dismiss that a connection thread posts can run.
     * Fails if the dialog is still showing after 20 s.
     */
    private static void waitWhileConnecting() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (PortablePrinter.dialog.isShowing()) {
            assertTrue("still connecting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}

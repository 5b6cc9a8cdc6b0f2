package eu.fenterex.mtracepc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        Field database = GlobalState.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(GlobalState.INSTANCE, null);
        MTracePCActivity.configRead = false;
        MediaStoreDownloads.install(Files.createTempDirectory("downloads").toFile());
        BluetoothPrinter printer = BluetoothPrinter.install(File.createTempFile("printer", ".bin"));
        MTracePCActivity main = Robolectric.buildActivity(MTracePCActivity.class).setup().get();
        long patient = GlobalState.INSTANCE.getDB(main).addPatient(new String[] {"Jan", "Kowalski", "P-1", "", "", "", "", "", "", "", "", "", "", "", ""});
        long exam = ExaminationsTest.record(main, patient, 75, "10.05.2024", "10:20:00");
        ViewExaminationActivity.show_mnoznik_ts = 0.02f;
        ViewExaminationActivity view = Robolectric.buildActivity(ViewExaminationActivity.class, new Intent()
                .putExtra("filename", patient + "_" + exam + ".dat").putExtra("patid", patient).putExtra("exid", exam)).setup().get();

        print(view, "10", "2");
        byte[] names = ViewExaminationActivity.portableprinter_names;
        byte[] data = ViewExaminationActivity.portableprinter_data;
        for (long end = System.currentTimeMillis() + 5000; printer.received().length() < 2 * (names.length + data.length)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        byte[] got = Files.readAllBytes(printer.received().toPath());
        // 10 s at 0.02: 4 strips of 880 columns, 14 raster blocks of 256 columns, 48 bytes each, after the
        // 512-column header block
        assertEquals(24586, names.length);
        assertEquals(14 * 12296 + 2, data.length);
        assertEquals(2 * (names.length + data.length), got.length);
        for (int copy = 0; copy < 2; copy++) {
            int at = copy * (names.length + data.length);
            assertArrayEquals(names, Arrays.copyOfRange(got, at, at + names.length));
            assertArrayEquals(data, Arrays.copyOfRange(got, at + names.length, at + names.length + data.length));
            assertArrayEquals(new byte[] {0x1D, 0x76, 0, 0, (byte) 128, 1, 0, 2}, Arrays.copyOfRange(got, at, at + 8));
            for (int block = 0; block < 14; block++) {
                int b = at + names.length + block * 12296;
                assertArrayEquals(new byte[] {0x1D, 0x76, 0, 0, (byte) 128, 1, 0, 1}, Arrays.copyOfRange(got, b, b + 8));
            }
        }
        assertTrue("the traces print dots", new String(data, 8, 12288, "ISO-8859-1").chars().anyMatch(c -> c != 0));
        File dataBin = new File(Environment.getExternalStorageDirectory(), "Download/MTracePC/files/data.bin");
        assertArrayEquals(data, Files.readAllBytes(dataBin.toPath()));
        assertEquals("10 2", PortablePrinterActivity.sec_save + " " + PortablePrinterActivity.copies_save);

        // switched off: the connecting dialog closes, nothing arrives
        printer.setReachable(false);
        print(view, "4", "1");
        assertEquals(got.length, printer.received().length());
    }

    /** Send, portable printer: the printer in the list, with the seconds and copies typed in. */
    private static void print(ViewExaminationActivity view, String seconds, String copies) throws Exception {
        shadowOf(view).clickMenuItem(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        PortablePrinterActivity p = Robolectric.buildActivity(PortablePrinterActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        ((EditText) p.findViewById(R.id.seconds_edit)).setText(seconds);
        ((EditText) p.findViewById(R.id.copies_edit)).setText(copies);
        ListView devices = p.findViewById(R.id.portableprinter_devicesL);
        int row = 0;
        while (!((TextView) devices.getAdapter().getView(row, null, devices).findViewById(R.id.portableprinter_name))
                .getText().toString().equals(BluetoothPrinter.NAME + " " + BluetoothPrinter.ADDRESS)) {
            row++;
        }
        ExaminationsTest.click(devices, row);
        assertSame(PortablePrinter.dialog, ShadowDialog.getLatestDialog());
        long end = System.currentTimeMillis() + 20000;
        while (PortablePrinter.dialog.isShowing()) {
            assertTrue("still connecting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}

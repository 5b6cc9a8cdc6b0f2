package eu.fenterex.mtracepc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.prirefen.ecg.alg.helper.ScpHelper;
import com.prirefen.ecg.connector.EcgLead;
import com.prirefen.ecg.scp.factory.ScpFormat;

import eu.fenterex.mtracepc.api.NewExaminationFacadeActivity;
import eu.fenterex.mtracepc.tools.PermissionContext;
import eu.fenterex.mtracepc.tools.RequestPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.EcgDeviceStandIn;
import standin.MediaStoreDownloads;

/** Another app starts an examination through api.NewExaminationFacadeActivity and gets the file or an error back. */
@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
    /**
     * The facade is reached by explicit component, as from another app; start checks that the
     * component is exported.
     */
    private static final ComponentName FACADE = new ComponentName("eu.fenterex.mtracepc",
            "eu.fenterex.mtracepc.api.NewExaminationFacadeActivity");
    private Activity caller;

    @Before
    public void start() throws Exception {
        // a new process: the facade reads the saved settings (none yet)
        RecordingTest.newProcess();
        // A static field outlives a test in the same JVM, so it is reset here; the permission test
        // sets it false again after denying a permission.
        PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED = false;
        // Each test gets its own empty downloads directory, so the files a test finds through
        // MediaStoreDownloads.file are its own.
        MediaStoreDownloads.install(Files.createTempDirectory("downloads").toFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        EcgDeviceStandIn.installBluetooth().setHeartRate(75);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(caller.getPackageManager().getActivityInfo(FACADE, 0).exported);
    }

    /** The calling app's request, as its startActivityForResult hands it over. */
    private ActivityController<NewExaminationFacadeActivity> facade(Intent extras) {
        // The request is not launched: the intent the caller started is taken from its shadow, so
        // the facade receives exactly the extras the caller sent.
        caller.startActivityForResult(new Intent().setComponent(FACADE).putExtras(extras), 7);
        return Robolectric.buildActivity(NewExaminationFacadeActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    /**
     * A complete valid request; without and the invalid-value cases change one extra of it. Age
     * goes as a short, and sex and filetype as bytes.
     */
    private static Intent patient(int filetype) {
        return new Intent().putExtra("ID", "P-77").putExtra("filename", "exam" + filetype).putExtra("surname", "Nowak")
                .putExtra("name", "Ewa").putExtra("age", (short) 44).putExtra("sex", (byte) 1).putExtra("birth", "01.02.1980")
                .putExtra("filetype", (byte) filetype).putExtra("operator", "Dr Lis").putExtra("selectDevice", true);
    }

    @Test
    public void examinationReturnsTheFileOfEachType() throws Exception {
        // Only the first pass has no device and goes through Settings; passes 1 and 2 go straight
        // to recording with the device chosen in pass 0.
        for (int filetype = 0; filetype < 3; filetype++) {
            NewExaminationFacadeActivity f = facade(patient(filetype)).get();
            if (filetype == 0) {
                // no device yet: Settings opens to choose one and closes itself
                Intent settings = shadowOf(f).getNextStartedActivity();
                assertTrue(settings.getBooleanExtra("auto_close", false));
                SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
                click(set.getListView(), 1);
                Intent select = shadowOf(set).getNextStartedActivity();
                DeviceSelectActivity sel = Robolectric.buildActivity(DeviceSelectActivity.class, select).setup().get();
                click(sel.findViewById(R.id.deviceselect_devicesL), 0);
                // Results are handed back in the order the screens close: device selection to
                // Settings, which then finishes because of auto_close, then Settings to the
                // facade.
                shadowOf(set).receiveResult(select, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
                assertTrue(set.isFinishing());
                shadowOf(f).receiveResult(settings, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
            }
            finishRecording(f, true);
            assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
            Uri uri = shadowOf(f).getResultIntent().getData();
            // The actual name is the failure message; the expected names are exam0.scp, exam1.pdf
            // and exam2.pdf.
            assertTrue(MediaStoreDownloads.file(uri).getName(), MediaStoreDownloads.file(uri).getName()
                    .equals("exam" + filetype + (filetype == 0 ? ".scp" : ".pdf")));
            byte[] file = read(uri);
            if (filetype == 0) {
                List<EcgLead> leads = ScpHelper.getLeadDataList(file, ScpFormat.DEFAULT).getListLeadData();
                assertEquals(8, leads.size());
                // 5000 samples in one lead of a 10 s examination is 500 per second.
                assertEquals(5000, leads.get(1).getEcgDatas().size());
            } else {
                String page = PdfTextExtractor.getTextFromPage(new PdfReader(file), 1);
                assertTrue(page, page.contains("Nowak") && page.contains("HR: 75/min") && page.contains("Dr Lis")
                        && page.contains("10 mm/s"));
            }
        }
    }

    @Test
    public void errorsComeBackAsCodes() throws Exception {
        // Codes as tested: 2 missing ID, 3 missing filename, 5 invalid age, sex or birth date;
        // later 7 no device, 1 recording cancelled, 6 permission refused.
        assertEquals(2, error(facade(without("ID"))));
        assertEquals(3, error(facade(without("filename"))));
        assertEquals(5, error(facade(patient(0).putExtra("age", (short) -3))));
        assertEquals(5, error(facade(patient(0).putExtra("sex", (byte) 3))));
        assertEquals(5, error(facade(patient(0).putExtra("birth", "1a.02.1980"))));

        // no device chosen in Settings
        NewExaminationFacadeActivity f = facade(patient(0)).get();
        Intent settings = shadowOf(f).getNextStartedActivity();
        // Cancelling Settings leaves no device; the facade shows an alert, and confirming it gives
        // error 7.
        shadowOf(f).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(f.getString(R.string.no_device_selected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(7, error(f));

        // Back on the recording screen ends it: cancelled
        MTracePCActivity.btDeviceAdress = EcgDeviceStandIn.BT_ADDRESS;
        MTracePCActivity.btDeviceName = EcgDeviceStandIn.NAME;
        f = facade(patient(0)).get();
        finishRecording(f, false);
        assertEquals(1, error(f));

        // Back on the waiting screen
        ActivityController<NewExaminationFacadeActivity> c = facade(patient(0));
        // Back while waiting cancels with a "reason" extra instead of an error byte.
        c.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        assertEquals("back_pressed", shadowOf(c.get()).getResultIntent().getStringExtra("reason"));
        assertTrue(c.get().isFinishing());

        // Bluetooth off and left off: closing the alert ends the request, cancelled
        shadowOf(MTracePCActivity.mBtAdapter).setEnabled(false);
        f = facade(patient(0)).get();
        // With Bluetooth off the facade first starts another activity; cancelling it and
        // confirming the alert ends the request.
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted before isFinishing is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
        shadowOf(MTracePCActivity.mBtAdapter).setEnabled(true);

        // the app's permissions not granted yet: the user is asked; a refusal gives 6, a grant goes on
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED = false;
        // A refusal ends the request with 6; a grant continues to NewExaminationActivity.
        assertEquals(6, error(answerPermissions(PackageManager.PERMISSION_DENIED)));
        f = answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(NewExaminationActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
    }

    /** A request that waits for the user's answer to the permission dialog, then gets it. */
    private NewExaminationFacadeActivity answerPermissions(int answer) {
        NewExaminationFacadeActivity f = facade(patient(0)).get();
        // Idling lets the facade reach its permission request; it must still be running, waiting
        // for the answer.
        shadowOf(getMainLooper()).idle();
        assertFalse(f.isFinishing());
        String[] asked = shadowOf(f).getLastRequestedPermission().requestedPermissions;
        // Every asked permission gets the same answer, sent back under the app's own request code.
        int[] answers = new int[asked.length];
        Arrays.fill(answers, answer);
        f.onRequestPermissionsResult(RequestPermissions.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked, answers);
        return f;
    }

    private static Intent without(String extra) {
        Intent i = patient(0);
        i.removeExtra(extra);
        return i;
    }

    private static int error(ActivityController<NewExaminationFacadeActivity> c) {
        return error(c.get());
    }

    private static int error(NewExaminationFacadeActivity f) {
        // Work posted on the main looper, such as the finish, runs first; the error extra reads 0
        // if absent.
        shadowOf(getMainLooper()).idle();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
        return shadowOf(f).getResultIntent().getByteExtra("error", (byte) 0);
    }

    /** The recording screen the facade started: a 10 s automatic examination, or Back once it records. */
    private static void finishRecording(NewExaminationFacadeActivity f, boolean record) throws Exception {
        Intent started = shadowOf(f).getNextStartedActivity();
        // The recording screen is expected to carry an id extra of -123.
        assertEquals(-123L, started.getLongExtra("id", 0));
        ActivityController<NewExaminationActivity> c = Robolectric.buildActivity(NewExaminationActivity.class, started).setup();
        NewExaminationActivity a = c.get();
        waitFor(() -> NewExaminationActivity.ecgDataSource.isConnected()
                && NewExaminationActivity.ecgDataSource.getEcgPackets().size() > 50, 5000);
        // Menu item 5, then the first item of its dialog, start the examination.
        shadowOf(a).clickMenuItem(5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        if (record) {
            // A recording finishes the screen by itself; 20 s gives the 10 s examination room.
            waitFor(a::isFinishing, 20000);
        } else {
            // the first Back stops the recording, the second leaves the screen
            pass(500);
            back(a);
            assertFalse(a.isFinishing());
            back(a);
            assertTrue(a.isFinishing());
        }
        // The screen is shut down before its result reaches the facade.
        c.pause().stop().destroy();
        shadowOf(f).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    private static void back(Activity a) {
        // Back goes through key events, down then up, as from a device key.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = caller.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private static void click(ListView l, int position) {
        // The click uses the adapter's own view and id for that row, then idles so the handler's
        // posted work runs.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    /** Real time passes for the app's threads, while the main looper runs what they post. */
    private static void pass(long ms) throws InterruptedException {
        // Sleeping in 5 ms steps gives the app's threads real time, and idling each step runs what
        // they posted to the main looper.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // The condition is checked before the deadline, so one already true returns at once;
        // otherwise 5 ms pass per round until it holds or the time runs out.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); pass(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}

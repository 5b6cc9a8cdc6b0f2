/*
 * Drives the app's examination screens under Robolectric against a real DatabaseAdapter and a
 * temporary Downloads store. The setup adds one patient with two 10 s examinations, writing the
 * raw samples to private files through record. Each test then opens the list, viewer, export or
 * delete screen by building the activity from the intent the previous screen started. Display and
 * format settings are public statics on the activities, so the setup resets them and tests set
 * them before menu actions; results are checked through the analysis statics, app files and
 * Downloads entries.
 */
package eu.fenterex.mtracepc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.prirefen.ecg.alg.helper.ScpHelper;
import com.prirefen.ecg.connector.EcgLead;
import com.prirefen.ecg.scp.factory.ScpFormat;

import eu.fenterex.mtracepc.tools.PermissionContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.EcgDeviceStandIn;
import standin.MediaStoreDownloads;

/** A patient's examinations: list, view with measurements, share, export, delete, export all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExaminationsTest {
    /**
     * The main activity, whose context owns the database, private files and content resolver used
     * by every check.
     */
    private Activity main;
    private DatabaseAdapter db;
    private long patient;
    /**
     * Examination ids in creation order: index 0 is the 75 bpm record, index 1 the 60 bpm record.
     */
    private final long[] exams = new long[2];
    /**
     * The controller of the last viewer opened by view, kept so a test can pause that screen.
     */
    private ActivityController<ViewExaminationActivity> shown;

    /** Two examinations, at 75 and 60 beats a minute. */
    @Before
    public void start() throws Exception {
        // Clears the private database field of GlobalState.INSTANCE before getDB is called below,
        // so an adapter left from an earlier test is not reused.
        Field database = GlobalState.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(GlobalState.INSTANCE, null);
        MTracePCActivity.configRead = false;
        // A fresh temporary directory for each test makes the exact SCP, PDF and PNG counts
        // asserted below start from zero.
        MediaStoreDownloads.install(Files.createTempDirectory("downloads").toFile());
        main = Robolectric.buildActivity(MTracePCActivity.class).setup().get();
        // Set after the activity is built; the send test later switches it to true so that leaving
        // the viewer autosaves.
        PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED = false;
        db = GlobalState.INSTANCE.getDB(main);
        // The patient row takes 15 fields, with the birth date last.
        patient = db.addPatient(new String[] {"Jan", "Kowalski", "P-1", "", "INS-7", "", "", "", "", "", "", "", "", "", "05.03.1960"});
        for (int e = 0; e < 2; e++) {
            exams[e] = record(main, patient, e == 0 ? 75 : 60, "1" + e + ".05.2024", "10:2" + e + ":00");
        }
        // These statics outlive a single test, so each run resets format, PDF channels per page,
        // shown channels, first channel and timescale.
        MTracePCActivity.format = 0;
        MTracePCActivity.PDF_channelsperpage = 3;
        ViewExaminationActivity.show_ch = 6;
        ViewExaminationActivity.show_ktore = 0;
        ViewExaminationActivity.show_mnoznik_ts = 0.02f;
    }

    /** A 10 s examination of the ECG stand-in's waveform, stored as the recording screen stores one. */
    static long record(Activity a, long patient, int heartRate, String date, String time) throws Exception {
        // Sets the rate on the ECG device that installBluetooth returns; record reads its samples
        // from that device.
        EcgDeviceStandIn ecg = EcgDeviceStandIn.installBluetooth();
        ecg.setHeartRate(heartRate);
        // The examination row holds the patient id, date, time, length "10s" and "020".
        long exam = GlobalState.INSTANCE.getDB(a).addExamination(new String[] {"" + patient, date, time, "10s", "020"});
        // Samples go to patient_exam.dat in the activity's private files, the name that the delete
        // test checks for.
        try (FileOutputStream out = a.openFileOutput(patient + "_" + exam + ".dat", 0)) {
            // 5000 frames, each with every lead's value written low byte first, since write(int)
            // keeps only the low 8 bits.
            for (int n = 0; n < 5000; n++) {
                for (short v : ecg.leads(n)) {
                    out.write(v);
                    out.write(v >> 8);
                }
            }
        }
        return exam;
    }

    private ExaminationsListActivity list() {
        // The list screen finds the patient through the "id" extra.
        return Robolectric.buildActivity(ExaminationsListActivity.class, new Intent().putExtra("id", patient)).setup().get();
    }

    /** Taps a row of the list and opens the examination screen it starts. */
    private ViewExaminationActivity view(int row) {
        ExaminationsListActivity list = list();
        // Clicking a row makes the list start the viewer; that intent is taken and used to build
        // and resume ViewExaminationActivity.
        click(list.findViewById(R.id.examinationslist_examination_list), row);
        shown = Robolectric.buildActivity(ViewExaminationActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        return shown.get();
    }

    @Test
    public void listShowsEachExaminationAndItsMeasurements() {
        ListView lv = list().findViewById(R.id.examinationslist_examination_list);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 1 holds the second examination; its date, time and length must come out joined by
        // single spaces.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("11.05.2024 10:21:00 10s", text(row, R.id.examinationslist_date_ex) + " "
                + text(row, R.id.examinationslist_time_ex) + " " + text(row, R.id.examinationslist_lenght_ex));

        for (int e = 0; e < 2; e++) {
            view(e);
            // The analysed rate must be within 2 bpm of the rate set on the device.
            assertEquals(e == 0 ? 75 : 60, ViewExaminationActivity.analysisHR, 2);
            assertTrue(ViewExaminationActivity.analysisPR > ViewExaminationActivity.analysisQRS
                    && ViewExaminationActivity.analysisQT > 200 && ViewExaminationActivity.analysisQRS > 20);
            // Viewing an examination leaves its analysis cached under the analysis-v1_ prefix.
            assertTrue(main.getFileStreamPath("analysis-v1_" + patient + "_" + exams[e] + ".dat").exists());
        }
        // the second viewing reads the cached analysis
        long hr = ViewExaminationActivity.analysisHR;
        // Zeroing the static shows the value that comes back on the next viewing is restored from
        // the cache.
        ViewExaminationActivity.analysisHR = 0;
        view(1);
        assertEquals(hr, ViewExaminationActivity.analysisHR);

        // a patient with none: the empty text
        long other = db.addPatient(new String[] {"Ewa", "Nowak", "P-2", "", "", "", "", "", "", "", "", "", "", "", ""});
        ExaminationsListActivity empty = Robolectric.buildActivity(ExaminationsListActivity.class,
                new Intent().putExtra("id", other)).setup().get();
        // A patient with no examinations gets the empty-list text shown instead of rows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.examinationslist_emptylist).getVisibility());
    }

    @Test
    public void channelsAndTimescaleRedrawTheTrace() {
        ViewExaminationActivity v = view(0);
        Bitmap before = shown(v);
        // Menu item 1 starts the channel chooser with the current count of 6; a result of 3
        // channels starting at channel 2 must update show_ch and change the image.
        shadowOf(v).clickMenuItem(1);
        Intent ch = shadowOf(v).getNextStartedActivity();
        assertEquals(6, ch.getIntExtra("ile_ch", 0));
        shadowOf(v).receiveResult(ch, Activity.RESULT_OK, new Intent().putExtra("ile_ch", 3).putExtra("ktore_ch", 2));
        assertEquals(3, ViewExaminationActivity.show_ch);
        Bitmap threeLeads = shown(v);
        assertFalse(before.sameAs(threeLeads));

        shadowOf(v).clickMenuItem(2);
        // Item 4 of the timescale dialog sets the factor to 0.1, which must redraw the trace
        // again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(0.1f, ViewExaminationActivity.show_mnoznik_ts, 0);
        assertFalse(threeLeads.sameAs(shown(v)));
    }

    @Test
    public void sendSharesInTheSetFormatAndLeavingSavesIt() throws Exception {
        ViewExaminationActivity v = view(0);
        // Format 0 shares an octet-stream SCP, which must decode to eight leads of 5000 samples.
        Uri scp = send(v, 0, "application/octet-stream");
        List<EcgLead> leads = ScpHelper.getLeadDataList(read(scp), ScpFormat.DEFAULT).getListLeadData();
        assertEquals(8, leads.size());
        assertEquals(5000, leads.get(1).getEcgDatas().size());
        // lead II, 0.5 uV a unit: the recorded R wave of 1 mV stands about 1000 uV over the P-R baseline
        double r = leads.get(1).getEcgDatas().get(100).value - leads.get(1).getEcgDatas().get(20).value;
        assertEquals(1000, r, 60);

        // Format 2 shares a PDF whose first page carries the surname and the analysed rate.
        Uri pdf = send(v, 2, "application/pdf");
        String page = PdfTextExtractor.getTextFromPage(new PdfReader(read(pdf)), 1);
        assertTrue(page, page.contains("Kowalski"));
        assertTrue(page, page.contains("HR: " + ViewExaminationActivity.analysisHR + "/min"));
        // a second send finds the PDF already there
        assertEquals(pdf, send(v, 2, "application/pdf"));

        // the image pages: four PNGs of three leads each
        MTracePCActivity.format = 1;
        shadowOf(v).clickMenuItem(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With format 1, the same send produces image pages in Downloads instead of a chooser
        // check.
        assertEquals(4, downloads(".png").size());

        // leaving the screen with autosave on and the permissions granted saves the set format
        PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED = true;
        MTracePCActivity.format = 0;
        // Autosave is checked by counting SCP entries before and after pausing the viewer.
        int saved = downloads(".scp").size();
        shown.pause();
        assertEquals(saved + 1, downloads(".scp").size());
    }

    /** Send, item 0 (file), with the given format; returns the file the chooser offers. */
    private Uri send(ViewExaminationActivity v, int format, String type) {
        // The format is set before the menu click because the send reads the static when it runs;
        // menu item 4 opens the send dialog and item 0 picks the file.
        MTracePCActivity.format = format;
        shadowOf(v).clickMenuItem(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, share.getType());
        // The shared file is the Uri in EXTRA_STREAM of the intent wrapped by the chooser.
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void exportWritesTheCheckedExaminationsAsScpAndPdf() throws Exception {
        // Viewing each examination first fills the analysis cache and records its rate for the PDF
        // check.
        long[] hr = new long[2];
        for (int e = 0; e < 2; e++) {
            view(e);
            hr[e] = ViewExaminationActivity.analysisHR;
        }
        for (int pdf = 0; pdf < 2; pdf++) {
            ExaminationsListActivity list = list();
            // Menu.FIRST + 4 opens the export screen; the second pass ticks fileopt2 for PDF,
            // checks all rows and confirms with the button whose id is
            // exportexamination_button_delete.
            shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 4);
            ExportExaminationActivity ex = Robolectric.buildActivity(ExportExaminationActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            if (pdf == 1) ex.findViewById(R.id.exportexamination_fileopt2).performClick();
            ex.findViewById(R.id.exportexamination_button_checkall).performClick();
            ex.findViewById(R.id.exportexamination_button_delete).performClick();
            assertEquals(ex.getString(R.string.savedin), ShadowToast.getTextOfLatestToast());
            assertTrue(ex.isFinishing());
        }
        List<Uri> scps = downloads(".scp");
        List<Uri> pdfs = downloads(".pdf");
        // Each pass exports both examinations, so there is one SCP and one PDF per examination.
        assertEquals(2, scps.size());
        assertEquals(2, pdfs.size());
        // The file name joins first name, surname and patient id, then the examination date and
        // time with dashes.
        assertTrue(MediaStoreDownloads.file(scps.get(0)).getPath().endsWith("Download/MTracePC/files/JanKowalskiP-1_10-05-2024_10-20-00.scp"));
        // Pairs the e-th SCP and PDF with the e-th viewed examination, so this relies on the
        // Downloads query returning entries in the order they were written.
        for (int e = 0; e < 2; e++) {
            List<EcgLead> leads = ScpHelper.getLeadDataList(read(scps.get(e)), ScpFormat.DEFAULT).getListLeadData();
            assertEquals(8, leads.size());
            assertEquals(5000, leads.get(7).getEcgDatas().size());
            // each PDF holds its own examination's patient and measurements
            String page = PdfTextExtractor.getTextFromPage(new PdfReader(read(pdfs.get(e))), 1);
            assertTrue(page, page.contains("Kowalski") && page.contains("HR: " + hr[e] + "/min"));
        }
    }

    @Test
    public void deleteRemovesRowsAndSamples() {
        ExaminationsListActivity list = list();
        ListView lv = list.findViewById(R.id.examinationslist_examination_list);
        // Context item 2 on position 0 with id exams[0] deletes the first examination, removing
        // both its row and its sample file.
        list.onContextItemSelected(new RoboMenuItem(2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(lv.getAdapter().getView(0, null, lv), 0, exams[0]);
            }
        });
        assertEquals(1, lv.getAdapter().getCount());
        assertFalse(main.getFileStreamPath(patient + "_" + exams[0] + ".dat").exists());

        // Menu.FIRST + 3 opens the delete screen; row 0 there is the one examination left, which
        // the button deletes.
        shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 3);
        Intent del = shadowOf(list).getNextStartedActivity();
        DeleteExaminationActivity d = Robolectric.buildActivity(DeleteExaminationActivity.class, del).setup().get();
        click(d.findViewById(R.id.deleteexamination_list), 0);
        d.findViewById(R.id.deleteexamination_button_delete).performClick();
        assertTrue(d.isFinishing());
        assertEquals(0, db.fetchAllExamination("" + patient).getCount());
        assertFalse(main.getFileStreamPath(patient + "_" + exams[1] + ".dat").exists());
    }

    @Test
    public void exportAllWritesEveryExaminationAsScp() throws Exception {
        // Main menu item 9 exports every examination at once and reports it through a dialog
        // rather than a toast.
        shadowOf(main).clickMenuItem(9);
        assertEquals(main.getString(R.string.savedin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        List<Uri> scps = downloads(".scp");
        assertEquals(2, scps.size());
        for (Uri scp : scps) {
            assertEquals(8, ScpHelper.getLeadDataList(read(scp), ScpFormat.DEFAULT).getListLeadData().size());
        }
    }

    /** The Downloads entries whose names end so. */
    private List<Uri> downloads(String end) {
        List<Uri> out = new ArrayList<>();
        try (Cursor c = main.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(1).endsWith(end)) out.add(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, c.getString(0)));
            }
        }
        return out;
    }

    private byte[] read(Uri uri) throws Exception {
        // Reads the whole stream into memory; transferTo needs Java 9 or later.
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static Bitmap shown(ViewExaminationActivity v) {
        // The bitmap is copied so a later redraw cannot change a snapshot that is compared with
        // sameAs.
        return ((BitmapDrawable) ((PrintExaminationImage) v.findViewById(R.id.viewexamination_image)).getDrawable())
                .getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void click(ListView l, int position) {
        // Clicks with the adapter's view and id for that position, then idles the main looper so
        // work posted by the click has run before the caller continues.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }
}

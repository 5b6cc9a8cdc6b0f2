/*
 * Shows one stored ECG examination and turns it into exports. On creation it looks up the
 * examination row, loads the raw samples into the static ecgdata array, and gets the measurements.
 * These come either from a cached analysis file or from running EcgAlgConnector on an SCP-ECG byte
 * image built here, which is then cached. Samples, measurements and display scales live in public
 * static fields, so they outlive the instance and other classes can see them. The options menu
 * changes the time scale, amplitude and channels of the PrintExaminationImage view, or exports in
 * the chosen format (SCP file, PNG strips plus a printer raster, or an iText PDF) and shares the
 * result through a chooser; pausing triggers an automatic save. Creation order matters: exid and
 * exlen must be set before the samples are read and before the SCP image is built.
 */
package eu.fenterex.mtracepc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.prirefen.alg.ecg.exceptions.FilterException;
import com.prirefen.common.alg.ecg.api.model.EcgAlgorithmResult;
import com.prirefen.common.alg.ecg.api.model.EvolutionRepresentative;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.GlobalMeasurment;
import com.prirefen.ecg.alg.main.EcgAlgConnector;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.factory.ScpFormat;

import eu.fenterex.mtracepc.data_model.AnalysisResult;
import eu.fenterex.mtracepc.tools.FilenameProvider;
import eu.fenterex.mtracepc.tools.PdfSettings;
import eu.fenterex.mtracepc.tools.PermissionContext;
import eu.fenterex.mtracepc.tools.RequestPermissions;
import eu.fenterex.mtracepc.util.ExaminationByteUtils;
import eu.fenterex.mtracepc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

public class ViewExaminationActivity extends LoggingEventsActivity {

    /**
     * Name of the file in the app's internal files directory that holds the raw samples; taken
     * from the "filename" extra and read by openFromInternal.
     */
    private String FILENAME;
    /**
     * Global measurements of the current examination, set either from the algorithm result or from
     * the cached analysis file; the cache keeps only the low 16 bits of each value.
     */
    public static long analysisHR, analysisP, analysisPR, analysisQRS, analysisQT, analysisQTc, analysisPangle, analysisQRSangle, analysisTangle;
    /**
     * Reset to 0 in onCreate; a negative value marks a failed analysis and switches the PDF and
     * printer outputs to their error layout.
     */
    public static short analysisError;
    public static String analysisErrorString;
    /**
     * Samples indexed as [sample][lead], filled by openFromInternal with exlen samples per lead;
     * lead indexes 0 to 11 follow the order I, II, III, aVR, aVL, aVF, V1 to V6 used by the label
     * arrays and the lead mapping in analysis().
     */
    public static short ecgdata[][];
    /**
     * Patient and examination row ids from the intent extras; being static, they keep the previous
     * examination's values when no extras arrive.
     */
    public static long patid, exid;

    private AlertDialog.Builder menubuilder;
    /**
     * Kept in a field so the click listeners built before the dialog exists can dismiss it after a
     * choice.
     */
    private AlertDialog menualert;
    /**
     * Result of a fresh algorithm run; it stays null when the analysis comes from the cache file,
     * and saveAnalysis reads it, so saving works only right after a successful run.
     */
    private EcgAlgorithmResult analiza = null;
    /**
     * Printer raster buffers built by createJPGs: the data buffer holds the lead strips in frames
     * with headers, the names buffer holds the text panel.
     */
    public static byte[] portableprinter_data, portableprinter_names;
    /**
     * One entry per evolution representative, with leadID 0 to 11 (or -1 for an unmapped lead),
     * its sample range and wave markers; drawn on the PDF analysis page.
     */
    public List<AnalysisResult> analysisList;
    private static final String TAG = "ViewExaminationAct";

    /**
     * Samples per lead: the number in column 4 of the examination row, without its last character,
     * times 500.
     */
    public static int exlen;

    /**
     * Request code for ChannelsEditActivity; onActivityResult applies results that arrive under
     * this code.
     */
    private static final int SHOW_ACTIVITY_CH = 0;
    private static final int ACTIVITY_PORTABLEPRINTER = 0;

    /**
     * Item ids of the options menu; onMenuItemSelected dispatches on them.
     */
    private static final int SHOW_CHANNELS_ID = 1;
    private static final int SHOW_TIMESCALE_ID = 2;
    private static final int SHOW_AMPLITUDE_ID = 3;
    private static final int SHOW_SEND_ID = 4;

    /**
     * Display channel settings passed to ChannelsEditActivity as the "ile_ch" and "ktore_ch"
     * extras and updated from its result.
     */
    public static int show_ch = 6;
    public static int show_ktore = 0;
    /**
     * Current amplitude and time-scale multipliers; both defaults equal index 2 of their arrays,
     * the same index the dialogs check when nothing matches.
     */
    public static float show_mnoznik_am = 1F;
    public static float show_mnoznik_ts = 0.02F;
    
    /**
     * Choices behind the time-scale and amplitude dialogs; the dialog item index picks the value
     * directly, so these arrays must keep the order and count of R.array.timescale and
     * R.array.amplitude.
     */
    public final static float[] show_mnozniki_ts = {0.005F, 0.01F, 0.02F, 0.05F, 0.100F, 0.2F};
    public final static float[] show_mnozniki_am = {0.25F, 0.5F, 1F, 2F, 4F};
    public final static float[] show_mnozniki_ts_printer = {0.005F, 0.01F, 0.02F, 0.05F, 0.100F, 0.2F};
    public final static float[] show_mnozniki_am_printer = {0.25F, 0.5F, 1F, 2F, 4F};

    /**
     * The examination view; dialogs and the channel editor reset its mX to 0 and call drawData
     * after changing a setting.
     */
    private PrintExaminationImage img;
    
    /**
     * Loads everything before any view exists: reads the extras, derives exlen, loads the samples
     * and gets the analysis, and only then inflates the layout. openFromInternal and getSCP both
     * size their work by exlen, so it must be set first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        
        Bundle extras = getIntent().getExtras();
        // Without extras FILENAME stays null while patid and exid keep their static values from an
        // earlier examination.
        if(extras != null)
        {
        	FILENAME = extras.getString("filename");
            patid = extras.getLong("patid");
            exid = extras.getLong("exid");  
        }

        // Column 4 of this row gives the recording length used for exlen.
        Cursor examination_cursor = GlobalState.INSTANCE.getDB(this).fetchExamination(exid);
        
        Log.i(TAG,"--debug cursor instance opened VEA onCreate GlobalState.INSTANCE.getDB(this).fetchExamination(exid);: "+examination_cursor);
        String exlen_string = examination_cursor.getString(4);
        // Drops the last character and multiplies by 500: a stored value of 10 followed by one
        // unit character gives exlen = 5000 samples per lead.
        exlen = Integer.parseInt(exlen_string.substring(0,exlen_string.length() - 1))*500;
        
        // Reset before analysis() so a static error from an earlier examination does not carry
        // over into this one.
        analysisError=0;
        analysisErrorString= getString(R.string.analysisError);

        // Samples must be loaded first, because analysis() may build an SCP image from ecgdata.
        openFromInternal();

        analysis();

        
        // The layout is set after the data exists, and img can only be looked up once the layout
        // is inflated.
        setContentView(R.layout.viewexamination);
        
        img = ((PrintExaminationImage) this.findViewById(R.id.viewexamination_image));
        
    }




    /**
     * Saves the examination in the format set in MTracePCActivity.format, but only when both
     * static flags tested below are true; any Throwable, Errors included, is logged and swallowed
     * so onPause can continue.
     */
    public void autoSave() {


        // Returns early unless both the permission flag and the autosave setting are on.
        if (!PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED || !MTracePCActivity.autosave) {
            Log.i(TAG,"Either Autosave feature is disabled or permission to write files is not granted.");
            return;
        }

        try {
            // format: 0 - SCP, 1 - JPG, 2 - PDF, 3 - SilverM
            if (MTracePCActivity.format == 0) {
                createSCP();

            } else if (MTracePCActivity.format == 1) {
                createJPGs();

            } else if (MTracePCActivity.format == 2) {

                
                Cursor patient_cursor = (GlobalState.INSTANCE.getDB(this).fetchPatient(patid));
                Cursor examination_cursor = GlobalState.INSTANCE.getDB(this).fetchExamination(exid);


                // A PDF is written only when no file with the generated name plus ".pdf" is found,
                // so a later pause skips the PDF once that name is taken.
                Optional<Uri> alreadyExistingFile = FileUtils.queryForExistingFile(getContentResolver(), FilenameProvider.createFilenameFrom(patient_cursor, examination_cursor)+".pdf");
                if(!alreadyExistingFile.isPresent()) {
                    createPDF(true);
                }


            } else if (MTracePCActivity.format == 3) {
                createSilverM();
            }

        } catch (Throwable e) {
            Log.e("Examination-AutoSave", "Can't save examination", e);
        }
    }

    /**
     * Every pause tries an automatic save before the framework's own pause handling runs.
     */
    @Override
    protected void onPause() {
        autoSave();
        super.onPause();
    }

    /**
     * Gets the measurements either from the per-examination cache file or by running
     * EcgAlgConnector on an SCP image built from ecgdata, then fills the static measurements and
     * analysisList and writes the cache for the next visit.
     */
    private void analysis() {
        String path = getFilesDir().getAbsolutePath();
        // The cache name combines a version tag with the patient and examination ids, for example
        // analysis-v1_3_17.dat for patid 3 and exid 17.
        File analizapath = new File(path, "analysis-v1" + "_" + patid + "_" + exid + ".dat");


        if (analizapath.exists()) {
            readAnalysis(analizapath);

            System.out.println("--debug ANALIZA-2 file.exist()");
        }
        else {
            // The algorithm receives the same SCP bytes that createSCP exports.
            byte[] scpfile = getSCP();

            try {
                // Each caught failure sets its own code, but analiza then stays null, so the else
                // branch below ends with analysisError at -4.
                analiza = EcgAlgConnector.start(scpfile, ScpFormat.DEFAULT, null);
            } catch (IOException e) {
                analysisError = -1;
            } catch (ScpReaderException e) {
                analysisError = -2;
            } catch (FilterException e) {
                analysisError = -3;
            } catch (NullPointerException e) {
                analysisError = -5;
            }


            // Only a successful run is cached; after a failure no file is written and the next
            // onCreate runs the algorithm again.
            if (analiza != null) {
                GlobalMeasurment globalMeasurements = analiza.getGlobalMeasurment();

                analysisHR =globalMeasurements.getHr();
                analysisP =globalMeasurements.getP();
                analysisPR = globalMeasurements.getPr();
                analysisQRS = globalMeasurements.getQrs();
                analysisQT =globalMeasurements.getQt();
                // Fractional QTc and axis values are truncated toward zero by the long casts.
                analysisQTc = (long) globalMeasurements.getQtc();
                analysisPangle = (long) globalMeasurements.getpAngle();
                analysisQRSangle = (long)  globalMeasurements.getQrsAngle();
                analysisTangle = (long) globalMeasurements.gettAngle();

                List<EvolutionRepresentative> evolutionRepresentatives = analiza.getEvolutionRepresentatives();

                // Rebuilt from scratch so no entries from an earlier examination remain.
                analysisList = new ArrayList<>();

                for (int i = 0; i < evolutionRepresentatives.size(); i++) {

                    // Maps the algorithm's lead enum to the 0 to 11 indexes used by ecgdata; a
                    // lead outside these twelve keeps -1.
                    int lead =-1;
                    switch (evolutionRepresentatives.get(i).getLeadId()) {
                        case I: lead=0;break;
                        case II: lead=1; break;
                        case III: lead=2;break;
                        case aVR: lead=3;break;
                        case aVL: lead=4;break;
                        case aVF: lead=5;break;
                        case V1: lead=6;break;
                        case V2: lead=7;break;
                        case V3: lead=8;break;
                        case V4: lead=9;break;
                        case V5: lead=10;break;
                        case V6: lead=11;break;
                    }

                    AnalysisResult a = new AnalysisResult();
                    analysisList.add(a);
                    a.leadID = lead;

                    a.begin = evolutionRepresentatives.get(i).getBegin();
                    a.end = evolutionRepresentatives.get(i).getEnd();

                    // Without an evolution result all six wave markers are set to -1.
                    if (evolutionRepresentatives.get(i).getEvolutionResult() == null) {
                        a.Toff = -1;
                        a.Ton = -1;
                        a.QRSoff = -1;
                        a.QRSon = -1;
                        a.Poff = -1;
                        a.Pon = -1;
                    } else {
                        EvolutionResult evo = evolutionRepresentatives.get(i).getEvolutionResult();
                        a.Pon = evo.getpOn();
                        a.Poff = evo.getpOff();
                        a.QRSon = evo.getQrsOn();
                        a.QRSoff = evo.getQrsOff();
                        a.Ton = evo.gettOn();
                        a.Toff = evo.gettOff();
                    }
                }


                // Written after every field is set; saveAnalysis walks analiza again rather than
                // analysisList.
                saveAnalysis(analizapath);
            } else {
                analysisError = -4;
            }
        }
    }

    // Record format: 1 tag byte, followed by a 2-byte little-endian value for tags 0-8 and 16-24.
    // Tag 9 starts a new lead entry and has no value.
    private void readAnalysis(File f) {
        // Parses the tagged records written by saveAnalysis, rebuilding the static measurements
        // and analysisList; tags 16 to 24 apply to the entry opened by the latest tag 9 and are
        // dropped when none has been opened yet.
        AnalysisResult a = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        // The whole file is read with one read call, and only the n bytes it returns are parsed.
        byte[] buf = new byte[(int) f.length()];
        int n = 0;
        try {
            n = fis.read(buf);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        int i = 0;

        analysisList = new ArrayList<>();

        // An unknown tag byte is skipped on its own, with no value bytes consumed.
        while (i < n) {
            switch (buf[i++]) {
                case 0:
                    // Example: the bytes 0, 0x48, 0x00 give tag 0 and analysisHR = 72.
                    analysisHR = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 1:
                    analysisP = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 2:
                    analysisPR = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 3:
                    analysisQRS = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 4:
                    analysisQT = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 5:
                    analysisQTc = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 6:
                    analysisPangle = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 7:
                    analysisQRSangle = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 8:
                    analysisTangle = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    break;
                case 9:
                    a = new AnalysisResult();
                    analysisList.add(a);
                    break;
                // The lead id is consumed even when no entry exists, which keeps the byte position
                // in step.
                case 16: {
                    short leadID = ExaminationByteUtils.toShort(buf[i++], buf[i++]);
                    if (a != null)
                        a.leadID = leadID;
                    break;
                }
                // Tags 17 to 24 read the two value bytes in place and then advance by 2 whether or
                // not an entry exists.
                case 17:
                    if (a != null)
                        a.begin = ExaminationByteUtils.toShort(buf[i], buf[i + 1]);
                    i += 2;
                    break;
                case 18:
                    if (a != null)
                        a.end = ExaminationByteUtils.toShort(buf[i], buf[i + 1]);
                    i += 2;
                    break;
                case 19:
                    if (a != null)
                        a.Pon = ExaminationByteUtils.toShort(buf[i], buf[i + 1]);
                    i += 2;
                    break;
                case 20:
                    if (a != null)
                        a.Poff = ExaminationByteUtils.toShort(buf[i], buf[i + 1]);
                    i += 2;
                    break;
                case 21:
                    if (a != null)
                        a.QRSon = ExaminationByteUtils.toShort(buf[i], buf[i + 1]);
                    i += 2;
                    break;
                case 22:
                    if (a != null)
                        a.QRSoff = ExaminationByteUtils.toShort(buf[i], buf[i + 1]);
                    i += 2;
                    break;
                case 23:
                    if (a != null)
                        a.Ton = ExaminationByteUtils.toShort(buf[i], buf[i + 1]);
                    i += 2;
                    break;
                case 24:
                    if (a != null)
                        a.Toff = ExaminationByteUtils.toShort(buf[i], buf[i + 1]);
                    i += 2;
                    break;
            }
        }
    }

    /**
     * Serialises the measurements and the representatives of analiza in the tagged layout that
     * readAnalysis parses; each value keeps only its low 16 bits, low byte first.
     */
    private void saveAnalysis(File f) {
        byte[] buf = new byte[363]; // 27 bytes of global measurements + up to 12 leads of 28 bytes
        int i = 0;
        buf[i++] = 0;
        // Example: analysisHR = 72 is written as 0, 0x48, 0x00.
        buf[i++] = (byte) (analysisHR & 0xFF);
        buf[i++] = (byte) ((analysisHR >> 8) & 0xFF);

        buf[i++] = 1;
        buf[i++] = (byte) (analysisP & 0xFF);
        buf[i++] = (byte) ((analysisP >> 8) & 0xFF);

        buf[i++] = 2;
        buf[i++] = (byte) (analysisPR & 0xFF);
        buf[i++] = (byte) ((analysisPR >> 8) & 0xFF);

        buf[i++] = 3;
        buf[i++] = (byte) (analysisQRS & 0xFF);
        buf[i++] = (byte) ((analysisQRS >> 8) & 0xFF);

        buf[i++] = 4;
        buf[i++] = (byte) (analysisQT & 0xFF);
        buf[i++] = (byte) ((analysisQT >> 8) & 0xFF);

        buf[i++] = 5;
        buf[i++] = (byte) (analysisQTc & 0xFF);
        buf[i++] = (byte) ((analysisQTc >> 8) & 0xFF);

        buf[i++] = 6;
        buf[i++] = (byte) (analysisPangle & 0xFF);
        buf[i++] = (byte) ((analysisPangle >> 8) & 0xFF);

        buf[i++] = 7;
        buf[i++] = (byte) (analysisQRSangle & 0xFF);
        buf[i++] = (byte) ((analysisQRSangle >> 8) & 0xFF);

        buf[i++] = 8;
        buf[i++] = (byte) (analysisTangle & 0xFF);
        buf[i++] = (byte) ((analysisTangle >> 8) & 0xFF);

        // Reads analiza, not analysisList, so this works only right after a fresh algorithm
        // result.
        List<EvolutionRepresentative> evolutionRepresentatives = analiza.getEvolutionRepresentatives();

        for (int x = 0; x < evolutionRepresentatives.size(); x++) {
            // Same enum-to-index mapping as analysis(), so the cached leadID matches the one set
            // there.
            int lead = -1;
            switch (evolutionRepresentatives.get(x).getLeadId()) {
                case I: lead=0;break;
                case II: lead=1; break;
                case III: lead=2;break;
                case aVR: lead=3;break;
                case aVL: lead=4;break;
                case aVF: lead=5;break;
                case V1: lead=6;break;
                case V2: lead=7;break;
                case V3: lead=8;break;
                case V4: lead=9;break;
                case V5: lead=10;break;
                case V6: lead=11;break;
            }

            int begin = evolutionRepresentatives.get(x).getBegin();
            int end = evolutionRepresentatives.get(x).getEnd();
            // Tag 9 opens the entry and must come first, because readAnalysis attaches tags 16 to
            // 24 to the entry opened last.
            buf[i++] = 9;
            buf[i++] = 16;
            buf[i++] = (byte) (lead & 0xFF);
            buf[i++] = (byte) ((lead >> 8) & 0xFF);
            buf[i++] = 17;
            buf[i++] = (byte) (begin & 0xFF);
            buf[i++] = (byte) ((begin >> 8) & 0xFF);
            buf[i++] = 18;
            buf[i++] = (byte) (end & 0xFF);
            buf[i++] = (byte) ((end >> 8) & 0xFF);

            // A representative with no evolution result keeps only tags 16-18, and the loop moves
            // on to the next representative.
            if (evolutionRepresentatives.get(x).getEvolutionResult() == null) {
                continue;
            }
            buf[i++] = 19;
            buf[i++] = (byte) (evolutionRepresentatives.get(x).getEvolutionResult().getpOn() & 0xFF);
            buf[i++] = (byte) ((evolutionRepresentatives.get(x).getEvolutionResult().getpOn() >> 8) & 0xFF);
            buf[i++] = 20;
            buf[i++] = (byte) (evolutionRepresentatives.get(x).getEvolutionResult().getpOff() & 0xFF);
            buf[i++] = (byte) ((evolutionRepresentatives.get(x).getEvolutionResult().getpOff() >> 8) & 0xFF);
            buf[i++] = 21;
            buf[i++] = (byte) (evolutionRepresentatives.get(x).getEvolutionResult().getQrsOn() & 0xFF);
            buf[i++] = (byte) ((evolutionRepresentatives.get(x).getEvolutionResult().getQrsOn() >> 8) & 0xFF);
            buf[i++] = 22;
            buf[i++] = (byte) (evolutionRepresentatives.get(x).getEvolutionResult().getQrsOff() & 0xFF);
            buf[i++] = (byte) ((evolutionRepresentatives.get(x).getEvolutionResult().getQrsOff() >> 8) & 0xFF);
            buf[i++] = 23;
            buf[i++] = (byte) (evolutionRepresentatives.get(x).getEvolutionResult().gettOn() & 0xFF);
            buf[i++] = (byte) ((evolutionRepresentatives.get(x).getEvolutionResult().gettOn() >> 8) & 0xFF);
            buf[i++] = 24;
            buf[i++] = (byte) (evolutionRepresentatives.get(x).getEvolutionResult().gettOff() & 0xFF);
            buf[i++] = (byte) ((evolutionRepresentatives.get(x).getEvolutionResult().gettOff() >> 8) & 0xFF);
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Only the i bytes actually filled are written; a representative with an evolution
            // result takes 28 bytes, one without it takes 10.
            fos.write(buf, 0, i);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the raw examination file from internal storage and converts it with
     * ExaminationByteUtils.readData into ecgdata, using exlen samples per lead, so exlen must
     * already be set.
     */
    private void openFromInternal() {
        try {
            String path = getFilesDir().getAbsolutePath();

            File f;
            f = new File(path, FILENAME);

            FileInputStream fis = new FileInputStream(f);

            byte buf[] = new byte[(int) f.length()];
            fis.read(buf);


            ecgdata = ExaminationByteUtils.readData(buf, exlen);
            fis.close();


        } catch (IOException e) {
            // An I/O failure becomes a RuntimeException, so onCreate stops rather than going on
            // without samples.
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the four items whose ids onMenuItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0,SHOW_CHANNELS_ID, 0,R.string.menu_channels);
		menu.add(0,SHOW_TIMESCALE_ID, 0,R.string.menu_timescale);
		menu.add(0,SHOW_AMPLITUDE_ID, 0,R.string.menu_amplitude);
        menu.add(0,SHOW_SEND_ID, 0,R.string.menu_send);
       
        return true;
    }

    /**
     * Ids not handled here fall through to the default handling.
     */
    @Override
    public boolean onMenuItemSelected(int featureid, MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case SHOW_CHANNELS_ID:
                channelsEdit();
                return true;
            case SHOW_TIMESCALE_ID:
                timescaleEdit();
                return true;
            case SHOW_AMPLITUDE_ID:
                amplitudeEdit();
                return true;
            case SHOW_SEND_ID:
                send();
                return true;
        }
        
        return super.onMenuItemSelected(featureid, item);
    }

	/**
	 * Shows a single-choice list of time scales with the current one checked; picking an item
	 * stores the new multiplier, moves the view back to its start and redraws it.
	 */
	private void timescaleEdit() {
		menubuilder = new AlertDialog.Builder(this);
		menubuilder.setTitle(getString(R.string.choosets))
				.setCancelable(true);

		float mnoznik = show_mnoznik_ts;

		// Index 2 stays checked when the current multiplier matches no array entry.
		int akt = 2;



		// Exact float comparison finds the match whenever show_mnoznik_ts was copied from this
		// array, as the listener below does.
		for(int i=0;i<6;i++) {
		    if(show_mnozniki_ts[i] == mnoznik) akt =i;
        }

		menubuilder.setSingleChoiceItems(R.array.timescale, akt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						show_mnoznik_ts = show_mnozniki_ts[item];
                        // mX is reset so the redraw starts from the beginning at the new scale.
                        img.mX = 0;
                        img.drawData();
						menualert.dismiss();
					}
				});


		// Stored in menualert before show so the listener can dismiss it.
		menualert = menubuilder.create();
		menualert.show();
	}

	/**
	 * Same flow as timescaleEdit, over the five amplitude multipliers.
	 */
	private void amplitudeEdit() {
		menubuilder = new AlertDialog.Builder(this);
		menubuilder.setTitle(getString(R.string.chooseam))
				.setCancelable(true);

		float mnoznik = show_mnoznik_am;

		int akt = 2;

        // Checks the entry equal to the current amplitude, or index 2 when none matches.
        for(int i=0;i<5;i++) {
            if(show_mnozniki_am[i] == mnoznik) akt =i;
        }

		menubuilder.setSingleChoiceItems(R.array.amplitude, akt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						show_mnoznik_am = show_mnozniki_am[item];
                        img.mX = 0;
                        img.drawData();
						menualert.dismiss();
					}
				});
		
		menualert = menubuilder.create();
		menualert.show();


	}

    /**
     * Lets the user pick an export target: item 0 exports in MTracePCActivity.format and shares
     * the file when a Uri comes back, item 3 opens the portable printer screen.
     */
    private void send() {
        menubuilder = new AlertDialog.Builder(this);
        menubuilder.setTitle(getString(R.string.choosesend))
                .setCancelable(true);



        menubuilder.setItems(R.array.printersend, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                 if (item == 0) { //file

                    if (MTracePCActivity.format == 0) {
                        Uri resultUri = createSCP();
                        // The SCP file is shared as generic binary data.
                        sendFile(resultUri, "application/octet-stream");

                    } else if (MTracePCActivity.format == 1) {
                        // The JPG format writes PNG strips and the printer raster but starts no
                        // share intent.
                        createJPGs();

                    } else if (MTracePCActivity.format == 2) {
                        Cursor patient_cursor = (GlobalState.INSTANCE.getDB(ViewExaminationActivity.this).fetchPatient(patid));
                        Cursor examination_cursor = GlobalState.INSTANCE.getDB(ViewExaminationActivity.this).fetchExamination(exid);
                        // An existing PDF of the same name is shared as it is; orElseGet runs
                        // createPDF, with the analysis page, only when no file is found.
                        Optional<Uri> alreadyExistingFile = FileUtils.queryForExistingFile(getContentResolver(), FilenameProvider.createFilenameFrom(patient_cursor, examination_cursor)+".pdf");

                        sendFile(alreadyExistingFile.orElseGet(() -> {
                            return createPDF(true);
                        }), "application/pdf");
                        
                    } else if (MTracePCActivity.format == 3) {
                        createSilverM();
                    }

                } else if (item == 1) {


                } else if (item == 2) {


                } else if (item == 3) { //portable printer
                     printPortable();
                }
            }
        });


        menualert = menubuilder.create();
        menualert.show();

    }

    /**
     * Offers the Uri to any app that handles ACTION_SEND; the read grant lets the receiver open a
     * content Uri it holds no permission for.
     */
    private void sendFile(Uri inputUri, String mimetype) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimetype);
        intent.putExtra(Intent.EXTRA_STREAM, inputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.selectemail)));
    }



    /**
     * Starts the portable printer screen for a result under ACTIVITY_PORTABLEPRINTER.
     */
    private void printPortable() {
        Intent i = new Intent(this, PortablePrinterActivity.class);
        startActivityForResult(i, ACTIVITY_PORTABLEPRINTER);
    }

    
	/**
	 * Passes the result on to RequestPermissions after the framework's handling.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RequestPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Sends an existing file to the system print service, passing its bytes through unchanged.
	 */
	private void doPrint(File file){
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName,
                new PrintDocumentAdapter() {


                    // Copies the file into the print destination in 1024-byte chunks and reports
                    // all pages written; exceptions are only logged.
                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
                        System.out.println("--debug PRINTER ");
                        File workingFile = Environment.getExternalStorageDirectory();
                        InputStream in;
                        OutputStream out;
                        try {
                        	System.out.println("--debug PRINTER21 "+workingFile);
                        	in = new FileInputStream(file.getAbsolutePath());
                        	System.out.println("--debug PRINTER22 ");
                        	out = new FileOutputStream(destination.getFileDescriptor());
                        	
                        	System.out.println("--debug PRINTER2 ");
                            byte buf[] = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            System.out.println("--debug PRINTER3 ");
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Calls onLayoutCancelled when the job was cancelled; otherwise reports a
                    // document whose content has changed, so the framework goes on to onWrite.
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                            return;
                        }
                        //Construct the PrintDocumentInfo class

                        PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder("Name of file");
                        builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
                        callback.onLayoutFinished(builder.build(), true);
                    }
                },
                null
        );

    }


	/**
	 * Opens ChannelsEditActivity with the current channel count and selection; the result comes
	 * back in onActivityResult under SHOW_ACTIVITY_CH.
	 */
	private void channelsEdit() {
        Intent i = new Intent(ViewExaminationActivity.this, ChannelsEditActivity.class);
        
        i.putExtra("ile_ch", show_ch);
        i.putExtra("ktore_ch", show_ktore);
        
        startActivityForResult(i, SHOW_ACTIVITY_CH);
	}

    /**
     * Applies the channel editor's result only on RESULT_OK; a returned value of -1 keeps the
     * current setting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode) {
        case SHOW_ACTIVITY_CH:
            if(resultCode == RESULT_OK) {
                Bundle b = intent.getExtras();
                int ile = b.getInt("ile_ch");
                if(ile != -1) show_ch = ile;
                ile = b.getInt("ktore_ch");
                if(ile != -1) show_ktore = ile;
                // The view moves back to the start before redrawing with the new channels.
                img.mX = 0;
                img.drawData();
            }
            break;
        }
    }

    /**
     * Renders the twelve leads as four PNG images of three leads each, then packs the same pixels
     * into printer raster frames in portableprinter_data, renders a text panel into
     * portableprinter_names and writes portableprinter_data to a file named data.bin.
     */
    public void createJPGs() {
        int height;

        MTracePCActivity.JPG_channelsperpage = 1;

        // Bitmap width in pixels; the bitmaps are 384 pixels high, so each column gives 48 raster
        // bytes.
        height = 240;

        // printer raster line width, written into the raster header
        int wbyte = 384;

        int frames=0;
        // 240 / 64 leaves a remainder, so frames = 4 and the buffer gets 4 * 12288 + 4 * 8 + 2 =
        // 49186 bytes.
        if (height % 64 == 0) frames = height/64; else frames = height/64 + 1;

        // each frame holds an 8-byte raster header and 12288 bytes of image data
        portableprinter_data = new byte[frames*12288 + frames * 32/4 + 2];
        // First frame's raster header; bytes 4 and 5 carry wbyte = 384 low byte first, that is
        // 0x80 then 0x01.
        portableprinter_data[0] = 29;
        portableprinter_data[1] = 0x76;
        portableprinter_data[2] = 0;
        portableprinter_data[3] = 0;
        portableprinter_data[4] = (byte) wbyte;
        portableprinter_data[5] = (byte) (wbyte >> 8);
        portableprinter_data[6] = 0;
        portableprinter_data[7] = 1;
        // byt is the write position inside the current frame and starts after the 8-byte header.
        int byt=8;
        int frame=0;

        // Image z holds leads z*3 to z*3+2, so the four images cover all twelve.
        for (int z=0; z < 4; z++) {
            // Each bitmap is 240 wide and 384 high: time runs along the short side and the three
            // leads are stacked along the long one.
            Bitmap workBit = Bitmap.createBitmap(height, 384, Bitmap.Config.ARGB_8888);
            Canvas workCanvas = new Canvas(workBit);
            Rect mBounds = new Rect(0, 0, workBit.getWidth(), workBit.getHeight());

            workCanvas.drawARGB(255, 255, 255, 255);
            Paint workPaint = new Paint();
            workPaint.setColor(Color.BLACK);
            workPaint.setAntiAlias(false);
            workPaint.setStrokeWidth(2);
            workPaint.setColor(Color.BLACK);
            workPaint.setStrokeWidth(2);



            int plen;
            float pixelstep;

            // Pixels per sample: with show_mnoznik_ts = 0.02 this is 0.02 * 160 * 1.27 / 25.4 =
            // 0.16.
            pixelstep = show_mnoznik_ts * 160F * 1.27F / 25.4F;

            // Samples that fit: at 0.16 px per sample, (240 - 50 - 26.67) / 0.16 gives 1020,
            // capped at exlen.
            plen = (int) ((height - 50 - 240 / 9F) / (pixelstep));
            if (plen > exlen) plen = exlen;

            float wysokoscprint = 384;

            float y[] = new float[12];

            float pcurrent[] = {0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F};
            float pcurrenty[] = {0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F};

            String kanaly_nazwy[] = {"  I", " II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
            String komunikat_powerline = getString(R.string.offpowerline);


            for (int i=0;i<3; i++) {

                // Baselines at the centres of three equal bands of the 384-pixel height: 64, 192
                // and 320.
                y[i] = (i * 2 + 1) * (wysokoscprint / 6);

                if (pcurrenty[i] == 0F) pcurrenty[i] = y[i];
            }

            // Each trace starts at x = 66.666664 in this loop, since i / 6 is 0 for every i below
            // 3.
            for (int i=0;i<3; i++) {
                if (pcurrent[i] == 0F) {
                    pcurrent[i] = 66.666664F;
                    if ((i / 6) == 1 && MTracePCActivity.JPG_orientation == 0) {

                        pcurrent[i] += (float) height / 2F;
                    }
                }
            }

            // Each sample adds three segments of four floats (x0, y0, x1, y1), one per lead, hence
            // 12 floats per sample.
            int pieces = plen * 12;

            float punkty[] = new float[pieces];
			float str_na_ms = show_mnoznik_ts * 160F * 1.27F / 25.4F;


            for (int i=0; i < ((pieces)); i = i + 12) {
                for (int g=0; g<=8; g=g+4) {

                    punkty[i+g] = pcurrent[g/4];
                    punkty[i+g+1] = pcurrenty[g/4];
                    punkty[i+g+2] = pcurrent[g/4] + str_na_ms;
                    // The offset per sample unit is show_mnoznik_am * 160 * 1.27 / 2.54 / 2000; at
                    // multiplier 1 this is 0.04 px, so a value of 1000 lifts the point 40 pixels
                    // above the baseline.
                    punkty[i+g+3] = y[g/4] - (show_mnoznik_am * 160F * 1.27F / 2.54F / 2000F * (int) ecgdata[i/12][z*3+g/4]);

                    // The segment end becomes the next segment's start, so each of the three
                    // polylines stays continuous.
                    pcurrent[g/4] += str_na_ms;
                    pcurrenty[g/4] = y[g/4] - (show_mnoznik_am * 160F * 1.27F / 2.54F / 2000F * (int) ecgdata[i/12][z*3+g/4]);

                }
            }


            workPaint.setTextSize(25);

            for(int i=0; i<3; i++)
                workCanvas.drawText(kanaly_nazwy[z*3 + i], 2, y[i],workPaint);


            // drawLines takes four floats per line, so pieces floats give plen * 3 segments.
            workCanvas.drawLines(punkty, 0, pieces, workPaint);
            // Each image is saved as a PNG under the name EKG plus its index.
            Pair<Uri, OutputStream> workDataPair = FileUtils.getUriOutputStreamPair(getContentResolver(), "EKG" + z, "png");


            OutputStream workOs = workDataPair.second;
            workBit.compress(Bitmap.CompressFormat.PNG, 100, workOs);
            try {
                workOs.flush();
                workOs.close();
            } catch (IOException e) {
                System.out.println("--debug P cant close file");
                e.printStackTrace();
            }


            BitmapFactory.Options workOpts = new BitmapFactory.Options();
            workOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;


            // The pixels are read from the bitmap just saved (PNG is lossless): a content URI's path
            // is no file path to decode from.
            Bitmap bitmaptmp = workBit;
            bitmaptmp.setDensity(0);
            
            // Each bitmap column becomes 48 bytes and 256 columns fill the 12288 data bytes of a
            // frame, so a new header starts once byt reaches 8 + 256 * 48 = 12296, after which byt
            // restarts at 8.
            for (int b = 0; b < height; b++) {

                // start a new frame with its own raster header when the current one is full
                if ((byt % 12296) == 0) {
                    frame++;

                    portableprinter_data[frame*12296+byt % 12296 ] = 29;
                    portableprinter_data[frame*12296+byt % 12296 + 1] = 0x76;
                    portableprinter_data[frame*12296+byt % 12296 + 2] = 0;
                    portableprinter_data[frame*12296+byt % 12296 + 3] = 0;
                    portableprinter_data[frame*12296+byt % 12296 + 4] = (byte) wbyte;
                    portableprinter_data[frame*12296+byt % 12296 + 5] = (byte) (wbyte >> 8);
                    portableprinter_data[frame*12296+byt % 12296 + 6] = 0;
                    portableprinter_data[frame*12296+byt % 12296+ 7] = 1;

                    byt = byt % 12296 + 8;
                }

                // Packs eight rows into a byte: row s goes to bit 7 and row s - 7 to bit 0, from
                // row 383 up to row 0; any pixel other than opaque white (-1) sets its bit.
                for (int s=383; s>0; s = s - 8) {

                    byte val = (byte) (
                            (bitmaptmp.getPixel(b,s) == -1 ? 0 : 1)<<7 |
                                    (bitmaptmp.getPixel(b,s-1) == -1 ? 0 : 1)<<6 |
                                    (bitmaptmp.getPixel(b,s-2) == -1 ? 0 : 1)<<5 |
                                    (bitmaptmp.getPixel(b,s-3) == -1 ? 0 : 1)<<4 |
                                    (bitmaptmp.getPixel(b,s-4) == -1 ? 0 : 1)<<3 |
                                    (bitmaptmp.getPixel(b,s-5) == -1 ? 0 : 1)<<2 |
                                    (bitmaptmp.getPixel(b,s-6) == -1 ? 0 : 1)<<1 |
                                    (bitmaptmp.getPixel(b,s-7) == -1 ? 0 : 1)
                    );

                    // Frames lie back to back, 12296 bytes apart, so frame * 12296 + byt is the
                    // absolute position.
                    portableprinter_data[frame*12296 + byt] = val ;
                    byt++;
                }
            }
        }

        // CR LF follows the last written byte; with four images of 46080 bytes in all, the fourth
        // frame holds 9216 data bytes.
        portableprinter_data[frame*12296+byt] = 0x0D;
        portableprinter_data[frame*12296+byt + 1] = 0x0A;

        String PDF_sendtimescale_array[] = {"2,5", "5", "10", "25", "50", "100"};
        String PDF_sendamplitude_array[] = {"2,5", "5", "10", "20", "40"};
        String filters_dol[] = {"0,05", "0,12", "0,25"};
        String filters_gora[] = {"25", "35", "150"};
        String filters_field[] = {getString(R.string.offpowerline), "50", "60"};


        // The text panel needs the patient and examination rows; both cursors are closed below
        // once the strings are built.
        Cursor patient_cursor = (GlobalState.INSTANCE.getDB(this).fetchPatient(patid));
        startManagingCursor(patient_cursor);

		Cursor examination_cursor = GlobalState.INSTANCE.getDB(this).fetchExamination(exid);
        startManagingCursor(examination_cursor);
         
        // Column 5 holds three digit characters selecting the high-pass, low-pass and powerline
        // labels; for example "101" gives 0,12, 25 and 50.
        int f_dol = examination_cursor.getString(5).charAt(0) - '0';
        int f_gora = examination_cursor.getString(5).charAt(1) - '0';
        int f_field = examination_cursor.getString(5).charAt(2) - '0';
                

        String print_ekgexamination = getString(R.string.print_ekgexam);
        String print_examdatetxt = getString(R.string.date) + " " + examination_cursor.getString(2) + "    " + examination_cursor.getString(3);
        String print_patientline = getString(R.string.add_surname) + patient_cursor.getString(2) + "     " + getString(R.string.add_name) + patient_cursor.getString(1) + "     ID:" + patient_cursor.getString(3) + "     " + getString(R.string.operatorname) + " " + MTracePCActivity.operator;
        String print_ecgtxt = getString(R.string.menu_timescale) + ": " + PDF_sendtimescale_array[MTracePCActivity.PDF_sendtimescale] + " mm/s" + "\n" + getString(R.string.menu_amplitude) + ": " + PDF_sendamplitude_array[MTracePCActivity.PDF_sendamplitude] + " mm/mV" + "\n" + getString(R.string.menu_filters) + ": " + filters_dol[f_dol] + "/" + filters_gora[f_gora];



        String print_patientname = getString(R.string.add_surname) + patient_cursor.getString(2);
        String print_patientname2 = getString(R.string.add_name) + patient_cursor.getString(1);
        String print_examdatetxt2 = getString(R.string.date) + " " + examination_cursor.getString(2) + "   " + examination_cursor.getString(3);

        float PDF_sendtimescale = ViewExaminationActivity.show_mnoznik_ts;
        float PDF_sendamplitude = ViewExaminationActivity.show_mnoznik_am;
        int PDF_sendtimescale_biggiest_str = 0;
        int PDF_sendamplitude_biggiest_str = 0;

        // Finds the label index for the current display multipliers, keeping 0 when none matches;
        // for example show_mnoznik_ts = 0.02 gives index 2 and the label 10 mm/s.
        for(int i=0;i<6;i++) {
            if(ViewExaminationActivity.show_mnozniki_ts[i] == PDF_sendtimescale) PDF_sendtimescale_biggiest_str =i;
        }

        for(int i=0;i<5;i++) {
            if(ViewExaminationActivity.show_mnozniki_am[i] == PDF_sendamplitude) PDF_sendamplitude_biggiest_str =i;
        }


        String print_filterstxt = getString(R.string.menu_filters) + ": " + filters_dol[f_dol] + "/" + filters_gora[f_gora];
        String print_ekgtxt = "ECG: " +  PDF_sendtimescale_array[PDF_sendtimescale_biggiest_str] + " mm/s - " + PDF_sendamplitude_array[PDF_sendamplitude_biggiest_str] + " mm/mV";
        String print_metod = getString(R.string.fullappname) + " v" + "3.18";
        String print_rozszerzenie = print_filterstxt;
        // The powerline value is added only when its digit is above 0, so "101" ends the line with
        // ": 0,12/25/50 Hz".
        if (f_field>0) print_rozszerzenie += "/" + filters_field[f_field] + " Hz"; else print_rozszerzenie += " Hz";


        String print_hrline = "";
        String print_pline = "";
        String print_prline = "";
        String print_qrsline = "";
        String print_qtline = "";
        String print_qtcline = "";
		
		
        // A failed analysis prints only "error", and the other five lines stay empty.
        if (analysisError < 0) {
            print_hrline = "error";

        } else {
            print_hrline = "HR:     " + analysisHR + "/min";
            print_pline = "P:        " + analysisP + " ms";
            print_prline = "PR:     " + analysisPR + " ms";
            print_qrsline = "*QRS: " + analysisQRS + " ms";
            print_qtline = "QT:     " + analysisQT + " ms";
            print_qtcline = "QTc:   " + analysisQTc + " ms";
        }

        // The cursors are closed here, after all header strings have been built from them.
        patient_cursor.close();
        examination_cursor.close();


        // Text panel 512 wide and 384 high, packed below column by column in the same way as the
        // lead images.
        Bitmap namesBit = Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888);
        Canvas namesCanvas = new Canvas(namesBit);
        Rect namesBounds = new Rect(0, 0, namesBit.getWidth(), namesBit.getHeight());

        namesCanvas.drawARGB(255, 255, 255, 255);


        Paint namesPaint = new Paint();
        namesPaint.setColor(Color.BLACK);
        namesPaint.setAntiAlias(false);
        namesPaint.setStrokeWidth(2);

        namesPaint.setTextSize(25);
        namesCanvas.drawText(print_patientname, 0, 25, namesPaint);
        namesCanvas.drawText(print_patientname2, 0, 50, namesPaint);
        namesCanvas.drawText(print_examdatetxt2, 0, 75, namesPaint);

        namesCanvas.drawText(print_hrline, 0, 125, namesPaint);
        namesCanvas.drawText(print_pline, 0, 150, namesPaint);
        namesCanvas.drawText(print_prline, 0, 175, namesPaint);
        namesCanvas.drawText(print_qrsline, 0, 200, namesPaint);
        namesCanvas.drawText(print_qtline, 0, 225, namesPaint);
        namesCanvas.drawText(print_qtcline, 0, 250, namesPaint);

        namesCanvas.drawText(print_rozszerzenie, 0, 300, namesPaint);
        namesCanvas.drawText(print_ekgtxt, 0, 325, namesPaint);

        namesPaint.setTextSize(15);

        namesCanvas.drawText(print_metod, 0, 380, namesPaint);

        // 512 columns of 48 bytes plus the 8-byte header and CR LF: 24576 + 10 = 24586 bytes,
        // filled exactly.
        portableprinter_names = new byte[512/8*384+8+2];
        portableprinter_names[0]=29;
        portableprinter_names[1]=0x76;
        portableprinter_names[2]=0;
        portableprinter_names[3]=0;
        portableprinter_names[4] = (byte) wbyte;
        portableprinter_names[5] = (byte) (wbyte >> 8);
        portableprinter_names[6] = 0;
        // Same header layout as the data frames, but byte 7 is 2 instead of 1.
        portableprinter_names[7] = 2;


        byt=8;
        for (int b = 0; b < 512; b++) {
            for (int s=383; s>0; s = s - 8) {
            	byte val = (byte) (
                    (namesBit.getPixel(b,s) == -1 ? 0 : 1)<<7 | 
                    (namesBit.getPixel(b,s-1) == -1 ? 0 : 1)<<6 | 
                    (namesBit.getPixel(b,s-2) == -1 ? 0 : 1)<<5 | 
                    (namesBit.getPixel(b,s-3) == -1 ? 0 : 1)<<4 | 
                    (namesBit.getPixel(b,s-4) == -1 ? 0 : 1)<<3 | 
                    (namesBit.getPixel(b,s-5) == -1 ? 0 : 1)<<2 | 
                    (namesBit.getPixel(b,s-6) == -1 ? 0 : 1)<<1 | 
                    (namesBit.getPixel(b,s-7) == -1 ? 0 : 1) 
                );

                portableprinter_names[byt] = val ;
                byt++;
            }
        }

        // After the loop byt is 8 + 512 * 48 = 24584, so CR LF take the last two bytes.
        portableprinter_names[byt] = 0x0D;
        portableprinter_names[byt+1] = 0x0A;


        // Only portableprinter_data is written to a file; the names panel stays in its static
        // field. A write failure becomes a RuntimeException carrying the target path.
        Pair<Uri, OutputStream> workDataPair = FileUtils.getUriOutputStreamPair(getContentResolver(), "data", "bin");
        OutputStream workOs = workDataPair.second;
        try {
            System.out.println("--debug2 inBuf " + portableprinter_data.length);
            workOs.write(portableprinter_data);
            workOs.flush();
            workOs.close();

        } catch (IOException e) {
            throw new RuntimeException("Can't save binary file data.bin: " + workDataPair.first.getPath(), e);
        }
    }
    
    //PDF_orientation:
    //0 - landscape
    //1 - portrait

    //PDF_channelsperpage (channels per page x pages):
    //0 - 1x12
    //1 - 3x4
    //2 - 6x2
    //3 - 12x1

    private Uri createPDF(boolean copyAnalysis) {
        // Draws the examination into a PDF through iText and returns the file's Uri: one grid page
        // per group of channels, each with header, traces from the view's current start sample and
        // lead labels, and then an analysis page with representative beats when the analysis
        // succeeded and copyAnalysis is true.
        logg("createPDF", "");
        
        
        String kanaly_nazwy[] = {"  I", " II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
        String PDF_sendtimescale_array[] = {"2,5", "5", "10", "25", "50", "100"};
        String PDF_sendamplitude_array[] = {"2,5", "5", "10", "20", "40"};
        String filters_dol[] = {"0,05", "0,12", "0,25"};
        String filters_gora[] = {"25", "35", "150"};
        String filters_field[] = {getString(R.string.offpowerline), "50", "60"};

        int PDF_orientation = MTracePCActivity.PDF_orientation;
        int PDF_channelsperpage = MTracePCActivity.PDF_channelsperpage;
        // Grid grey level from a percentage: PDF_brightness 40 gives (int)(40 * 0.01 * 255) = 102.
        int matchingOpacityValue = (int) (((float)MTracePCActivity.PDF_brightness) * 0.01 * 255);
        // Time and amplitude scales for the PDF come from the export settings, not from the
        // on-screen multipliers.
        float PDF_timescale = PdfSettings.getPdfTimeScale()[MTracePCActivity.PDF_sendtimescale];
        float PDF_amplitude = PdfSettings.getPdfAmplitude()[MTracePCActivity.PDF_sendamplitude];


        Cursor patientCursor = GlobalState.INSTANCE.getDB(this).fetchPatient(patid);
        Cursor examinationCursor = GlobalState.INSTANCE.getDB(this).fetchExamination(exid);

        // The output Uri and stream are named from the patient and examination rows; the same
        // cursors are read again below for the header text.
        Pair<Uri, OutputStream> resultUriAndStream = FileUtils.getUriOutputStreamPair(getContentResolver(), patientCursor, examinationCursor, "pdf");
        Log.i("VEA","Will return such URI : "+resultUriAndStream.first.toString());



        Document document;
        // Landscape uses the rotated A4 page; the only margin is 30 points at the top.
        if (PDF_orientation == 0) document = new Document(PageSize.A4.rotate(), 0, 0, (float) 30, 0); 
        else document = new Document(PageSize.A4, 0, 0, (float) 30, 0);
        PdfWriter writer=null;

        try {
            writer = PdfWriter.getInstance(document, resultUriAndStream.second);
        } catch (DocumentException e) {
            Log.e("VEA","Issues with writing document",e);
        }
        // open must come before anything is drawn through the writer's direct content.
        document.open();




        // height of document
        float ph = document.getPageSize().getHeight();

        // Maps PDF_channelsperpage to a channel count and page count whose product is always 12;
        // page k then shows the leads from k * channelsperpage onward.
        int channelsperpage = 0, pages =0;

        if (PDF_channelsperpage == 0) {
            channelsperpage = 1; pages = 12;
        } else if (PDF_channelsperpage == 1) {
            channelsperpage = 3; pages = 4;
        } else if (PDF_channelsperpage == 2) {
            channelsperpage = 6; pages = 2;
        } else {
            channelsperpage = 12; pages = 1;
        }

        float paper_width = 0;
        float paper_height = 0;

        // ECG paper: 27 x 18 cm in landscape, 19 x 26 cm in portrait
        if (PDF_orientation == 0) {
            // Sizes in points at 28.3464 per centimetre: 27 cm gives 765.3528 and 18 cm gives
            // 510.2352.
            paper_width = 765.3528F;
            paper_height = 510.2352F;
        } else {
            paper_width = 538.5816F;
            paper_height = 737.0064F;
        }

        // True exactly when the analysis failed (negative analysisError); the layout choices below
        // key on it.
        boolean isEnoughDataForCalculatingHrAverage = analysisError < 0;
        // A rhythm strip of one extra lead is added only on the single landscape 12-lead page and
        // only when MTracePCActivity.additional_lead is not 0; that setting is 1-based.
        boolean additionalLead = channelsperpage == 12 && PDF_orientation == 0 && MTracePCActivity.additional_lead!=0;

        // Every page repeats the header, grid, traces and labels; only the leads drawn change with
        // k.
        for (int k=0; k < pages; k++) {
            PdfContentByte contentByte = writer.getDirectContent();

            // the analysis line is left out of the header when the analysis failed
            float grid_height;
            int rzed;
            // rzed is the grid's top offset in centimetres: 2 without the analysis line and 3 with
            // it, the second case also shortening the grid by 1 cm.
            if (isEnoughDataForCalculatingHrAverage) {
                grid_height = paper_height;
                rzed = 2;
            } else {
                grid_height = paper_height - 28.3464F;
                rzed = 3;
            }

            // titles
            // header = small filled rectangle
            contentByte.setRGBColorStroke(102, 102, 102);
            // Header box from 1 cm to 2 cm below the page top across the paper width, split by a
            // vertical line at half the paper width.
            contentByte.setLineWidth(1);
            contentByte.moveTo(28.3464f, ph - 28.3464f);
            contentByte.lineTo(28.3464f + paper_width, ph - 28.3464f);
            contentByte.lineTo(28.3464f + paper_width, ph - 56.6928f);
            contentByte.lineTo(28.3464f, ph - 56.6928f);
            contentByte.lineTo(28.3464f, ph - 28.3464f);
            contentByte.moveTo(0.5f * paper_width, ph - 28.3464f);
            contentByte.lineTo(0.5f * paper_width, ph - 56.6928f);
            contentByte.stroke();

            // A second header row between 2 cm and 3 cm is outlined only when the analysis line
            // will be printed.
            if (!isEnoughDataForCalculatingHrAverage) {
                contentByte.setLineWidth(1);
                contentByte.moveTo(28.3464f, ph - 56.6928f);
                contentByte.lineTo(28.3464f, ph - 85.0392F);
                contentByte.lineTo(28.3464f + paper_width, ph - 85.0392f);
                contentByte.lineTo(28.3464f + paper_width, ph - 56.6928f);
                contentByte.stroke();
            }
            // Fine 1 mm grid with 0.1 pt lines; each lineTo draws one grid line and the following
            // moveTo jumps to the start of the next, so the grid is a single path stroked once.
            contentByte.setRGBColorStroke(matchingOpacityValue,matchingOpacityValue,matchingOpacityValue);
            contentByte.setLineWidth(0.1F);
            contentByte.moveTo(28.3464f, ph - rzed * 28.3464f);

            // Vertical lines every 2.83464 pt; in landscape paper_width * 10 / 28.3464 is about
            // 270 lines.
            for(int i=0; i<(paper_width * 10F / 28.3464F); i++) {
                contentByte.lineTo(28.3464F + i * 28.3464F / 10F, (ph - rzed * 28.3464F) - paper_height + (rzed - 2) * 28.3464F);
                contentByte.moveTo(28.3464F + i * 28.3464F / 10F + (28.3464F / 10F), (ph - rzed * 28.3464F));
            }

            contentByte.moveTo(28.3464F, (ph - rzed * 28.3464F));

            // Horizontal lines every 1 mm; with the analysis line in landscape, grid_height
            // 481.8888 gives about 170 lines.
            for(int i=0; i<=(grid_height * 10F / 28.3464F)-(rzed - 2); i++) {
                contentByte.lineTo(28.3464F + paper_width, (ph - (rzed * 28.3464F) + (-i) * 28.3464F / 10F));
                contentByte.moveTo(28.3464F, (ph - (rzed * 28.3464F) + (-i) * 28.3464F / 10F) - 28.3464F / 10F);
            }
            // In landscape one more line closes the grid half a centimetre below the last
            // whole-centimetre line.
            if (PDF_orientation == 0) contentByte.lineTo(28.3464F + paper_width, (ph - rzed * 28.3464F) - 14.1732F - (int) (grid_height / 28.3464F - (rzed - 2)) * 28.3464F);

            contentByte.stroke();


            contentByte.setRGBColorStroke(matchingOpacityValue,matchingOpacityValue,matchingOpacityValue);
            contentByte.setLineWidth(0.4F);
            contentByte.moveTo(28.3464F, (ph - rzed * 28.3464F));
            // Coarse 5 mm grid with 0.4 pt lines, built the same way as the fine one.
            for(int i=0; i<=(paper_width * 2F / 28.3464F); i++) {
                contentByte.lineTo(28.3464F + i * 28.3464F / 2F, (ph - (rzed * 28.3464F)) - paper_height + ((rzed - 2) * 28.3464F));
                contentByte.moveTo(28.3464F + i * 28.3464F / 2F + 28.3464F / 2F, (ph - (rzed * 28.3464F)));
            }

            contentByte.moveTo(28.3464F, (ph - (rzed * 28.3464F))); 

            for(int i=0; i<=(grid_height * 2F / 28.3464F); i++) {
                contentByte.lineTo(28.3464F + paper_width, (ph - (rzed * 28.3464F) + (-i) * 28.3464F / 2F));
                contentByte.moveTo(28.3464F, (ph - (rzed * 28.3464F) + (-i) * 28.3464F / 2F) - 28.3464F / 2F);
            }
            
            contentByte.stroke();
            
            contentByte.beginText();
            BaseFont bf = getBaseFont();


            // Filter digits come from column 5 on each page, decoded as in createJPGs.
            int f_dol = examinationCursor.getString(5).charAt(0) - '0';
            int f_gora = examinationCursor.getString(5).charAt(1) - '0';
            int f_field = examinationCursor.getString(5).charAt(2) - '0';

            String print_ekgexamination = getString(R.string.print_ekgexam);

            String print_examdatetxt = getString(R.string.date) + " " + examinationCursor.getString(2) + "    " + examinationCursor.getString(3);
            String print_patientline = getString(R.string.add_surname) + patientCursor.getString(2) + "     " + getString(R.string.add_name) + patientCursor.getString(1) + "     ID:" + patientCursor.getString(3);
            String print_patientline2 = getString(R.string.operatorname) + " " + MTracePCActivity.operator;

            String print_ecgtxt = getString(R.string.menu_timescale) + ": " + PDF_sendtimescale_array[MTracePCActivity.PDF_sendtimescale] + " mm/s          " + getString(R.string.menu_amplitude) + ": " + PDF_sendamplitude_array[MTracePCActivity.PDF_sendamplitude] + " mm/mV          " + getString(R.string.menu_filters) + ": " + filters_dol[f_dol] + "/" + filters_gora[f_gora];
            String print_ekgtxt;

            // Footer text: the powerline frequency appears only when its digit is above 0, and the
            // application version follows.
            if (f_field>0) print_ekgtxt = print_ecgtxt + "/" + filters_field[f_field] + " Hz          " + getString(R.string.fullappname) + " v" + "3.18";
            else print_ekgtxt = print_ecgtxt + " Hz          " + getString(R.string.fullappname) + " v" + "3.18";

            String print_hrline;

            if (analysisError < 0) {
                print_hrline = "" + getString(R.string.analysisError);
            } else {
                print_hrline = "HR: " + analysisHR + "/min";
                print_hrline += "   P: " + analysisP + "ms";
                print_hrline += "   PR: " + analysisPR + "ms";
                print_hrline += "   *QRS: " + analysisQRS + "ms";
                print_hrline += "   QT: " + analysisQT + "ms";
                print_hrline += "   QTc: " + analysisQTc + "ms";
            }



            // Title at 14 pt, 18.9 pt below the header's top line, left of the centre divider.
            contentByte.moveText(35.433F, ph - 28.3464f - 18.8976F);
            contentByte.setFontAndSize(bf, 14);
            contentByte.showText(print_ekgexamination);
            contentByte.endText();


            // The measurement line fills the second header row only when the analysis succeeded.
            if (!isEnoughDataForCalculatingHrAverage) {
                contentByte.beginText();
                contentByte.moveText(35.433F, ph - 56.6928F - 18.8976F);
                contentByte.setFontAndSize(bf, 14);
                contentByte.showText(print_hrline);
                contentByte.endText();
            }
            contentByte.beginText();
            // Date and time sit just left of the divider; the patient and operator lines start 20
            // pt right of it.
            contentByte.moveText(0.5f * paper_width - 125, ph - 28.3464f - 18.8976F);
            contentByte.setFontAndSize(bf, 10.5f);
            contentByte.showText(print_examdatetxt);
            contentByte.endText();

            contentByte.beginText();
            contentByte.moveText(0.5f * paper_width + 20, ph - 28.3464f - 9.4488F - 2.83464f);
            contentByte.setFontAndSize(bf, 10.5f);
            contentByte.showText(print_patientline);
            contentByte.endText();

            contentByte.beginText();
            contentByte.moveText(0.5f * paper_width + 20, ph - 28.3464f - 28.3464f + 3.5433F);
            contentByte.setFontAndSize(bf, 10.5f);
            contentByte.showText(print_patientline2);
            contentByte.endText();

            contentByte.beginText();
            // The footer sits 13 pt below the bottom of the paper area, which itself starts 2 cm
            // below the page top.
            contentByte.moveText(28.3464f, ph - 56.6928F - paper_height - 13F);
            contentByte.setFontAndSize(bf, 10.5f);
            contentByte.showText(print_ekgtxt);
            contentByte.endText();

            contentByte.stroke();
            
            contentByte.setRGBColorStroke(0,0,0);

            // x and by hold each trace's current pen position, y holds its baseline.
            float x[] = {0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F};
            float by[] = {0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F};
            float y[] = new float[12];
            // Points per sample are PDF_timescale * 28.3464 / 10, so a timescale of 0.5 gives
            // 1.41732 pt.
            float str_na_ms = PDF_timescale * 28.3464F / 10F;

            int plen = 0, plenadd = 0;

            
            // The 12-lead landscape page draws two columns, so plen covers about half the width
            // while plenadd, for the rhythm strip, covers all of it. With a timescale of 0.5 in
            // landscape plen is 252 and plenadd 522; other layouts use the full-width formula,
            // giving 522 there too.
            if (channelsperpage == 12 && PDF_orientation == 0) {
                plen = (int) (((paper_width-50)*5) / (PDF_timescale*28.3464F));
                plenadd = (int) (((paper_width-25)*10f) / (PDF_timescale*28.3464F));

            } else plen = (int) (((paper_width-25)*10f) / (PDF_timescale*28.3464F));

            // The PDF starts at PrintExaminationImage's static startpoint, the view's first
            // sample, and both lengths are cut so no index passes exlen.
            int startpoint = PrintExaminationImage.startpoint;
            if((startpoint + plen) > exlen) plen = exlen - startpoint;
            if((startpoint + plenadd) > exlen) plenadd = exlen - startpoint;

            for (int i=0;i<channelsperpage; i++) {

                if (channelsperpage == 12  && PDF_orientation == 0) {
                    // With the analysis line, baselines split the paper height into 2n + 1 bands
                    // below 3 cm and put trace i on band 2i + 1; the 12-lead landscape page uses
                    // 13 bands for six rows, and leads 6 to 11 reuse rows 0 to 5.
                    y[i] = ph - ((((i % 6) * 2 + 1) * (paper_height / 13.0F)) + 85.0392F);
                } else {
                    y[i] = ph - (((i * 2 + 1) * (paper_height / (channelsperpage * 2 + 1))) + 85.0392F);
                }

                // Without the analysis line the bands start 2 cm down and there are 2n of them, or
                // 12 on the 12-lead landscape page.
                if (isEnoughDataForCalculatingHrAverage) {
                    if (channelsperpage == 12 && PDF_orientation == 0) {
                        y[i] = ph - ((((i % 6) * 2 + 1) * (paper_height / 12F)) + 56.6928F);
                    } else {
                        y[i] = ph - (((i * 2 + 1) * (paper_height / (channelsperpage * 2))) + 56.6928F);
                    }
                }
                // With the rhythm strip the six rows are squeezed into 14 or 15 bands, leaving
                // band 13 for the extra lead.
                if (additionalLead) {
                    if (isEnoughDataForCalculatingHrAverage) {
                        y[i] = ph - ((((i % 6) * 2 + 1) * (paper_height / 14F)) + 56.6928F);
                    } else {
                        y[i] = ph - ((((i % 6) * 2 + 1) * (paper_height / 15F)) + 85.0392F);
                    }
                }

                // Each trace's pen starts on its baseline.
                if (by[i] == 0F) by[i] = y[i];
            }

            // The rhythm strip's baseline lies on band 13 of the same 14 or 15 bands.
            float additional_y = ph - (isEnoughDataForCalculatingHrAverage ? paper_height / 14F * 13F + 56.6928F : paper_height / 15F * 13F + 85.0392F);

            for (int i=0;i<channelsperpage; i++) {
                if (x[i] == 0F) {
                    // Traces start 25 pt right of the paper's left edge; on landscape pages
                    // channel indexes 6 to 11 start half a paper width further right.
                    x[i] = 53.346397f;
                    if ((i / 6) == 1 && PDF_orientation == 0) x[i] = paper_width / 2F + 53.346397f;
                }
            }
            contentByte.setLineWidth(1F);

            for (int byt = 0; byt < channelsperpage; byt++) {

                for(int i=0;i<plen;i++) {

                    
                    contentByte.moveTo(x[byt], by[byt]);
                    // A sample value v puts the point v * 28.3464 * PDF_amplitude / 20000 pt above
                    // the baseline; each segment runs from the previous point to this one.
                    contentByte.lineTo(x[byt] + str_na_ms, y[byt] + ecgdata[startpoint + i][k*channelsperpage+byt] * 28.3464F * PDF_amplitude / 20000F);
                    x[byt] += str_na_ms;
                    by[byt] = y[byt] + ecgdata[startpoint + i][k*channelsperpage+byt] * 28.3464F * PDF_amplitude / 20000F;

                }
            }

            // The rhythm strip draws lead additional_lead - 1 over plenadd samples across the full
            // width.
            if (additionalLead) {
                float byadd_y = additional_y;
                float byadd = 53.346397f;
                for(int i=0;i<plenadd;i++) {
                    contentByte.moveTo(byadd, byadd_y);
                    byadd += str_na_ms;
                    contentByte.lineTo(byadd, ecgdata[startpoint + i][MTracePCActivity.additional_lead-1] * 28.3464F * PDF_amplitude / 20000F + additional_y);

                    byadd_y = ecgdata[startpoint + i][MTracePCActivity.additional_lead-1] * 28.3464F * PDF_amplitude / 20000F + additional_y;
                }
            }

            contentByte.stroke();

            // On the 12-lead landscape page labels 0 to 5 go in the left column and 6 to 11 at
            // half the paper width.
            if (channelsperpage == 12  && PDF_orientation == 0) {
                for (int byt = 0; byt < 6; byt++) {
                    contentByte.beginText();
                    contentByte.moveText(30.3464F, y[byt]);
                    contentByte.setFontAndSize(bf, 16);
                    contentByte.showText(kanaly_nazwy[k*channelsperpage+byt]);
                    contentByte.endText();
                }
                for (int byt = 6; byt < 12; byt++) {
                    contentByte.beginText();
                    contentByte.moveText(30.3464F + paper_width / 2F, y[byt]);
                    contentByte.setFontAndSize(bf, 16);
                    contentByte.showText(kanaly_nazwy[k*channelsperpage+byt]);
                    contentByte.endText();
                }


            } else {
                for (int byt = 0; byt < channelsperpage; byt++) {
                    contentByte.beginText();
                    contentByte.moveText(30.3464F, y[byt]);
                    contentByte.setFontAndSize(bf, 16);
                    contentByte.showText(kanaly_nazwy[k*channelsperpage+byt]);
                    contentByte.endText();
                }
            }

            if (additionalLead) {
                contentByte.beginText();
                contentByte.moveText(30.3464F, additional_y);
                contentByte.setFontAndSize(bf, 16);
                contentByte.showText(kanaly_nazwy[MTracePCActivity.additional_lead-1]);
                contentByte.endText();
            }
            // Each grid page ends here, so the next iteration draws on a fresh page.
            document.newPage();
        }

        //analysis 
        
        if (!isEnoughDataForCalculatingHrAverage && copyAnalysis) {
            // The analysis page is added only when the analysis succeeded and the caller asks for
            // it; positions below are in centimetres measured from the page top.
            document.newPage();

            PdfContentByte contentByte = writer.getDirectContent();
            BaseFont bf = getBaseFont();
            
            contentByte.setRGBColorStroke(102,102,102);
            // paper_center splits the page; kolumna2, 1 cm right of it, is the left edge of the 8
            // by 11 cm beat grid.
            float paper_center = paper_width / 2F;
            float height_line = ph - 56.6928F;
            float height_line2 = ph - 170.0784F;
            float kolumna2 = paper_center + 28.3464F;
    
    
            contentByte.beginText();
            contentByte.moveText(paper_center - 2F * 28.3464F, ph - 28.3464F);
            contentByte.setFontAndSize(bf, 16);
            contentByte.showText(getString(R.string.analysis_result));
            contentByte.endText();
    
            //patient
    
            contentByte.setLineWidth(0.5F);
            // Patient box 7 cm wide and 3 cm high, starting 2 cm from the top.
            contentByte.moveTo(28.3464F, height_line);
            contentByte.lineTo(8*28.3464F, height_line);
            contentByte.lineTo(8*28.3464F, height_line-3*28.3464F);
            contentByte.lineTo(28.3464F, height_line-3*28.3464F);
            contentByte.lineTo(28.3464F, height_line);
    
            
            contentByte.stroke();
    
            //examination
    
            contentByte.setLineWidth(0.5F);
            // Examination box 7 cm wide and 6 cm high, starting 6 cm from the top.
            contentByte.moveTo(28.3464F, height_line2);
            contentByte.lineTo(8*28.3464F, height_line2);
            contentByte.lineTo(8*28.3464F, height_line2-6*28.3464F);
            contentByte.lineTo(28.3464F, height_line2-6*28.3464F);
            contentByte.lineTo(28.3464F, height_line2);
            contentByte.stroke();
    
            //ekg paper
    
            contentByte.setLineWidth(0.5F);
            // Box around the beat grid, 8 cm wide and 11 cm high.
            contentByte.moveTo(kolumna2, height_line);
            contentByte.lineTo(kolumna2+8*28.3464F, height_line);
            contentByte.lineTo(kolumna2+8*28.3464F, height_line-11*28.3464F);
            contentByte.lineTo(kolumna2, height_line-11*28.3464F);
            contentByte.lineTo(kolumna2, height_line);
            contentByte.stroke();
            

            //siatka
            contentByte.setRGBColorStroke(matchingOpacityValue,matchingOpacityValue,matchingOpacityValue);
            // Beat grid: 80 vertical and 110 horizontal lines at 1 mm, then 16 and 22 at 5 mm,
            // matching the 8 by 11 cm box.
            contentByte.setLineWidth(0.1F);
            contentByte.moveTo(kolumna2, height_line);

            for(int i=0; i<(80); i++) {
                contentByte.lineTo(i * 28.3464F / 10F + kolumna2, height_line - (11 * 28.3464F));
                contentByte.moveTo(i * 28.3464F / 10F + kolumna2 + 2.83464F, (height_line));
            }
            contentByte.moveTo(kolumna2, height_line);

            for(int i=0; i<(110); i++) {
                contentByte.lineTo(kolumna2 + 8*28.3464F, (height_line - i * 2.83464F));
                contentByte.moveTo(kolumna2, (height_line - i * 2.83464F) - 2.83464F);
            }
            contentByte.stroke();

            //siatka 2

            contentByte.setRGBColorStroke(matchingOpacityValue,matchingOpacityValue,matchingOpacityValue);
            contentByte.setLineWidth(0.4F);
            contentByte.moveTo(kolumna2, height_line);
            for(int i=0; i<(16); i++) {
                contentByte.lineTo(i * 28.3464F / 2F + kolumna2, (height_line - (11 * 28.3464F) ));
                contentByte.moveTo(i * 28.3464F / 2F + kolumna2 + 14.1732F, (height_line));
            }

            contentByte.moveTo(kolumna2, height_line);

            for(int i=0; i<(22); i++) {
                contentByte.lineTo(kolumna2 + 8*28.3464F, (height_line - i * 14.1732F));
                contentByte.moveTo(kolumna2, (height_line - i * 14.1732F) - 14.1732F);
            }
            contentByte.stroke();

            contentByte.stroke();

            contentByte.setRGBColorStroke(0,0,0);

            float x[] = {0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F};
            float by[] = {0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F,0F};
            float y[] = new float[12];
            float str_na_ms = PDF_timescale * 28.3464F / 10F;

            // Leads sit in rows of six: row r's baseline is height_line - (r + 1) * 51.9684 +
            // 28.3464, so row 0 is 23.62 pt below the box top.
            for (int i=0;i<12; i++) {

                y[i] = height_line - ((i % 6) + 1) * 2 * 25.9842F + 28.3464F;
                if (by[i] == 0F) by[i] = y[i];
            }

            // Leads 0 to 5 start 25 pt into the box, leads 6 to 11 another 4 cm (113.3856 pt) to
            // the right.
            for (int i=0;i<12; i++) {
                if (x[i] == 0F) {
                    x[i] = 25F + kolumna2;
                    if ((i / 6) == 1) x[i] = x[i] + 113.3856F;
                }
            }

            String kanal = "-";

            for(int i=0; i<analysisList.size(); i++) {
                contentByte.setLineWidth(1F);
                contentByte.setRGBColorStroke(0,0,0);

                // leadID selects row, column and label; a lead outside 0 to 11 sets byt to -1.
                int byt = analysisList.get(i).leadID;

                switch (analysisList.get(i).leadID) {
                    case 0: kanal="I";break;
                    case 1: kanal="II";break;
                    case 2: kanal="III";break;
                    case 3: kanal="aVR";break;
                    case 4: kanal="aVL";break;
                    case 5: kanal="aVF";break;
                    case 6: kanal="V1";break;
                    case 7: kanal="V2";break;
                    case 8: kanal="V3";break;
                    case 9: kanal="V4";break;
                    case 10: kanal="V5";break;
                    case 11: kanal="V6";break;
                    default: byt=-1;
                }
        
                int begin = analysisList.get(i).begin;
                int end = analysisList.get(i).end;
    
                contentByte.beginText();
                // The label goes 20 pt left of the beat's start, on its baseline.
                contentByte.moveText(x[byt] - 20F, y[byt]);
                contentByte.setFontAndSize(bf, 10);
                contentByte.showText(kanal);
                contentByte.endText();
                
                // Draws samples begin to end, inclusive, of that lead with the page's time and
                // amplitude scales.
                for(int j=begin;j<=end;j++) {
                    contentByte.moveTo(x[byt], by[byt]);
                    contentByte.lineTo(x[byt] + str_na_ms, y[byt] + ecgdata[j][byt] * 28.3464F * PDF_amplitude / 20000F);
                    x[byt] += str_na_ms;
                    by[byt] = y[byt] + ecgdata[j][byt] * 28.3464F * PDF_amplitude / 20000F;
                }
                contentByte.stroke();
    
                //P, QRS, T
                contentByte.setLineWidth(0.4F);
                contentByte.setRGBColorStroke(0,0,0);

                // x returns to the beat's start so the marker ticks below line up with the samples
                // just drawn.
                x[byt] = 25F + kolumna2;
                if (byt>=6) x[byt] = x[byt] + 113.3856F;
    
                for(int j=begin;j<=end;j++) {
                    // A tick 0.5 cm tall, centred on the baseline, marks a sample equal to Pon,
                    // Poff, QRSon, Ton or Toff.
                    if ((j == analysisList.get(i).Pon) || (j == analysisList.get(i).Poff) || (j == analysisList.get(i).QRSon) || (j == analysisList.get(i).Ton) || (j == analysisList.get(i).Toff)) {
                        contentByte.moveTo(x[byt], y[byt]-0.25F*28.3464F);
                        contentByte.lineTo(x[byt], y[byt]+0.25F*28.3464F);
                    }
                    x[byt] += str_na_ms;
    
                }
                contentByte.stroke();
            }

            contentByte.stroke();
    
            // Fresh cursors for the text; startManagingCursor hands their lifecycle to the
            // activity.
            Cursor patient_cursor2 = (GlobalState.INSTANCE.getDB(this).fetchPatient(patid));
            startManagingCursor(patient_cursor2);
    
            Cursor examination_cursor2 = GlobalState.INSTANCE.getDB(this).fetchExamination(exid);
            startManagingCursor(examination_cursor2);
    
    
            String print_patientdataline = "  " + getString(R.string.analysis_patientdata);
            String print_patientname = getString(R.string.add_name) + " " + patient_cursor2.getString(1);
            String print_patientsurname = getString(R.string.add_surname) + " " + patient_cursor2.getString(2);
            String print_patientinsurance = getString(R.string.analysis_insurance) + " " + patient_cursor2.getString(5);
    
    
            String print_patientage = getString(R.string.age);
    
            // Age is printed only for a valid dd.mm.yyyy birth date in column 15 and a
            // non-negative result; otherwise only the label appears.
            boolean correctInputDateFormat = validateDate(patient_cursor2.getString(15));
            if (correctInputDateFormat) {

                String[] parts = patient_cursor2.getString(15).split("\\.");

                if (getAge(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0])) >= 0) {
                    print_patientage = getString(R.string.age) + " " + getAge(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
                }
            }
           
            String print_patientborndate = getString(R.string.analysis_borndate) + " " + patient_cursor2.getString(15);
    
            String print_examinationline = "  " + getString(R.string.analysis_examination);
            String print_examinationdate = getString(R.string.date) + " " + examination_cursor2.getString(2) + "    " + examination_cursor2.getString(3);
            String print_examinationlen = getString(R.string.lenght) + " 10s";
            String print_examinationhr = "HR: " + analysisHR + "/min";
            print_examinationhr += "   P: " + analysisP + "ms";
            print_examinationhr += "   PR: " + analysisPR + "ms";
            print_examinationhr += "   *QRS: " + analysisQRS + "ms";
            print_examinationhr += "   QT: " + analysisQT + "ms";
            print_examinationhr += "   QTc: " + analysisQTc + "ms";
            
            
            // Patient lines are 12 pt apart below the first box top; examination lines follow
            // below the second box top.
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line - 15F);
            contentByte.setFontAndSize(bf, 12);
            contentByte.showText(print_patientdataline);
            contentByte.endText();
    
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line - 30F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(print_patientname);
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line - 42F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(print_patientsurname);
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line - 54F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(print_patientinsurance);
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line - 66F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(print_patientage);
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line - 78F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(print_patientborndate);
            contentByte.endText();
    
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 15F);
            contentByte.setFontAndSize(bf, 12);
            contentByte.showText(print_examinationline);
            contentByte.endText();
    
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 30F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(print_examinationdate);
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 42F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(print_examinationlen);
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 60F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText("HR: " + analysisHR + "/min");
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 75F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText("P: " + analysisP + "ms" + "   PR:" + analysisPR + "ms");
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 90F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText("*QRS: " + analysisQRS + "ms");
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 105F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText("QT: " + analysisQT + "ms" + "   QTc: " + analysisQTc + "ms");
            contentByte.endText();
    
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 130F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(getString(R.string.analysis_axis) + " P: " + analysisPangle+"°");
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 145F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(getString(R.string.analysis_axis) + " QRS: " + analysisQRSangle+"°");
            contentByte.endText();
            contentByte.beginText();
            contentByte.moveText(28.3464f + 10F, height_line2 - 160F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(getString(R.string.analysis_axis) + " T: "+ analysisTangle+"°");
            contentByte.endText();
    
    
            contentByte.beginText();
            // Application name and version near the bottom right of the paper.
            contentByte.moveText(paper_width - 150F, 28.3464F);
            contentByte.setFontAndSize(bf, 10);
            contentByte.showText(getString(R.string.fullappname) + " v3.18");
            contentByte.endText();
        }

        // close finishes the PDF and writes it to the stream before the Uri is returned.
        document.close();
        Log.i("VEA","uri of written file"+resultUriAndStream.first);
        return resultUriAndStream.first;
    }


    /**
     * Loads the built-in Times-Roman font with the Cp1250 encoding, not embedded; a failure is
     * logged and null is returned.
     */
    private BaseFont getBaseFont() {
        BaseFont result = null;
        try {
            result = BaseFont.createFont("Times-Roman", "Cp1250", false);
        } catch (DocumentException | IOException e) {
            Log.e(TAG, "Error while selecting font", e);
        }
        return result;
    }

    private void createSilverM() {
    }

    /**
     * Builds an SCP-ECG byte image in memory from sections 0, 1, 3 and 6: a 6-byte file header,
     * then the sections in that order, with section 0's pointer table filled here from the lengths
     * stored in the other sections.
     */
    private byte[] getSCP(){
		byte[] s3 = createSection3();
		byte[] s6 = createSection6();
		byte[] s1 = createSection1();
		byte[] s0 = createSection0();
        System.out.println("--debug SCP sekcje len: 0:"+s0.length+" 1:"+ s1.length+" 3:"+ s3.length + " 6:"+s6.length);
		// Section offsets count from 1, so section 0, right after the 6-byte file header, starts
		// at 7; pos 16 is where the pointer table begins inside section 0.
		int size=7, pos=16;
		// section pointers in section 0: id, length and offset of each section
		for(int i=0;i<12;i++){
			// Each pointer takes 10 bytes: section id (2), length (4) and offset (4), low byte
			// first; twelve pointers fill bytes 16 to 135, the end of the 136-byte section.
			s0[pos++]=(byte)(i&0xFF);
			s0[pos++]=0;
			if(i==0){
				s0[pos++]=s0[4];
				s0[pos++]=s0[5];
				s0[pos++]=s0[6];
				s0[pos++]=s0[7];
				s0[pos++]=(byte)(size&0xFF);
				s0[pos++]=(byte)((size>>8)&0xFF);
				s0[pos++]=(byte)((size>>16)&0xFF);
				s0[pos++]=(byte)((size>>24)&0xFF);
				// The running offset grows by the length stored in the section's own header bytes
				// 4 to 7.
				size+=ExaminationByteUtils.toInt(s0[4], s0[5], s0[6], s0[7]);
			}
			else if(i==1){
				s0[pos++]=s1[4];
				s0[pos++]=s1[5];
				s0[pos++]=s1[6];
				s0[pos++]=s1[7];
				s0[pos++]=(byte)(size&0xFF);
				s0[pos++]=(byte)((size>>8)&0xFF);
				s0[pos++]=(byte)((size>>16)&0xFF);
				s0[pos++]=(byte)((size>>24)&0xFF);
				size+=ExaminationByteUtils.toInt(s1[4], s1[5], s1[6], s1[7]);
			}
			else if(i==3){
				s0[pos++]=s3[4];
				s0[pos++]=s3[5];
				s0[pos++]=s3[6];
				s0[pos++]=s3[7];
				s0[pos++]=(byte)(size&0xFF);
				s0[pos++]=(byte)((size>>8)&0xFF);
				s0[pos++]=(byte)((size>>16)&0xFF);
				s0[pos++]=(byte)((size>>24)&0xFF);
				size+=ExaminationByteUtils.toInt(s3[4], s3[5], s3[6], s3[7]);
			}
			else if(i==6){
				s0[pos++]=s6[4];
				s0[pos++]=s6[5];
				s0[pos++]=s6[6];
				s0[pos++]=s6[7];
				s0[pos++]=(byte)(size&0xFF);
				s0[pos++]=(byte)((size>>8)&0xFF);
				s0[pos++]=(byte)((size>>16)&0xFF);
				s0[pos++]=(byte)((size>>24)&0xFF);
				size+=ExaminationByteUtils.toInt(s6[4], s6[5], s6[6], s6[7]);
			}
			else{
					// Sections not produced here get zero length and zero offset.
					s0[pos++]=0;
					s0[pos++]=0;
					s0[pos++]=0;
					s0[pos++]=0;
					s0[pos++]=0;
					s0[pos++]=0;
					s0[pos++]=0;
					s0[pos++]=0;
			}
			
		}
		// Section 0's CRC is computed only after its pointer table is complete, because the CRC
		// covers the table.
		int x = CRCCITT(s0);
		s0[1] = (byte)((x>>8)&0xFF);
		s0[0] = (byte)(x&0xFF);
		// size is now 7 plus all section lengths, and one less gives the file length: with exlen
		// 5000 and a section 1 of length L it is 6 + 136 + L + 90 + 80038.
		size--;
		System.out.println("--debug filesize: "+size);
		byte[] scpdata = new byte[size];	
		scpdata[0]=(byte)0x00;
		scpdata[1]=(byte)0x00;
		scpdata[2]=(byte)(size&0xFF);
		scpdata[3]=(byte)((size>>8)&0xFF);
		scpdata[4]=(byte)((size>>16)&0xFF);
		scpdata[5]=(byte)((size>>24)&0xFF);
		int buf=6;
		for(int i=0;i<s0.length;i++)scpdata[buf++]=s0[i];
		for(int i=0;i<s1.length;i++)scpdata[buf++]=s1[i];
		for(int i=0;i<s3.length;i++)scpdata[buf++]=s3[i];
		for(int i=0;i<s6.length;i++)scpdata[buf++]=s6[i];
		// The file CRC over everything after the first two bytes goes into bytes 0 and 1, once the
		// length in bytes 2 to 5 is in place.
		x = CRCCITT(scpdata);
		scpdata[1] = (byte)((x>>8)&0xFF);
		scpdata[0] = (byte)(x&0xFF);
		
		return scpdata;
    }
    
    /**
     * Writes getSCP's bytes to a file named from the patient and examination rows and returns its
     * Uri; a write failure is logged and the Uri is still returned.
     */
    private Uri createSCP() {
		
		
		byte[] scpdata = getSCP();

        Cursor patient_cursor = GlobalState.INSTANCE.getDB(this).fetchPatient(patid);
        Cursor examination_cursor = GlobalState.INSTANCE.getDB(this).fetchExamination(exid);

        Pair<Uri, OutputStream> dataInputStream = FileUtils.getUriOutputStreamPair(getContentResolver(), patient_cursor, examination_cursor, "scp");
        OutputStream inBuf = dataInputStream.second;
        Uri resultUri = dataInputStream.first;

		try {
			System.out.println("--debug2 inBuf "+scpdata.length);
			inBuf.write(scpdata);
			inBuf.flush();
			inBuf.close();

        } catch (IOException e) {
			Log.e(TAG, "Can't save scp file, please revisit permissions.",e);
        }
		return resultUri;

	}
	
	// CRC-CCITT (0x1021, initial 0xFFFF) over the section without its first two bytes
	private short CRCCITT(byte[] section) {
	    // Takes each byte most significant bit first: when the register's bit 15 differs from the
	    // input bit, the shifted register is XORed with the polynomial. Bits pushed above bit 15
	    // never feed back, so the final mask yields the CRC, which callers store low byte first in
	    // bytes 0 and 1.
	    int wCRCin = 0xFFFF;
	    int wCPoly = 0x1021;
	    
	    // Bytes 0 and 1 are left out because they receive the CRC itself.
	    byte[] data = new byte[section.length-2];
	    byte[] wChar = new byte[1];
	    for(int i=2;i<section.length;i++) data[i-2] = section[i];
	    for (int j=0;j<data.length;j++) {
	    	 wChar[0]=data[j];
	    	 for (int i=0; i<8; i++){
	    		 boolean bit = ((wChar[0] >> (7-i)) & 0x01) == 1;
	    		 boolean c15 = ((wCRCin >> 15) & 0x01) == 1;
	    		 wCRCin <<=1;
	    		 if (c15 ^ bit) wCRCin^= wCPoly;
	    	 }
	     }
	    return (short) (wCRCin & 0xFFFF);
	}
	
	/**
	 * Builds the 90-byte section 3: the common 16-byte section header, the lead count 8 and a
	 * further byte 4, then one 9-byte entry per lead.
	 */
	byte[] createSection3(){
		byte[] s = new byte[90];
		int pos = 0;
		
		s[pos++]=0;
		s[pos++]=0;
		// Bytes 2 and 3 hold the section id 3 and bytes 4 to 7 the length 90, low byte first;
		// bytes 0 and 1 are left for the CRC.
		s[pos++]=3;
		s[pos++]=0;
		s[pos++]=90;
		s[pos++]=0;
		s[pos++]=0;
		s[pos++]=0;
		
		s[pos++]=13;
		s[pos++]=13;
		for(int i=10;i<16;i++) {
			s[pos++]=0;
		}
		s[pos++]=8;
		s[pos++]=4;
		// 8 leads, 9 bytes each: start sample, end sample, lead id
		for(int i=0;i<72;i+=9){
			// Each lead spans sample 1 to exlen, each stored in 4 bytes low byte first, and the
			// lead ids run from 1 to 8.
			s[pos++]=1;
			s[pos++]=0;
			s[pos++]=0;
			s[pos++]=0;
			s[pos++]=(byte)(exlen%256);
			s[pos++]=(byte)(((exlen>>8)%256));
			s[pos++]=(byte)(((exlen>>16)%256));
			s[pos++]=(byte)(((exlen>>24)%256));
			s[pos++]=(byte)(((i/9)+1));
			
		}
		int x = CRCCITT(s);
		s[1] = (byte)((x>>8)&0xFF);
		s[0] = (byte)(x&0xFF);
		return s;
		
	}
	
	/**
	 * Builds section 6 holding the samples of eight leads as 16-bit little-endian values, after
	 * the 16-byte header, six further bytes and a table of per-lead byte lengths.
	 */
	byte[] createSection6(){
		int wordlen=2;
		// Length: 16 header bytes + 6 bytes + 8 lengths * 2 = 38, plus 8 leads * exlen samples * 2
		// bytes; exlen 5000 gives 80038.
		byte[] s = new byte[38+16*exlen];
		int pos=0;

		int data_len = s.length;
		s[pos++]=0;
		s[pos++]=0;
		s[pos++]=6;
		s[pos++]=0;
		s[pos++]=(byte)(data_len%256);
		s[pos++]=(byte)((data_len>>8)%256);
		s[pos++]=(byte)((data_len>>16)%256);
		s[pos++]=(byte)((data_len>>24)%256);
		
		s[pos++]=13;
		s[pos++]=13;
		
		for(int i=10;i<16;i++) {
			s[pos++]=0;
		}
		
		s[pos++]=(byte)244;
		s[pos++]=1;
		s[pos++]=(byte)208;
		s[pos++]=7;
		s[pos++]=0;
		s[pos++]=0;
		// Eight 16-bit byte counts of exlen * 2 each; only their low 16 bits are stored, so exlen
		// 5000 gives 10000.
		for(int i=0;i<16;i+=2){
			s[pos++]=(byte)((exlen*wordlen)%256);
			s[pos++]=(byte)(((exlen*wordlen)>>8)%256);
		}
		
		// leads III, aVR, aVL and aVF are not stored
		for(int i=0;i<12;i++) {
			if(i>=2&&i<=5) continue;
			// Samples go out lead by lead for indexes 0, 1 and 6 to 11, matching the eight entries
			// of section 3.
			for(int j=0;j<exlen;j++) {
				s[pos++]=(byte)(((int) ecgdata[j][i])&0xFF);
				s[pos++]=(byte)((((int) ecgdata[j][i])>>8)&0xFF);
			}
		}
		
		int x = CRCCITT(s);
		s[1] = (byte)((x>>8)&0xFF);
		s[0] = (byte)(x&0xFF);
		return s;
	}

	/**
	 * Builds section 1 as a list of tagged fields from the patient and examination rows: each
	 * present slot is written in slot order as tag, 16-bit length and value, and the list ends
	 * with 0xFF and zero bytes.
	 */
	byte[] createSection1(){
		
		// Field slot: jest marks it present, wyroznik is the tag and var holds the value bytes.
		class pole {
			public boolean jest;
			public byte wyroznik;
			public byte[] var;
			public short dlugosc;
						
			/**
			 * Serialises one field as tag, value length low byte first, and the value; a 6-byte
			 * value gives 9 bytes.
			 */
			public byte[] gotowe() {
				byte[] s = new byte[3+var.length];
				s[0]=wyroznik;
				s[1]=(byte)(var.length&0xFF);
				s[2]=(byte)((var.length>>8)&0xFF);
				for(int i=0;i<var.length;i++)s[i+3]=var[i];
				return s;
			}
		}
		
		// Slots start absent; only slots marked present below are written, in index order.
		pole[] pola = new pole[20];
		for(int i=0;i<20;i++) {
			pola[i] = new pole();
			pola[i].jest=false;
		}

        Cursor patient_cursor = GlobalState.INSTANCE.getDB(this).fetchPatient(patid);
        startManagingCursor(patient_cursor);

        Cursor examination_cursor = GlobalState.INSTANCE.getDB(this).fetchExamination(exid);
        startManagingCursor(examination_cursor);

        boolean correctInputDateFormat = validateDate(patient_cursor.getString(15));

		
		int pos=0;
	
		// Slot 7 gets a value but stays absent, so it is not written.
		pola[7].wyroznik=8;
		pola[7].var=new byte[1];
		pola[7].var[0]=0;
		
		//device
		pola[8].wyroznik=14;
		// Tag 14 carries a fixed 50-byte value filled in order through pos; pos is reset
		// afterwards for the next slot.
		pola[8].jest = true;
		pola[8].var=new byte[50];
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=(byte)0xFF;
		pola[8].var[pos++]=(byte)'M';
		pola[8].var[pos++]=(byte)'T';
		pola[8].var[pos++]=(byte)'R';
		pola[8].var[pos++]=(byte)'A';
		pola[8].var[pos++]=(byte)'C';
		pola[8].var[pos++]=(byte)0;
		pola[8].var[pos++]=(byte)0x0D;
		pola[8].var[pos++]=(byte)0xA0;
		pola[8].var[pos++]=(byte)0xFF;
		pola[8].var[pos++]=(byte)0xf0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=5;
		pola[8].var[pos++]=0x31;
		pola[8].var[pos++]=0x30;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0;
		pola[8].var[pos++]=0x4D;
		pola[8].var[pos++]=0x2D;
		pola[8].var[pos++]=0x54;
		pola[8].var[pos++]=0x52;
		pola[8].var[pos++]=0x41;
		pola[8].var[pos++]=0x43;
		pola[8].var[pos++]=0x45;
		pola[8].var[pos++]=0;
		pos=0;

		int value;
		
		//age
		String age = "";


		// Age is computed only from a valid birth date; a negative age leaves the string empty and
		// the age slot absent.
		if(correctInputDateFormat) {
			String[] parts = patient_cursor.getString(15).split("\\.");
			if(getAge(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]))>=0)
				age = age+getAge(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
		}
		
		pola[3].wyroznik=4;
		String lastname = patient_cursor.getString(2);
		String firstname = patient_cursor.getString(1);
		String pesel = patient_cursor.getString(3);
		
		if(age.length()==0) {
			pola[3].jest = false;
		}
		else {
			pola[3].jest = true;
			pola[3].var = new byte[3];
			pos = 0;
			// Age stored as a 16-bit value, low byte first, followed by a zero byte.
			value = (Integer.valueOf(age)).intValue();
			pola[3].var[pos++]=(byte)(value&0xFF);
			pola[3].var[pos++]=(byte)((value>>8)&0xFF);
			pola[3].var[pos++]=0;
		}
		
		pola[4].wyroznik=5;
		pola[4].jest = true;
		// The birth date slot is always written: four zero bytes when the date is missing or
		// invalid, otherwise year low byte first, then month and day.
		String borndate = patient_cursor.getString(15);//dd.mm.yyyy
		
		if(!correctInputDateFormat) borndate = "";
		
		if(borndate.length()==0) {
			pola[4].var=new byte[4];
			pola[4].var[0]=0;
			pola[4].var[1]=0;
			pola[4].var[2]=0;
			pola[4].var[3]=0;
		}
		else{
			pos = 0;
			String[] parts = borndate.split("\\.");
			if(parts.length!=3) {
				pola[4].var=new byte[4];
				pola[4].var[0]=0;
				pola[4].var[1]=0;
				pola[4].var[2]=0;
				pola[4].var[3]=0;
			}
			else {
				pola[4].var=new byte[4];
				pola[4].var[pos++] = (byte) (Integer.valueOf(parts[2]).intValue()&0xFF);
				pola[4].var[pos++] = (byte) ((Integer.valueOf(parts[2]).intValue()>>8)&0xFF);
				pola[4].var[pos++] = (byte) (Integer.valueOf(parts[1]).intValue()&0xFF);
				pola[4].var[pos++] = (byte) (Integer.valueOf(parts[0]).intValue()&0xFF);
				pos=0;
			}
		}
		
		// Names are written only when not empty, each followed by a 0 byte; every char keeps only
		// its low 8 bits.
		pola[0].wyroznik=0;
		if(lastname.length()==0) pola[0].jest = false; else {
			pola[0].jest = true;
			pola[0].var=new byte[lastname.length()+1];
			for(int i=0;i<lastname.length();i++){
				pola[0].var[pos++]=(byte) lastname.charAt(i);
				
			}
			pola[0].var[lastname.length()]=0;
			pos=0;
		}

		pola[1].wyroznik=1;
		if(firstname.length()==0) pola[1].jest = false; else {
			pola[1].jest = true;
			pola[1].var=new byte[firstname.length()+1];
			for(int i=0;i<firstname.length();i++){
				pola[1].var[pos++]=(byte) firstname.charAt(i);
			}
			pola[1].var[firstname.length()]=0;
			pos=0;
		}
		
		// Column 3 is always written, even when empty, as its characters plus a 0 byte.
		pola[2].wyroznik=2;
		pola[2].jest = true;
		pola[2].var=new byte[pesel.length()+1];
		for(int i=0;i<pesel.length();i++){
			pola[2].var[pos++]=(byte) pesel.charAt(i);
		}
		pola[2].var[pesel.length()]=0;
		pos=0;

		//examination date
		pola[9].wyroznik=(byte)25;
		// Examination date from column 2 read by position, with day from characters 0 to 1, month
		// from 3 to 4 and year from 6 on; stored as year low byte first, then month, then day.
		pola[9].jest = true;
		pola[9].var=new byte[4];

		String examdate = examination_cursor.getString(2); //dd.mm.yyyy
		System.out.println("--debug66 "+examdate+"    "+examdate.substring(6));
		value = (Integer.valueOf(examdate.substring(0,2))).intValue();
		pola[9].var[3]=(byte) value;
		value = (Integer.valueOf(examdate.substring(3,5))).intValue();
		pola[9].var[2]=(byte) value;
		value = (Integer.valueOf(examdate.substring(6))).intValue();
		pola[9].var[0]=(byte) (value&0xFF);
		pola[9].var[1]=(byte) ((value>>8)&0xFF);
		pos=0;

		//examination time
		pola[10].wyroznik=(byte)26;
		pola[10].jest = true;
		pola[10].var=new byte[3];

		// Time from column 3 read by position: hours at 0 to 1, minutes at 3 to 4, seconds from 6
		// on, one byte each.
		String extime = examination_cursor.getString(3); //hh:mm:ss
		value = (Integer.valueOf(extime.substring(0,2))).intValue();
		pola[10].var[pos++]=(byte) value;
		value = (Integer.valueOf(extime.substring(3,5))).intValue();
		pola[10].var[pos++]=(byte) value;
		value = (Integer.valueOf(extime.substring(6))).intValue();
		pola[10].var[pos++]=(byte) value;
		pos=0;

		//high-pass filter
		pola[11].wyroznik=(byte)27;
		pola[11].jest = true;
		pola[11].var=new byte[2];

		// Filter digit 0, 1 or 2 maps to 5, 12 or 25 and any other to 0xFF; the second byte stays
		// 0, making a 16-bit value.
		if(examination_cursor.getString(5).charAt(0)=='0') pola[11].var[pos++]=(byte)5;
		else if(examination_cursor.getString(5).charAt(0)=='1') pola[11].var[pos++]=(byte)12;
		else if(examination_cursor.getString(5).charAt(0)=='2') pola[11].var[pos++]=(byte)25;
		else pola[11].var[pos++]=(byte)-1;
		pola[11].var[pos++]=0;
		pos=0;

		//low-pass filter
		pola[12].wyroznik=(byte)28;
		pola[12].jest = true;
		pola[12].var=new byte[2];

		// Same scheme for the second digit, giving 25, 35 or 150.
		if(examination_cursor.getString(5).charAt(1)=='0') pola[12].var[pos++]=(byte)25;
		else if(examination_cursor.getString(5).charAt(1)=='1') pola[12].var[pos++]=(byte)35;
		else if(examination_cursor.getString(5).charAt(1)=='2') pola[12].var[pos++]=(byte)150;
		else pola[12].var[pos++]=(byte)-1;
		pola[12].var[pos++]=0;
		pos=0;

		//powerline filter
		pola[13].wyroznik=(byte)29;
		pola[13].jest = true;
		pola[13].var=new byte[2];

		// The third digit maps 0, 1 and 2 to 0, 2 and 1; the second byte is left at 0.
		if(examination_cursor.getString(5).charAt(2)=='0') pola[13].var[pos++]=(byte)0;
		else if(examination_cursor.getString(5).charAt(2)=='1') pola[13].var[pos++]=(byte)2;
		else if(examination_cursor.getString(5).charAt(2)=='2') pola[13].var[pos++]=(byte)1;
		else pola[13].var[pos++]=(byte)-1;
		pos=0;
		
		int byts = 0;
		// Total size of the written fields: 3 header bytes plus the value length for each present
		// slot.
		for(int i=0;i<20;i++) {
			if(pola[i].jest) byts += pola[i].var.length + 3;
		}
		
		// 16 header bytes, the fields and 4 terminator bytes; 16 + 3 + byts + 1 is the same total.
		byte[] s = new byte[16+3+byts+1];
		pos = 0;
		
		
		
		s[pos++]=0;
		s[pos++]=0;
		s[pos++]=1;
		s[pos++]=0;
		// The section length counts the header and the terminator too.
		int data_len = s.length;
		s[pos++]=(byte)(data_len&0xFF);
		s[pos++]=(byte)((data_len>>8)&0xFF);
		s[pos++]=(byte)((data_len>>16)&0xFF);
		s[pos++]=(byte)((data_len>>24)&0xFF);
		s[pos++]=13;
		s[pos++]=13;
		for(int i=10;i<16;i++) {
			s[pos++]=0;
		}
		
		byte[] buf;
		
		for(int i=0;i<20;i++) {
			if(!pola[i].jest) continue;
			buf = pola[i].gotowe();
			for(int j=0; j<buf.length;j++) {
				s[pos++]=buf[j];
			}
		}
		
		// Terminator field: tag 0xFF with zero length, plus one more zero byte.
		s[pos++]=(byte)0xFF;
		s[pos++]=0;
		s[pos++]=0;
		s[pos++]=0;

		// The CRC comes last, over all bytes after the first two.
		int x = CRCCITT(s);
		s[1] = (byte)((x>>8)&0xFF);
		s[0] = (byte)(x&0xFF);
		
		return s;
	}

	/**
	 * Builds the 136-byte section 0 header; getSCP then fills its pointer table from byte 16
	 * onward and computes its CRC.
	 */
	byte[] createSection0(){
		
		byte[] s = new byte[136];

		int pos=0;
		char[] tmpc = {'S','C','P','E','C','G'};
		
		s[pos++]=0;
		s[pos++]=0;
		s[pos++]=0;
		s[pos++]=0;
		// Length 136 goes in bytes 4 to 7, while bytes 2 and 3 stay 0 as the section id.
		s[pos++]=(byte)136;
		s[pos++]=0;
		s[pos++]=0;
		s[pos++]=0;
		
		s[pos++]=13;
		s[pos++]=13;
		
		//SCPECG
		for(int i=0;i<6;i++) {
			s[pos++]=(byte)tmpc[i];
		}
		
		return s;
		
	}
	
	/**
	 * Returns whole years between the given date and today; the result is negative for a date in
	 * the future, which callers treat as no age.
	 */
	private int getAge(int _year, int _month, int _day) {
        
		class CalendarDate {
	        private int year, month, day;
	        
	        public int getAge() {

	        	GregorianCalendar cal = new GregorianCalendar();
	        	int y, m, d;

	        	y = cal.get(Calendar.YEAR);
	        	m = cal.get(Calendar.MONTH);
	        	d = cal.get(Calendar.DAY_OF_MONTH);
	        	// Calendar months are zero-based
	        	cal.set(year, month - 1, day);
	        	// Age is the difference in years, less one when this year's birthday has not yet
	        	// come: birth month 6 day 15 thirty years back with today at month 6 day 10 gives
	        	// 29.
	        	int age = y - cal.get(Calendar.YEAR);
	        	if (m < cal.get(Calendar.MONTH)) age--;
	        	if (m == cal.get(Calendar.MONTH) && d < cal.get(Calendar.DAY_OF_MONTH)) age--;
	        	return age;
	        }
	    }
		
			CalendarDate date = new CalendarDate();
			
			
			date.day = _day;
			date.month = _month;
			date.year = _year;
		
        // The fields are set before getAge reads them; the local class only bundles the three
        // values.
        return date.getAge();
    }
	
	/**
	 * Accepts text of three dot-separated integers with a day of 1 to 31, a month of 1 to 12 and a
	 * positive year; anything else, non-numeric parts included, gives false.
	 */
	private boolean validateDate(String dateString) {
		String[] parts = dateString.split("\\.");
		if(parts.length!=3) return false;

        try {
            int day = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int year = Integer.parseInt(parts[2]);

            if(day > 0 && day <= 31 && month > 0 && month <= 12 && year > 0) {
                return true;
            }
        }
        catch(NumberFormatException nfe) {
            return false;
        }
        return false;
    }
    
}

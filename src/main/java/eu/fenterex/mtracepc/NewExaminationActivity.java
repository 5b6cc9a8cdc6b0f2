/*
 * Shows live ECG from a data source and records it. A java.util.Timer fires every 19 ms and posts
 * Timer_Tick to the UI thread. Timer_Tick drains the source's packet queue through proceedQueue:
 * ECG packets are drawn and, while recording, copied into exQ, while acknowledgement packets
 * update the confirmed filter state. A finished recording is saved in one of two ways. Normally it
 * becomes a raw .dat file with a database row and opens in the viewer. When ID is -123 it becomes
 * a 12-lead array that is packed as SCP-ECG, analysed and written as PDF and/or SCP, and the file
 * Uri is returned as the result.
 */
package eu.fenterex.mtracepc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.prirefen.ecg.alg.configuration.Configuration;
import com.prirefen.ecg.alg.main.EcgAlgConnector;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.factory.ScpFormat;

import eu.fenterex.mtracepc.api.NewExaminationFacadeActivity;
import eu.fenterex.mtracepc.data_model.AnalysisResult;
import eu.fenterex.mtracepc.data_model.EcgPack;
import eu.fenterex.mtracepc.datasource.DataSourceFactory;
import eu.fenterex.mtracepc.datasource.ReadWriteSource;
import eu.fenterex.mtracepc.tools.FilterProvider;
import eu.fenterex.mtracepc.tools.PdfSettings;
import eu.fenterex.mtracepc.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lifecycle ties the timer and the source together: onStart creates the source and schedules
 * the timer through onStartImpl, onPause stops the source and drops it, and onStop cancels the
 * timer and hides the progress bar.
 */
public class NewExaminationActivity extends LoggingEventsActivity {
	public static final String TAG = "NewExaminationActivity";

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, and ACTIVITY_EP
	 * is also the code passed to finishActivity when a recording is saved.
	 */
	private static final int ACTIVITY_CH=0;
	private static final int ACTIVITY_FL=1;
	private static final int ACTIVITY_EP=2;
	/**
	 * Item ids added in onCreateOptionsMenu and matched in onMenuItemSelected; they only need to
	 * differ from each other.
	 */
	private static final int CHANNELS_ID = 1;
	private static final int TIMESCALE_ID = 2;
	private static final int AMPLITUDE_ID= 3;
	private static final int FILTERS_ID= 4;
	private static final int EXAMINATION_ID= 5;

	/**
	 * Timer period in milliseconds; after the 200 ms initial delay set in onStartImpl, each period
	 * posts Timer_Tick once to the UI thread.
	 */
	private static final int milisec=19;
	/**
	 * Currently selected amplitude and time-scale factors; the dialogs set them only to entries of
	 * the arrays below, and proceedQueue multiplies every drawn sample by mnoznik_am.
	 */
	public static float mnoznik_am=1;
	public static float mnoznik_ts=(float) 0.2;
	/**
	 * Choice lists behind the time-scale and amplitude dialogs; their order must match the items
	 * of R.array.timescale (6) and R.array.amplitude (5), because the dialog's checked position is
	 * used directly as an index here.
	 */
	public static final float[] mnozniki_ts={(float) 0.05, (float) 0.1, (float) 0.2, (float) 0.5, 1, 2};
	public static final float[] mnozniki_am={(float) 0.25, (float) 0.5, 1, 2, 4};
	/**
	 * Channel count and selection handed to ChannelsEditActivity and taken back from its result; a
	 * returned -1 leaves the current value unchanged.
	 */
	public static int ile_ch = 3;
	public static int ktore_ch= 0;
	/**
	 * Each filter has a wanted setting (_user) and the setting last confirmed by the device
	 * (_check), normally 0 to 2. Timer_Tick sends a command for every filter whose two values
	 * differ, and incomingAck sets _check from the device's reply. Volatile makes writes from one
	 * thread visible to the others.
	 */
	public static volatile int isoline_check=0;
	public static volatile int isoline_user=0;
	public static volatile int lowpass_check=2;
	public static volatile int lowpass_user=2;
	public static volatile int powerline_check=0;
	public static volatile int powerline_user=0;

	private AlertDialog.Builder menubuilder;
	private AlertDialog menualert;
	static AlertDialog.Builder examinationCancelledBuilder;
	public static AlertDialog examinationCancelledAlert;

	public int count;

	/**
	 * Running mean of the drawn value per channel, updated in proceedQueue using count; it is
	 * passed to drawPoints and cleared whenever drawPoints returns true.
	 */
	public float[] averages={0, 0, 0, 0, 0, 0, 0, 0};

	private ExaminationImageView img;
	private LinearLayout layout_2;
	private TextView mTextView;
	private ProgressBar mProgress;
	private Button mButton;

	/**
	 * Patient id from the launching intent's "id" extra; -123 sends saveNewEx to saveMCCMission
	 * instead of the database and .dat file.
	 */
	public static long ID=-1;
	private String data_broad;
	private String godzina_broad;
	/**
	 * Global measurements from the last analysis; analysisError is 0 on success and negative on
	 * failure, and createPDF prints the values only when it is not negative.
	 */
	public static short analysisError;
	public static long analysisHR;
	public static long analysisP;
	public static long analysisPR;
	public static long analysisQRS;
	public static long analysisQT;
	public static long analysisQTc;
	public static long analysisPangle;
	public static long analysisQRSangle;
	public static long analysisTangle;
	/**
	 * One entry per representative beat of the last analysis; the analysis page of createPDF draws
	 * from it.
	 */
	public List<AnalysisResult> analysisList;
	public static boolean exAuto=true;
	public static boolean zrobione_broad=false;
	/**
	 * Recorded samples as [sample][lead], with twelve leads in the order I, II, III, aVR, aVL,
	 * aVF, V1–V6 (the order of kanaly in createPDF); filled by saveMCCMission and read by the SCP
	 * and PDF builders.
	 */
	public static short[][] ecgdata;
	/**
	 * Number of samples in ecgdata; it sets the lead lengths in SCP sections 3 and 6 and caps the
	 * row length in createPDF.
	 */
	private int exlen;
	private Timer mTimer = null;
	private int keepConnectionCounter = 0;
	private boolean exInProgress = false;
	/**
	 * Packets of the running recording; runExamination replaces it with a new empty list, and the
	 * save methods empty it as they poll it.
	 */
	private Queue <EcgPack> exQ;
	/**
	 * Recording length in seconds; proceedQueue counts 500 ECG packets as one second, so recording
	 * stops at 500*maxLen packets (5000 for the 10 s automatic mode).
	 */
	private int maxLen = 10;
	private EcgAlgorithmResult analiza = null;

	/**
	 * Static, so it outlives the activity instance; Timer_Tick copies it to a local first because
	 * onPause, onKeyUp or a save may set it to null.
	 */
	public static volatile ReadWriteSource ecgDataSource;

	public static final String TIMER_TICK = "Timer_Tick";
	/**
	 * Runs on the UI thread on every timer tick. Packets reach proceedQueue only when more than 50
	 * are waiting. Every 46 ticks while the source is connected, the wanted and confirmed filter
	 * settings are compared, and a command is written for each filter that differs.
	 */
	private Runnable Timer_Tick = new Runnable() {
		@Override
		public String toString() {
			return TIMER_TICK;
		}

		public void run() {
			final ReadWriteSource dataSource = ecgDataSource;
			if (dataSource == null) {
				return;
			}
			if (dataSource.getEcgPackets().size() > 50) {
				proceedQueue(dataSource);
			}
			// The check runs once the counter exceeds 45, that is on the 46th tick, about 46*19 =
			// 874 ms. While the source is disconnected the counter is not reset, so the check is
			// retried on every later tick until a connection exists.
			keepConnectionCounter++;
			if (keepConnectionCounter > 45) {
				if (dataSource.isConnected()) {
					boolean isoliniaCzyZmiana = (isoline_user != isoline_check);
					boolean dolnoprzepustowyCzyZmiana = (lowpass_user != lowpass_check);
					boolean sieciowyCzyZmiana = (powerline_user != powerline_check);
					// Rows 0–2, 3–5 and 6–8 of the filter table are the commands for settings 0, 1
					// and 2 of the isoline, low-pass and power-line filters; a _user value outside
					// 0–2 sends nothing.
					final byte[][] data = FilterProvider.getFilters();
					if (isoliniaCzyZmiana) {
						if (isoline_user == 0)
							dataSource.write(data[0]);
						else if (isoline_user == 1)
							dataSource.write(data[1]);
						else if (isoline_user == 2)
							dataSource.write(data[2]);
					}
					if (dolnoprzepustowyCzyZmiana) {
						if (lowpass_user == 0)
							dataSource.write(data[3]);
						else if (lowpass_user == 1)
							dataSource.write(data[4]);
						else if (lowpass_user == 2)
							dataSource.write(data[5]);
					}
					if (sieciowyCzyZmiana) {
						if (powerline_user == 0)
							dataSource.write(data[6]);
						else if (powerline_user == 1)
							dataSource.write(data[7]);
						else if (powerline_user == 2)
							dataSource.write(data[8]);
					}
					// The keep-alive is sent only on a tick that also found a filter difference;
					// any error from it is logged and swallowed, so the tick still completes.
					if (dolnoprzepustowyCzyZmiana || isoliniaCzyZmiana || sieciowyCzyZmiana) {
						Log.d(TAG, "Check: isoline:" + isoline_user + " " + isoline_check + " / lowpass: " + lowpass_user + " " + lowpass_check
							+ " / powerline: " + powerline_user + " " + powerline_check);
						try {
							dataSource.sendKeepAlive();
						} catch (Throwable t) {
							Log.w(TIMER_TICK, "something went wrong", t);
						}
					}
					// The counter is reset only after a connected check, so a change the device
					// has not yet acknowledged is sent again 46 ticks later.
					keepConnectionCounter = 0;
				}
			}
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.newexamination);
		// -1 matches no user setting, so the first connected check in Timer_Tick sends all three
		// filter commands and brings the device in line with the stored choices.
		isoline_check=-1;
		powerline_check=-1;
		lowpass_check=-1;

		Bundle extra=getIntent().getExtras();

		// Without an "id" extra, ID keeps whatever value the static field already holds (-1 when
		// the class is freshly loaded).
		if(extra!=null)
			ID=extra.getLong("id");
		zrobione_broad=false;

		img=(ExaminationImageView)findViewById(R.id.newexamination_img);
		layout_2=(LinearLayout)findViewById(R.id.newexamination_layout);
		layout_2.setVisibility(View.GONE);
		mTextView = (TextView)findViewById(R.id.newexamination_text);
		mProgress = (ProgressBar)findViewById(R.id.newexamination_bar);

		mButton = (Button)findViewById(R.id.newexamination_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is shown only for the manual recording. Recording stops before the
				// packet-loss test so no more packets are queued; then either the cancel dialog
				// appears or the data is saved.
				stopExamination();
		 		if (ecgDataSource.isPacketLost()) {
					showExaminationCancelledDueMissingPackets();
				} else {
					saveNewEx();
				}
			}
		});

		if (mTimer == null) {
			mTimer = new Timer();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartImpl();
	}

	/**
	 * Called from onStart and again after the channel or filter editor returns. It creates and
	 * starts a data source when there is none, or shows the source's connecting alert when one
	 * exists but is not connected. It then schedules a new periodic task on the timer. Each call
	 * adds another task, and onStop cancels all of them together.
	 */
	public void onStartImpl() {
		count=0;
		if(ecgDataSource == null) {
			ecgDataSource = DataSourceFactory.create(this, MTracePCActivity.connectionMode);
			ecgDataSource.start();
		} else if (!ecgDataSource.isConnected()) {
			ecgDataSource.showConnectingAlert();
		}
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(new TimerTask() {
			@Override
			public String toString() {
				return "TimerTask";
			}

			@Override
			public void run() {
				timerMethod();
			}
		}, 200, milisec);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The source is stopped and dropped on pause; until onStartImpl builds a new one,
		// Timer_Tick returns at once.
		if (ecgDataSource != null) {
			ecgDataSource.stop();
			ecgDataSource = null;
		}
	}

	@Override
	public void onStop() {
        super.onStop();
        // If the source survived onPause, its queued packets are discarded before it is stopped.
        if (ecgDataSource != null) {
			ecgDataSource.getEcgPackets().clear();
			ecgDataSource.stop();
		}
		stopExamination();
        // A cancelled Timer cannot be reused, so the field is nulled and onStartImpl creates a new
        // one.
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
        mProgress.clearAnimation();
        mProgress.setVisibility(View.GONE);
    }

	private void timerMethod() {
        // Timer callbacks run on the timer's own thread; posting to the UI thread lets the tick
        // update views and the image view directly.
        this.runOnUiThread(Timer_Tick);
    }


	/**
	 * Turns the device's reply to a filter command into a confirmed setting: byte 0 names the
	 * filter and byte 3 carries its value. Isoline values 5/12/25 and low-pass values 25/35/-106
	 * give settings 0/1/2, the same bytes createSection1 writes for tags 27 and 28. An unknown
	 * value leaves the confirmed setting as it was, so Timer_Tick keeps resending.
	 */
	private void incomingAck(EcgPack e) {
		if (e.data[0] == 0x1b) {
			System.out.println("--debug16 isoline "+e.data[3]);
			if (e.data[3] == 5) isoline_check = 0;
			else if (e.data[3] == 12) isoline_check = 1;
			else if (e.data[3] == 25) isoline_check = 2;
		} else if (e.data[0] == 0x1c) {
			System.out.println("--debug16 lowpass "+e.data[3]);
			if (e.data[3] == 25) lowpass_check = 0;
			else if (e.data[3] == 35) lowpass_check = 1;
			else if (e.data[3] == -106) lowpass_check = 2;
		} else if (e.data[0] == 0x1d) {
			System.out.println("--debug16 powerline "+e.data[3]);
			// Bit 0 set gives setting 2 and bit 1 set gives setting 1, with bit 0 tested first;
			// neither bit gives 0. A reply byte of 3 therefore yields 2. This reverses the 0→0,
			// 1→2, 2→1 coding of tag 29 in createSection1.
			if ((e.data[3] & 0x1) == 0x1) powerline_check = 2;
			else if ((e.data[3] & 0x2) == 0x2) powerline_check = 1;
			else if (((e.data[3] & 0x2) == 0x0) && ((e.data[3] & 0x1) == 0x0)) powerline_check = 0;
		}
	}

	/**
	 * Takes up to ten ECG packets from the source queue and decodes eight 16-bit samples from each
	 * into data, with packet p filling slots p*8 to p*8+7. It updates the running averages and
	 * hands the batch to the image view. Acknowledgements met along the way are consumed without
	 * counting toward the ten. If the queue runs dry first, the method returns without calling
	 * drawPoints.
	 */
	private void proceedQueue(ReadWriteSource cbs) {
		EcgPack e;
		float[] data=new float[8*10];
		int i, p;
		byte qa=0, qb=0;
		p=0;
		while(p<10) {
			e = cbs.getEcgPackets().poll();
			if(e==null)
				return;

			// acknowledgements do not count towards the packets drawn in one pass
			if (!e.isEcgType()) {
				incomingAck(e);
				continue;
			}

			// While recording, each ECG packet is queued before it is drawn. Progress reaches 100
			// at the stop size because 500*maxLen divided by maxLen*5 is 100; for example, 2500 of
			// 5000 packets shows 50.
			if (exInProgress) {
				exQ.add(e);
				if (mProgress != null) mProgress.setProgress((exQ.size()) / (maxLen*5));
				if (mTextView != null) mTextView.setText(getString(R.string.recorded) + " " + (exQ.size()/500) + "s.");
				// At exactly the target size the recording stops, and the packet-loss flag decides
				// between the cancel dialog and saving. Returning after the dialog leaves the rest
				// of this batch undrawn.
				if (exQ.size() == 500*maxLen) {
					stopExamination();
					if (cbs.isPacketLost()) {
						showExaminationCancelledDueMissingPackets();
						return;
					}
					saveNewEx();
				}
			}

			// Bytes 16 and 17 go to drawPoints unchanged; only the values of the last packet in
			// the batch reach it.
			qa=e.data[16];
			qb=e.data[17];
			for(i=p*8; i<(p*8)+8; i++) {
				int j=i%8;
				// Little-endian signed 16-bit sample: bytes 0x10 and 0xFF give 0xFF10, which the
				// short cast turns into -240. The scaling below turns a raw 2000, with amplitude
				// factor 1 and img.scale 1, into 160/2.54 ≈ 63.
				data[i] = (short) (((e.data[j*2+1] & 0xFF) << 8) | (e.data[j*2] & 0xFF));
				// raw sample to screen units
				data[i] = ((data[i]/2000)*mnoznik_am)*(img.scale*160/2.54f);
				// Incremental mean over all packets since the last reset: with count 3, mean 10
				// and new value 30, the result is (10*3+30)/4 = 15.
				averages[j] = ((averages[j]*count)+data[i])/(count+1);
			}
			count++;
			p++;
		}
		// drawPoints decides when the averages restart; a true return clears count and all eight
		// means.
		if (img.drawPoints(data, qa, qb, averages)) {
			count = 0;
			for (i = 0; i < 8; i++) {
				averages[i] = 0;
			}
		}
	}

	private void stopExamination() {
		exInProgress=false;
	}

	/**
	 * Stores a finished recording. Unless ID is -123, it adds a database row with the patient id,
	 * date "dd.mm.yyyy", time "hh:mm:ss", length in seconds and the three filter settings. The
	 * newest row for the patient supplies the examination id, and the file is named
	 * "<patient>_<exam>.dat". The raw packets go to app-private storage, the viewer starts with
	 * the file name, ids and packet count, and the source and this activity are closed.
	 */
	private void saveNewEx() {
		int i;
		System.out.println("--ID "+ID);
		if (ID == -123) {
			saveMCCMission();
			return;
		}
		long exId;
		String[] data={"", "", "", "", "", ""};
		Cursor cur;
		String filename;
		String[] da={"", "", "", "", ""};
		Calendar c=Calendar.getInstance();

		da[0]=ID+"";
		// Zero-padding keeps each part at two digits, so day 5 becomes "05".
		if(c.get(Calendar.DAY_OF_MONTH)<10)
			data[0]+="0";
		data[0]+=c.get(Calendar.DAY_OF_MONTH);

		// Calendar months start at 0, hence the test against 9 and the +1: month index 8 gives
		// "09".
		if(c.get(Calendar.MONTH)<9)
			data[1]+="0";
		data[1]+=(c.get(Calendar.MONTH)+1);

		data[2]+=c.get(Calendar.YEAR);

		if(c.get(Calendar.HOUR_OF_DAY)<10)
			data[3]+="0";
		data[3]+=c.get(Calendar.HOUR_OF_DAY);

		if(c.get(Calendar.MINUTE)<10)
			data[4]+="0";
		data[4]+=c.get(Calendar.MINUTE);

		if(c.get(Calendar.SECOND)<10)
			data[5]+="0";
		data[5]+=c.get(Calendar.SECOND);

		da[1]=data[0]+"."+data[1]+"."+data[2];
		da[2]=data[3]+":"+data[4]+":"+data[5];
		// Whole seconds at 500 packets per second: 5000 packets give "10s" and 4999 give "9s".
		da[3]=(exQ.size()/500)+"s";
		da[4]=""+isoline_user+lowpass_user+powerline_user;
		GlobalState.INSTANCE.getDB(this).addExamination(da);

		// The examination id comes from the last row of the patient's examinations, which relies
		// on the row just added being returned last.
		cur=GlobalState.INSTANCE.getDB(this).fetchAllExamination(da[0]);
		cur.moveToLast();
		filename=da[0]+"_"+cur.getInt(0)+".dat";
		exId = cur.getInt(0);
		int exSize = exQ.size();
		// Only the 16 sample bytes of each packet are kept, in recording order; bytes 16 and 17
		// are dropped.
		byte[] saveBuf=new byte[exSize*16];
		int bufIndex =0;
		EcgPack e;
		while(!exQ.isEmpty()) {
			e=exQ.poll();
			for(i=0; i<16; i++) {
				saveBuf[bufIndex++]=e.data[i];
			}
		}
		FileOutputStream oStream;
		try {
			oStream=this.openFileOutput(filename, MODE_PRIVATE);
			oStream.write(saveBuf);
			oStream.close();
			Log.i("SaveExamination", "Done writing to : " + filename);
		} catch (IOException e1) {
			// By this point the database row already exists; a failed write aborts with an
			// unchecked exception.
			throw new RuntimeException("Can't Save examination into: " + filename, e1);
		}
		// Finishes any activity this one started with request code ACTIVITY_EP that is still open.
		this.finishActivity(ACTIVITY_EP);
		Intent i2=new Intent(this, ViewExaminationActivity.class);
		i2.putExtra("filename", filename);
		i2.putExtra("patid", ID);
		i2.putExtra("exid", exId);
		i2.putExtra("exlen", exSize);
		startActivity(i2);

		if (ecgDataSource != null) {
			ecgDataSource.stop();
			ecgDataSource = null;
		}
		finish();
	}

	/**
	 * Save path for ID -123. It expands the queued packets into twelve leads and records the date
	 * and time strings. It then runs the analysis, writes PDF and/or SCP according to
	 * NewExaminationFacadeActivity.filetype, and returns the resulting Uri through setResult.
	 * data_broad and godzina_broad must be set before MCCanaliza, because the SCP record it
	 * analyses reads them in createSection1.
	 */
	private void saveMCCMission() {
		int i;
		final String[] data={"", "", "", "", "", ""};
		final Calendar c=Calendar.getInstance();
		exlen = exQ.size();
		ecgdata =new short[exlen][12];
		i=0;
		while(!exQ.isEmpty()) {
			final EcgPack e = exQ.poll();
			ecgdata[i][0] = toShort(e.data[0], e.data[1]);
			ecgdata[i][1] = toShort(e.data[2], e.data[3]);
			// III = II − I, aVR = −(I+II)/2, aVL = I − II/2, aVF = II − I/2, using integer
			// division. For I = 100 and II = 300 this gives III 200, aVR −200, aVL −50 and aVF
			// 250.
			ecgdata[i][2] = (short) (ecgdata[i][1] - ecgdata[i][0]);
			ecgdata[i][3] = (short) -((ecgdata[i][1] + ecgdata[i][0]) / 2);
			ecgdata[i][4] = (short) (ecgdata[i][0] - (ecgdata[i][1] / 2));
			ecgdata[i][5] = (short) (ecgdata[i][1] - (ecgdata[i][0] / 2));
			ecgdata[i][6] = toShort(e.data[4], e.data[5]);
			ecgdata[i][7] = toShort(e.data[6], e.data[7]);
			ecgdata[i][8] = toShort(e.data[8], e.data[9]);
			ecgdata[i][9] = toShort(e.data[10], e.data[11]);
			ecgdata[i][10] = toShort(e.data[12], e.data[13]);
			ecgdata[i][11] = toShort(e.data[14], e.data[15]);
			i++;
		}

		if(c.get(Calendar.DAY_OF_MONTH)<10)
			data[0]+="0";
		data[0]+=c.get(Calendar.DAY_OF_MONTH);

		if(c.get(Calendar.MONTH)<9)
			data[1]+="0";
		data[1]+=(c.get(Calendar.MONTH)+1);

		data[2]+=c.get(Calendar.YEAR);

		if(c.get(Calendar.HOUR_OF_DAY)<10)
			data[3]+="0";
		data[3]+=c.get(Calendar.HOUR_OF_DAY);

		if(c.get(Calendar.MINUTE)<10)
			data[4]+="0";
		data[4]+=c.get(Calendar.MINUTE);

		if(c.get(Calendar.SECOND)<10)
			data[5]+="0";
		data[5]+=c.get(Calendar.SECOND);

		data_broad=data[0]+"."+data[1]+"."+data[2];
		godzina_broad=data[3]+":"+data[4]+":"+data[5];
		// Reset before each analysis so that an earlier failure does not carry over; MCCanaliza
		// sets a negative code when it fails.
		analysisError =0;
		MCCanaliza();

		final Uri savedFile;
		// filetype 1 writes only the PDF, 2 writes both and returns the PDF Uri, and any other
		// value writes only the SCP file.
		if(NewExaminationFacadeActivity.filetype==1) {
			savedFile = createPDF();
		} else if (NewExaminationFacadeActivity.filetype == 2) {
			createSCP();
			savedFile = createPDF();
		} else {
			savedFile = createSCP();
		}

		if (ecgDataSource != null) {
			ecgDataSource.stop();
			ecgDataSource = null;
		}
		zrobione_broad=true;
		Intent intent = new Intent();
		intent.setData(savedFile);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Builds the SCP-ECG record in memory and runs EcgAlgConnector on it, with isoline calculation
	 * on and noise handling off. On success, the global measurements are copied into the static
	 * analysis fields, with floating values truncated to long. Each representative beat becomes an
	 * AnalysisResult holding its lead as an ecgdata column index, its begin and end, and its wave
	 * boundaries. Failure codes in analysisError: -1 I/O, -2 SCP reader, -3 filter, -5 null
	 * pointer, -4 when no result is present.
	 */
	private void MCCanaliza(){
		byte[] inBuf = getSCP();
		try {
			Configuration cfg = new Configuration();
			cfg.setCalculateIzoline(true);
			cfg.setRemoveNoisedPoints(false);
			cfg.setSkipNoisedRegions(false);
			analiza = EcgAlgConnector.start(inBuf, ScpFormat.DEFAULT, cfg);
		} catch (IOException e) {
			analysisError =-1;
		} catch (ScpReaderException e) {
			analysisError =-2;
		} catch (FilterException e) {
			analysisError =-3;
		} catch (NullPointerException e) {
			analysisError =-5;
		}
		if(analiza!=null){
			GlobalMeasurment miary=analiza.getGlobalMeasurment();
			analysisHR =miary.getHr();
			analysisP =miary.getP();
			analysisPR =miary.getPr();
			analysisQRS =miary.getQrs();
			analysisQT =miary.getQt();
			analysisQTc =(long) miary.getQtc();
			analysisPangle =(long) miary.getpAngle();
			analysisQRSangle =(long) miary.getQrsAngle();
			analysisTangle =(long) miary.gettAngle();
			List<EvolutionRepresentative> tmpList = analiza.getEvolutionRepresentatives();
			int ind;
			analysisList = new ArrayList<AnalysisResult>();
			for(int i=0; i<tmpList.size(); i++) {
				// Enum leads map to 0–11 in the ecgdata column order; any other lead gets -1.
				switch (tmpList.get(i).getLeadId()) {
					case I:
						ind=0;
						break;
					case II:
						ind=1;
						break;
					case III:
						ind=2;
						break;
					case aVR:
						ind=3;
						break;
					case aVL:
						ind=4;
						break;
					case aVF:
						ind=5;
						break;
					case V1:
						ind=6;
						break;
					case V2:
						ind=7;
						break;
					case V3:
						ind=8;
						break;
					case V4:
						ind=9;
						break;
					case V5:
						ind=10;
						break;
					case V6:
						ind=11;
						break;
					default:
						ind=-1;

				}
				AnalysisResult tmp=new AnalysisResult();
				analysisList.add(tmp);
				analysisList.get(analysisList.size()-1).leadID=ind;
                analysisList.get(analysisList.size() - 1).begin=(tmpList.get(i).getBegin());
                analysisList.get(analysisList.size() - 1).end=tmpList.get(i).getEnd();
				// A representative without an evolution result gets -1 for every boundary;
				// createPDF compares boundaries with sample indices, and -1 matches none of the
				// indices from 0 up.
				if(tmpList.get(i).getEvolutionResult() == null){
					analysisList.get(analysisList.size()-1).Toff=-1;
					analysisList.get(analysisList.size()-1).Ton=-1;
					analysisList.get(analysisList.size()-1).QRSoff=-1;
					analysisList.get(analysisList.size()-1).QRSon=-1;
					analysisList.get(analysisList.size()-1).Poff=-1;
					analysisList.get(analysisList.size()-1).Pon=-1;
				}
				else{
                    EvolutionResult result = tmpList.get(i).getEvolutionResult();
                    analysisList.get(analysisList.size()-1).Pon=result.getpOn();
					analysisList.get(analysisList.size()-1).Poff=result.getpOff();
					analysisList.get(analysisList.size()-1).QRSon=result.getQrsOn();
					analysisList.get(analysisList.size()-1).QRSoff=result.getQrsOff();
					analysisList.get(analysisList.size()-1).Ton=result.gettOn();
					analysisList.get(analysisList.size()-1).Toff=result.gettOff();
				}
			}
		}
		else analysisError=-4;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The press is only tracked here; the action happens on release in onKeyUp, and returning
		// true keeps the default back handling from running on the press.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			event.startTracking();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// A tracked, uncancelled back release stops a running recording and hides its panel while
		// keeping the screen open; with no recording, it stops the data source and closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && event.getRepeatCount()<2) {
			if (exInProgress) {
				stopExamination();
				layout_2.setVisibility(View.GONE);
				return true;
			} else {
				if (ecgDataSource != null) {
					ecgDataSource.stop();
					ecgDataSource = null;
				}
				finish();
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode) {
			case ACTIVITY_CH:
				if (resultCode == RESULT_OK) {
					// A result without extras only restarts the display.
					if (intent == null || intent.getExtras() == null) {
						Log.w(TAG, "Received result from RequestCode:" + requestCode + ", resultCode" + resultCode + ", intent:" + intent);
						onStartImpl();
						return;
					}
					Bundle extra = intent.getExtras();
					int i;

					// Bundle.getInt returns 0 for a missing key; -1 is the value that leaves a
					// setting unchanged.
					i = extra.getInt("ile_ch");
					if (i != -1) ile_ch = i;
					i = extra.getInt("ktore_ch");
					if (i != -1) ktore_ch = i;

					// The view is reset so drawing restarts with the new channel layout; then the
					// timer is rescheduled.
					ExaminationImageView imgs = img;
					if (imgs != null)
						imgs.reset();
					onStartImpl();
				}
				break;
			// Runs for any result code; any change the editor made to the _user filter settings
			// reaches the device through Timer_Tick.
			case ACTIVITY_FL:
				ExaminationImageView imgView = img;
				if (imgView != null) {
					imgView.reset();
				}
				onStartImpl();
				break;
			case ACTIVITY_EP:
				// Result code 1 only stops the recording, and 2 stops it and saves unless packets
				// were lost. Other codes leave the recording running.
				if(resultCode==1) {
					stopExamination();
				} else if (resultCode==2) {
					stopExamination();
					if (ecgDataSource.isPacketLost()) {
						showExaminationCancelledDueMissingPackets();
					} else {
						saveNewEx();
					}
					System.out.println("--debug 17 exQSize="+exQ.size());
				}
		}
	}

	public void showExaminationCancelledDueMissingPackets() {
		// The dialog cannot be cancelled; its only button closes the dialog and the activity, so
		// the recorded packets are not saved.
		examinationCancelledBuilder = new AlertDialog.Builder(this)
				.setMessage(R.string.ExaminationCancelledDueToTransmissionIssues)
				.setCancelable(false)
				.setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						examinationCancelledAlert.dismiss();
						finish();
					}
				});
		examinationCancelledAlert = examinationCancelledBuilder.create();
		examinationCancelledAlert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, CHANNELS_ID, 0, R.string.menu_channels);
		menu.add(0, TIMESCALE_ID, 0, R.string.menu_timescale);
		menu.add(0, AMPLITUDE_ID, 0, R.string.menu_amplitude);
		menu.add(0, FILTERS_ID, 0, R.string.menu_filters);
		menu.add(0, EXAMINATION_ID, 0, R.string.menu_examination);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
			case CHANNELS_ID:
				channelsEdit();
				return true;
			case TIMESCALE_ID:
				timescaleEdit();
				return true;
			case AMPLITUDE_ID:
				amplitudeEdit();
				return true;
			case FILTERS_ID:
				filtersEdit();
				return true;
			case EXAMINATION_ID:
				startExamination();
				return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void channelsEdit() {
		Intent i=new Intent(this, ChannelsEditActivity.class);
		i.putExtra("ile_ch", ile_ch);
		i.putExtra("ktore_ch", ktore_ch);
		startActivityForResult(i, ACTIVITY_CH);
	}

	private void timescaleEdit() {
		menubuilder=new AlertDialog.Builder(this);
		menubuilder.setTitle(R.string.choosets).setCancelable(true);
		int i=0;
		int Which=0;
		// Preselects the entry whose factor equals the current one exactly; if none matches, the
		// first entry is checked.
		while(i<6) {
			if(mnozniki_ts[i]==mnoznik_ts) Which=i;
			i++;
		}
		// Picking an item closes the dialog, sets the factor and resets the view so the trace is
		// redrawn at the new scale.
		menubuilder.setSingleChoiceItems(R.array.timescale, Which, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				menualert.dismiss();
				mnoznik_ts=mnozniki_ts[which];
				img.reset();
			}
		});
		menualert=menubuilder.create();
		menualert.show();
	}

	private void amplitudeEdit() {
		menubuilder=new AlertDialog.Builder(this);
		menubuilder.setTitle(R.string.chooseam).setCancelable(true);
		int i=0;
		int Which=0;
		// Same preselection as the time-scale dialog, over the five amplitude factors.
		while(i<5) {
			if(mnozniki_am[i]==mnoznik_am) Which=i;
			i++;
		}
		menubuilder.setSingleChoiceItems(R.array.amplitude, Which, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				menualert.dismiss();
				mnoznik_am=mnozniki_am[which];
				img.reset();
			}
		});
		menualert=menubuilder.create();
		menualert.show();
	}

	private void filtersEdit() {
		Intent i=new Intent(this, FiltersEditActivity.class);
		startActivityForResult(i, ACTIVITY_FL);
	}

	private void startExamination() {
		menubuilder=new AlertDialog.Builder(this);
		menubuilder.setTitle(getString(R.string.chooseexamination)).setCancelable(true);
		menubuilder.setItems(R.array.examinationtype, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is a 10 s recording that stops and saves by itself, with the stop button
				// and text hidden. Item 1 runs up to 65 s with the button shown. Any other item
				// keeps the previous maxLen and exAuto.
				if(which==0) {
					maxLen=10;
					exAuto=true;
				} else if (which==1) {
					maxLen=65;
					exAuto=false;
				}
				runExamination();

			}
		});
		menualert=menubuilder.create();
		menualert.show();
	}

	private void runExamination() {
		// Nothing happens without a connected source. Starting replaces exQ, so packets of an
		// unsaved earlier recording are discarded.
		if(ecgDataSource!=null && ecgDataSource.isConnected()) {
			exQ = new LinkedList<EcgPack>();
			exInProgress = true;
			img.reset();
			mProgress.setVisibility(View.VISIBLE);
			if (exAuto) {
				mButton.setVisibility(View.GONE);
				mTextView.setVisibility(View.GONE);
			} else {
				mButton.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
			}
			layout_2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws the recording into a PDF with iText direct content, using points from the bottom-left
	 * corner, where 28.3464 points make 1 cm. PDF_channelsperpage spreads the channels over pages.
	 * Each page gets a header box, an optional analysis line, 1 mm and 5 mm grids, traces and lead
	 * labels, plus an optional rhythm strip in 12-channel landscape. If the analysis succeeded, a
	 * final page shows patient and examination data and the representative beats with wave
	 * markers.
	 */
	private Uri createPDF() {
		Pair<Uri, OutputStream> uriStreamPair = FileUtils.getUriOutputStreamPair(getContentResolver(), NewExaminationFacadeActivity.filename, "pdf");
		final OutputStream output = uriStreamPair.second;
		final String[] kanaly={"  I", " II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
		final String[] ampl={"2,5", "5", "10", "20", "40"};
		final String[] timescale={"2,5", "5", "10", "25", "50", "100"};
		final String[] filtroI={"0,05", "0,12", "0,25"};
		final String[] filtroSP={"25", "35", "150"};
		final String[] filtroPI={getString(R.string.offpowerline), "50", "60"};

		final int o = MTracePCActivity.PDF_orientation;
		final int c = MTracePCActivity.PDF_channelsperpage;
		// Converts a percentage to a 0–255 grey level: 50 gives 0.5*255 = 127.5, stored as 127.
		final int br = (int) ((((float) MTracePCActivity.PDF_brightness) * 0.01) * 255);
		final float[] pdfTimeScale = PdfSettings.getPdfTimeScale();
		final float[] pdfAmplitude = PdfSettings.getPdfAmplitude();
		// The same index picks the factor from PdfSettings and the label from timescale[] or
		// ampl[], so each pair of arrays must stay aligned.
		final float ts = pdfTimeScale[MTracePCActivity.PDF_sendtimescale];
		final float am = pdfAmplitude[MTracePCActivity.PDF_sendamplitude];
		final Document doc = getDocument();
		final PdfWriter writer;
		try {
			writer = PdfWriter.getInstance(doc, output);
		} catch (DocumentException e) {
			Log.e("NEA", "Can't create writer of PDF document with URI: " + uriStreamPair.first.getPath());
			throw new RuntimeException("Can't create writer of PDF document with URI: " + uriStreamPair.first.getPath());
		}
		doc.open();

		doc.getPageSize().getWidth();
		float a4_y=doc.getPageSize().getHeight();

		int liczba_stron=0;
		int ile_kan_na_str;
		// Pages times channels per page is always 12: 12×1, 4×3, 2×6, or 1×12 for any other value.
		if(c==0) {
			liczba_stron=12;
			ile_kan_na_str=1;
		}
		else if(c==1) {
			liczba_stron=4;
			ile_kan_na_str=3;
		}
		else if(c==2) {
			liczba_stron=2;
			ile_kan_na_str=6;
		}
		else {
			liczba_stron=1;
			ile_kan_na_str=12;
		}

		// size of the chart area in points
		float szer;
		float wys;
		// Chart area in points: landscape is 27 × 18 cm (765.3528 × 510.2352) and portrait is 19 ×
		// 26 cm (538.5816 × 737.0064).
		if(o==0) {
			szer=765.3528f;
			wys=510.2352f;
		} else {
			szer=538.5816f;
			wys=737.0064f;
		}

		// wykonane is true when the analysis failed. The results line is then omitted, the header
		// band is 2 cm instead of 3 cm, the grid uses the full height, and the final analysis page
		// is skipped.
		boolean wykonane=false;
		if(analysisError<0)
			wykonane=true;

		// The extra strip is drawn only in landscape with all 12 channels on one page and a
		// non-zero additional_lead, which is a 1-based column of ecgdata.
		boolean dodatkowe=ile_kan_na_str==12 && o==0 && MTracePCActivity.additional_lead!=0;

		for(int strona=0; strona<liczba_stron; strona++) {
			PdfContentByte cb=writer.getDirectContent();
			float wys_siatki;
			int naglowek_cm;
			if(wykonane) {
				wys_siatki=wys;
				naglowek_cm=2;
			} else {
				wys_siatki=wys-28.3464f;
				naglowek_cm=3;
			}

			cb.setRGBColorStroke(0x66, 0x66, 0x66);
			cb.setLineWidth(1);

			// Header box from 1 cm to 2 cm below the page top, starting 1 cm from the left edge,
			// split by a vertical line at half the chart width.
			float gora=a4_y-28.3464f;
			cb.moveTo(28.3464f, gora);
			float prawa=28.3464f+szer;
			cb.lineTo(prawa, gora);
			float dol=a4_y-56.6928f;
			cb.lineTo(prawa, dol);
			cb.lineTo(28.3464f, dol);
			cb.lineTo(28.3464f, gora);
			float srodek=0.5f*szer;
			cb.moveTo(srodek, gora);
			cb.lineTo(srodek, dol);
			cb.stroke();

			// A second box, 2 cm to 3 cm below the top, holds the analysis line.
			if(!wykonane) {
				cb.setLineWidth(1);
				cb.moveTo(28.3464f, dol);
				float dol2=a4_y-85.0392f;
				cb.lineTo(28.3464f, dol2);
				cb.lineTo(prawa, dol2);
				cb.lineTo(prawa, dol);
				cb.stroke();
			}

			// fine grid, 1 mm
			cb.setRGBColorStroke(br, br, br);
			cb.setLineWidth(0.1f);
			// Vertical 1 mm lines: each lineTo draws one line down and the moveTo jumps 1 mm right
			// and back to the top, so one path holds every line; a 27 cm width gives 270
			// iterations.
			float start_y=a4_y-naglowek_cm*28.3464f;
			cb.moveTo(28.3464f, start_y);
			for (int i=0; i<szer*10/28.3464f; i++) {
				float x=i*28.3464f/10+28.3464f;
				cb.lineTo(x, start_y-wys+(naglowek_cm-2)*28.3464f);
				cb.moveTo(x+2.83464f, start_y);
			}
			cb.moveTo(28.3464f, start_y);
			float przesuniecie=naglowek_cm-2;
			// Horizontal 1 mm lines are drawn the same way, from the grid top down through the
			// grid height.
			for (int i=0; i<=wys_siatki*10/28.3464f-przesuniecie; i++) {
				float y=start_y-i*28.3464f/10;
				cb.lineTo(prawa, y);
				cb.moveTo(28.3464f, y-2.83464f);
			}
			// In landscape, one closing horizontal line is drawn half a centimetre below the last
			// whole centimetre of the grid.
			if(MTracePCActivity.PDF_orientation==0) {
				cb.lineTo(prawa, start_y-14.1732f-(int) (wys_siatki/28.3464f-przesuniecie)*28.3464f);
			}
			cb.stroke();

			// coarse grid, 5 mm
			cb.setRGBColorStroke(br, br, br);
			cb.setLineWidth(0.4f);
			cb.moveTo(28.3464f, start_y);
			// The 5 mm lines use the same jump pattern with 14.1732-point steps and a thicker
			// stroke.
			for (int i=0; i<=szer*2/28.3464f; i++) {
				float x=i*14.1732f+28.3464f;
				cb.lineTo(x, start_y-wys+przesuniecie*28.3464f);
				cb.moveTo(x+14.1732f, start_y);
			}
			cb.moveTo(28.3464f, start_y);
			for (int i=0; i<=wys_siatki*2/28.3464f; i++) {
				float y=start_y-i*14.1732f;
				cb.lineTo(prawa, y);
				cb.moveTo(28.3464f, y-14.1732f);
			}
			cb.stroke();

			cb.beginText();
			BaseFont czcionka = null;
			try {
				// The font is created again for each page; on failure the stack trace is printed
				// and czcionka stays null.
				czcionka=BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.CP1250, false);
			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String title=getString(R.string.print_ekgexam);
			String data=getString(R.string.date)+" "+data_broad+"    "+godzina_broad;
			String patient=getString(R.string.add_surname)+NewExaminationFacadeActivity.surname+"     "+getString(R.string.add_name)+NewExaminationFacadeActivity.name+"     ID:"+NewExaminationFacadeActivity.ID+"     ";
			String doktor=getString(R.string.operatorname)+" "+NewExaminationFacadeActivity.operator;

			String filtry=getString(R.string.menu_timescale)+": "+timescale[MTracePCActivity.PDF_sendtimescale]+" mm/s          "+
					getString(R.string.menu_amplitude)+": "+ampl[MTracePCActivity.PDF_sendamplitude]+" mm/mV          "+getString(R.string.menu_filters)+": "+filtroI[isoline_user]+"/"+filtroSP[lowpass_user];
			if (powerline_user > 0) {
				filtry+="/"+filtroPI[powerline_user]+" Hz          "+getString(R.string.fullappname)+" v3.18";
			} else {
				filtry+=" Hz          "+getString(R.string.fullappname)+" v3.18";
			}
			String msg;
			if(analysisError <0){
				msg="";
				msg+=getString(R.string.analysisError);
			} else {
				msg="HR: " + analysisHR + "/min";
				msg += "   P: " + analysisP + "ms";
				msg += "   PR: " + analysisPR + "ms";
				msg += "   *QRS: " + analysisQRS + "ms";
				msg += "   QT: " + analysisQT + "ms";
				msg += "   QTc: " + analysisQTc + "ms";
			}

			float y_tytulu=gora-18.8976f;
			cb.moveText(35.433f, y_tytulu);
			cb.setFontAndSize(czcionka, (float)14);
			cb.showText(title);
			cb.endText();

			if(!wykonane) {
				cb.beginText();
				cb.moveText(35.433f, dol-18.8976f);
				cb.setFontAndSize(czcionka, (float)14);
				cb.showText(msg);
				cb.endText();
			}

			cb.beginText();
			cb.moveText(srodek-125, y_tytulu);
			cb.setFontAndSize(czcionka, (float)10.5);
			cb.showText(data);
			cb.endText();

			cb.beginText();
			float x_pacjenta=srodek+20;
			cb.moveText(x_pacjenta, gora-9.4488f-2.83464f);
			cb.setFontAndSize(czcionka, (float)10.5);
			cb.showText(patient);
			cb.endText();

			cb.beginText();
			cb.moveText(x_pacjenta, gora-28.3464f+3.5433f);
			cb.setFontAndSize(czcionka, (float)10.5);
			cb.showText(doktor);
			cb.endText();

			cb.beginText();
			cb.moveText(28.3464f, dol-wys-13);
			cb.setFontAndSize(czcionka, (float)10.5);
			cb.showText(filtry);
			cb.endText();


			cb.stroke();
			cb.setRGBColorStroke(0, 0, 0);

			float[] x_tmpp=new float[12];
			float[] y_tmpp=new float[12];
			float[] y_zero_position=new float[12];
			// krok_px is ts centimetres in points, and each sample advances a tenth of it; ts = 1
			// gives 2.83464 points, 1 mm, per sample.
			float krok_px=ts*28.3464f;
			float podzialka=krok_px/10;
			int ile_probek_w_rzedzie;
			int ile_probek_w_rzedzie2;
			// In 12-channel landscape, each of the two columns gets about half the width and the
			// rhythm strip gets the full width; otherwise one row spans the width. Both counts are
			// capped at exlen. With ts = 1 and the 27 cm width, (765.35−50)*5/28.3464 gives about
			// 126 samples per column row.
			if (ile_kan_na_str==12 && o==0) {
				ile_probek_w_rzedzie=(int) ((szer-50)*5/krok_px);
				ile_probek_w_rzedzie2=(int) ((szer-25)*10/krok_px);
			} else {
				ile_probek_w_rzedzie=(int) ((szer-25)*10/krok_px);
				ile_probek_w_rzedzie2=0;
			}
			if(ile_probek_w_rzedzie>exlen) {
				ile_probek_w_rzedzie=exlen;
			}
			if(ile_probek_w_rzedzie2>exlen) {
				ile_probek_w_rzedzie2=exlen;
			}
			for(int j=0; j<ile_kan_na_str; j++) {
				if (ile_kan_na_str==12 && o==0) {
					// Baselines sit at odd multiples of one division below the header band. In
					// 12-channel landscape the height is cut into 13 parts and lead j uses row
					// j%6, so leads 6–11 reuse the rows of 0–5 in the right column; otherwise n
					// channels use 2n+1 parts. Example: 3 channels in portrait, 737.0064/7 ≈
					// 105.29, so lead 0 sits 105.29 + 85.04 ≈ 190.33 points below the page top.
					y_zero_position[j]=a4_y-((j%6*2+1)*(wys/13)+85.0392f);
				} else {
					y_zero_position[j]=a4_y-((j*2+1)*(wys/(ile_kan_na_str*2+1))+85.0392f);
				}
				if (wykonane) {
					if (ile_kan_na_str==12 && o==0) {
						y_zero_position[j]=a4_y-((j%6*2+1)*(wys/12)+56.6928f);
					} else {
						y_zero_position[j]=a4_y-((j*2+1)*(wys/(ile_kan_na_str*2))+56.6928f);
					}
				}
				// With the strip, the height is cut into 15 parts (14 without the results band),
				// leaving row 13 for the strip below the six lead rows at 1–11.
				if (dodatkowe) {
					if(wykonane)
						y_zero_position[j]=a4_y-((j%6*2+1)*(wys/14)+56.6928f);
					else
						y_zero_position[j]=a4_y-((j%6*2+1)*(wys/15)+85.0392f);
				}
				// The arrays are new for each page, so every trace starts at its baseline and at x
				// = 53.3464 (25 points past the 1 cm margin), or half the width further for the
				// right column.
				if(y_tmpp[j]==0) {
					y_tmpp[j]=y_zero_position[j];
				}
			}
			float start_dodatkowy_y=a4_y-(wykonane ? wys/14*13+56.6928f : wys/15*13+85.0392f);

			for(int j=0; j<ile_kan_na_str; j++) {
				if(x_tmpp[j]==0) {
					x_tmpp[j]=53.346397f;
					if(j/6 ==1 && o==0)
						x_tmpp[j]=szer/2+53.346397f;
				}
			}

			cb.setLineWidth(1);

			for(int j=0; j<ile_kan_na_str; j++) {
				for(int j2=0; j2<ile_probek_w_rzedzie; j2++) {
					// Every row starts at sample 0, so all leads on a page, in both columns, show
					// the same time span; kanal picks this page's column of ecgdata.
					int kanal=strona*ile_kan_na_str+j;
					cb.moveTo(x_tmpp[j], y_tmpp[j]);
					// Vertical offset from the baseline is sample * 28.3464 * am / 20000 points; a
					// sample of 2000 with am 1 gives 2.83464 points.
					cb.lineTo(x_tmpp[j]+podzialka, y_zero_position[j]+ecgdata[j2][kanal]*28.3464f*am/20000);
					x_tmpp[j]+=podzialka;
					y_tmpp[j]=y_zero_position[j]+ecgdata[j2][kanal]*28.3464f*am/20000;
				}
			}

			if(dodatkowe) {
				float y_dodatkowy=start_dodatkowy_y;
				float x_dodatkowy=53.346397f;
				for(int j2=0; j2<ile_probek_w_rzedzie2; j2++) {
					cb.moveTo(x_dodatkowy, y_dodatkowy);
					x_dodatkowy+=podzialka;
					// additional_lead is 1-based, hence the -1 when indexing ecgdata.
					cb.lineTo(x_dodatkowy, ecgdata[j2][MTracePCActivity.additional_lead-1]*28.3464f*am/20000+start_dodatkowy_y);
					y_dodatkowy=ecgdata[j2][MTracePCActivity.additional_lead-1]*28.3464f*am/20000+start_dodatkowy_y;
				}
			}
			cb.stroke();

			// Labels are written at baseline height, left of where the trace starts; in 12-channel
			// landscape the second six go into the right column.
			if (ile_kan_na_str==12 && o==0) {
				for(int j=0; j<6; j++) {
					cb.beginText();
					cb.moveText(30.3464f, y_zero_position[j]);
					cb.setFontAndSize(czcionka, (float)16);
					cb.showText(kanaly[strona*ile_kan_na_str+j]);
					cb.endText();
				}
				for(int j=6; j<12; j++) {
					cb.beginText();
					cb.moveText(30.3464f+szer/2, y_zero_position[j]);
					cb.setFontAndSize(czcionka, (float)16);
					cb.showText(kanaly[strona*ile_kan_na_str+j]);
					cb.endText();
				}
			} else {
				for(int j=0; j<ile_kan_na_str; j++) {
					cb.beginText();
					cb.moveText(30.3464f, y_zero_position[j]);
					cb.setFontAndSize(czcionka, (float)16);
					cb.showText(kanaly[strona*ile_kan_na_str+j]);
					cb.endText();
				}
			}

			if (dodatkowe) {
				cb.beginText();
				cb.moveText(30.3464f, start_dodatkowy_y);
				cb.setFontAndSize(czcionka, (float)16);
				cb.showText(kanaly[MTracePCActivity.additional_lead-1]);
				cb.endText();
			}
			doc.newPage();
		}
		PdfContentByte cb;

		// The analysis page is added only when the analysis succeeded.
		if(wykonane==false) {
			doc.newPage();
			cb=writer.getDirectContent();
			BaseFont czcionka = null;
			try {
				czcionka=BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.CP1250, false);
			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			cb.setRGBColorStroke(0x66, 0x66, 0x66);
			// Frame positions in points below the top: patient data from 2 cm and examination data
			// from 6 cm, both 7 cm wide from the 1 cm margin. The beats frame is 8 cm × 11 cm and
			// starts 1 cm right of half the chart width.
			float liniaSrodkowa=szer/2;
			float tpy=a4_y-56.6928f;
			float tpy2=a4_y-170.0784f;
			float lewaWykresu=liniaSrodkowa+28.3464f;

			cb.beginText();
			cb.moveText(liniaSrodkowa-56.6928f, a4_y-28.3464f);
			cb.setFontAndSize(czcionka, 16);
			cb.showText(getString(R.string.analysis_result));
			cb.endText();

			// patient data frame
			cb.setLineWidth(0.5f);
			cb.moveTo(28.3464f, tpy);
			cb.lineTo(226.7712f, tpy);
			float bty=tpy-85.0392f;
			cb.lineTo(226.7712f, bty);
			cb.lineTo(28.3464f, bty);
			cb.lineTo(28.3464f, tpy);
			cb.stroke();
			// examination data frame
			cb.setLineWidth(0.5f);
			cb.moveTo(28.3464f, tpy2);
			cb.lineTo(226.7712f, tpy2);
			float bty2=tpy2-170.0784f;
			cb.lineTo(226.7712f, bty2);
			cb.lineTo(28.3464f, bty2);
			cb.lineTo(28.3464f, tpy2);
			cb.stroke();
			// representative beats frame
			cb.setLineWidth(0.5f);
			cb.moveTo(lewaWykresu, tpy);
			float prawaWykresu=226.7712f+lewaWykresu;
			cb.lineTo(prawaWykresu, tpy);
			float dolWykresu=tpy-311.8104f;
			cb.lineTo(prawaWykresu, dolWykresu);
			cb.lineTo(lewaWykresu, dolWykresu);
			cb.lineTo(lewaWykresu, tpy);
			cb.stroke();

			cb.setRGBColorStroke(br, br, br);
			cb.setLineWidth(0.1f);
			cb.moveTo(lewaWykresu, tpy);
			// 80 and 110 fine lines fill the 8 cm × 11 cm frame at 1 mm spacing; 16 and 22 coarse
			// lines do the same at 5 mm.
			for(int u=0; u<80; u++) {
				float x=u*28.3464f/10+lewaWykresu;
				cb.lineTo(x, dolWykresu);
				cb.moveTo(x+2.83464f, tpy);
			}
			cb.moveTo(lewaWykresu, tpy);
			for(int u=0; u<110; u++) {
				float y=tpy-u*2.83464f;
				cb.lineTo(prawaWykresu, y);
				cb.moveTo(lewaWykresu, y-2.83464f);
			}
			cb.stroke();
			cb.setRGBColorStroke(br, br, br);
			cb.setLineWidth(0.4f);
			cb.moveTo(lewaWykresu, tpy);
			for(int u=0; u<16; u++) {
				float x=u*28.3464f/2+lewaWykresu;
				cb.lineTo(x, dolWykresu);
				cb.moveTo(x+14.1732f, tpy);
			}
			cb.moveTo(lewaWykresu, tpy);
			for(int u=0; u<22; u++) {
				float y=tpy-u*14.1732f;
				cb.lineTo(prawaWykresu, y);
				cb.moveTo(lewaWykresu, y-14.1732f);
			}
			cb.stroke();
			cb.stroke();
			cb.setRGBColorStroke(0, 0, 0);

			float[] tx=new float[12];
			float[] ty=new float[12];
			float[] ty_zero=new float[12];
			float podzialka=ts*28.3464f/10;
			for(int i=0; i<12; i++) {
				// Lead i%6 is placed (i%6+1)*51.97 − 28.35 points below the frame top, so lead 0
				// sits at 23.62 and lead 5 at 283.46 within the 311.81-point frame; leads 6–11 are
				// shifted 4 cm right.
				ty_zero[i]=tpy-(i%6+1)*2*25.9842f+28.3464f;
				if(ty[i]==0) {
					ty[i]=ty_zero[i];
				}
			}
			for(int i=0; i<12; i++) {
				if(tx[i]==0) {
					tx[i]=25+lewaWykresu;
					if(i/6==1) {
						tx[i]+=113.3856f;
					}
				}
			}

			String str="-";
			for(int j=0; j<analysisList.size(); j++) {
				cb.setLineWidth(1);
				cb.setRGBColorStroke(0, 0, 0);
				int mm2=analysisList.get(j).leadID;
				switch(analysisList.get(j).leadID) {
					case 0:
						str="I";
						break;
					case 1:
						str="II";
						break;
					case 2:
						str="III";
						break;
					case 3:
						str="aVR";
						break;
					case 4:
						str="aVL";
						break;
					case 5:
						str="aVF";
						break;
					case 6:
						str="V1";
						break;
					case 7:
						str="V2";
						break;
					case 8:
						str="V3";
						break;
					case 9:
						str="V4";
						break;
					case 10:
						str="V5";
						break;
					case 11:
						str="V6";
						break;
					default:
						mm2=-1;

				}
				int pocz = analysisList.get(j).begin;
				int kon = analysisList.get(j).end;

				cb.beginText();
				cb.moveText(tx[mm2]-20, ty_zero[mm2]);
				cb.setFontAndSize(czcionka, 10);
				cb.showText(str);
				cb.endText();
				// Draws the beat from the lead's ecgdata samples begin to end inclusive, one
				// podzialka per sample, so wave boundaries given as sample indices line up with
				// the trace.
				for (int i=pocz; i<=kon; i++) {
					cb.moveTo(tx[mm2], ty[mm2]);
					cb.lineTo(tx[mm2]+podzialka, ty_zero[mm2]+ecgdata[i][mm2]*28.3464f*am/20000);
					tx[mm2]+=podzialka;
					ty[mm2]=ty_zero[mm2]+ecgdata[i][mm2]*28.3464f*am/20000;
				}
				cb.stroke();

				// markers of wave boundaries
				cb.setLineWidth(0.4f);
				cb.setRGBColorStroke(0, 0, 0);
				// x is rewound to the row start so that the markers below fall on the same samples
				// as the trace.
				tx[mm2]=25+lewaWykresu;
				if(mm2>=6) {
					tx[mm2]+=113.3856f;
				}
				for (; pocz<=kon; pocz++) {
					// A 5 mm tall tick (±7.0866 points) marks each sample equal to Pon, Poff,
					// QRSon, Ton or Toff.
					if(pocz== analysisList.get(j).Pon||pocz== analysisList.get(j).Poff||pocz== analysisList.get(j).QRSon||
                            pocz== analysisList.get(j).Ton || pocz== analysisList.get(j).Toff) {
						cb.moveTo(tx[mm2], ty_zero[mm2]-7.0866f);
						cb.lineTo(tx[mm2], ty_zero[mm2]+7.0866f);
					}
					tx[mm2]+=podzialka;
				}
				cb.stroke();
			}
			cb.stroke();

			String title="  "+getString(R.string.analysis_patientdata);
			String name=getString(R.string.add_name)+" "+NewExaminationFacadeActivity.name;
			String surname=getString(R.string.add_surname)+" "+NewExaminationFacadeActivity.surname;
			String userid=getString(R.string.analysis_insurance)+" "+NewExaminationFacadeActivity.insuranceNumber;
			String age=getString(R.string.age)+" "+((int) NewExaminationFacadeActivity.age);
			String birth=getString(R.string.analysis_borndate)+" "+NewExaminationFacadeActivity.birth;
			String title2="  "+getString(R.string.analysis_examination);
			String date=getString(R.string.date)+" "+data_broad+"    "+godzina_broad;
			String time=getString(R.string.lenght)+" 10s";
			String srr="HR: " + analysisHR + "/min";
			srr += "   P: " + analysisP + "ms";
			srr += "   PR: " + analysisPR + "ms";
			srr += "   *QRS: " + analysisQRS + "ms";
			srr += "   QT: " + analysisQT + "ms";
			srr += "   QTc: " + analysisQTc + "ms";

			float lex=38.346397f;
			cb.beginText();
			cb.moveText(lex, tpy-15);
			cb.setFontAndSize(czcionka, 12);
			cb.showText(title);
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy-30);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(name);
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy-42);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(surname);
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy-54);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(userid);
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy-66);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(age);
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy-78);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(birth);
			cb.endText();

			cb.beginText();
			cb.moveText(lex, tpy2-15);
			cb.setFontAndSize(czcionka, 12);
			cb.showText(title2);
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-30);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(date);
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-42);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(time);
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-60);
			cb.setFontAndSize(czcionka, 10);
			cb.showText("HR: "+analysisHR+"/min");
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-75);
			cb.setFontAndSize(czcionka, 10);
			cb.showText("P: "+analysisP+"ms"+"   PR:"+analysisPR+"ms");
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-90);
			cb.setFontAndSize(czcionka, 10);
			cb.showText("*QRS: "+analysisQRS+"ms");
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-105);
			cb.setFontAndSize(czcionka, 10);
			cb.showText("QT: "+analysisQT+"ms"+"   QTc: "+analysisQTc+"ms");
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-130);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(getString(R.string.analysis_axis)+" P: "+analysisPangle+"\u00B0");
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-145);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(getString(R.string.analysis_axis)+" QRS: "+analysisQRSangle+"\u00B0");
			cb.endText();
			cb.beginText();
			cb.moveText(lex, tpy2-160);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(getString(R.string.analysis_axis)+" T: "+analysisTangle+"\u00B0");
			cb.endText();

			cb.beginText();
			cb.moveText(szer-(150.0f), 28.3464f);
			cb.setFontAndSize(czcionka, 10);
			cb.showText(getString(R.string.fullappname)+" v3.18");
			cb.endText();
		}


		// Closing the document finishes the PDF output; the returned Uri is the one FileUtils
		// paired with the stream.
		doc.close();
		return uriStreamPair.first;
	}


	private Document getDocument() {
		// Orientation 0 is landscape. The margins do not move direct-content drawing, which uses
		// absolute page coordinates.
		if (MTracePCActivity.PDF_orientation == 0) {
			return new Document(PageSize.A4.rotate(), 0F, 0F, 30F, 0F);
		} else {
			return new Document(PageSize.A4, 0F, 0F, 30F, 0F);
		}
	}

	/**
	 * Assembles an SCP-ECG record from four sections: 0 (pointer table), 1 (header fields), 3
	 * (lead definitions) and 6 (samples). The local names differ from what they hold: section_6
	 * holds section 1, section_12 holds section 3 and section_3 holds section 6. Section 0's table
	 * is filled before its CRC. A 6-byte record header with the CRC and total length precedes the
	 * sections, which are copied in the order 0, 1, 3, 6, and the record CRC is computed last.
	 */
	private byte[] getSCP() {
		byte[] section_12;
		byte[] section_3;
		byte[] section_6;
		// 1-based position in the record where the next section starts; the 6-byte record header
		// puts section 0 at 7.
		int offset = 7;
		byte[] zawartosc = null;
		int ilesekcjiwsrodku;
		int c;
		int m;
		short CRC=0;
		ilesekcjiwsrodku=12;
		section_12=createSection3();
		section_3=createSection6();
		section_6=createSection1();
		zawartosc=createSection0();
		System.out.println("--debug SCP sekcje len: 0:"+zawartosc.length+" 1:"+section_6.length+" 3:"+section_12.length+" 6:"+section_3.length);
		// Twelve table entries of 10 bytes each (2-byte id, 4-byte length, 4-byte position) start
		// at byte 16 of section 0 and fill it exactly: 16 + 120 = 136.
		int offset_kod=16;
		// section pointer table of section 0
		for(int i2=0; i2<ilesekcjiwsrodku; i2++) {
			zawartosc[offset_kod]=(byte) (i2 & 0xff);

			offset_kod++;
			zawartosc[offset_kod]=(byte) ((i2 >> 8) & 0xff);
			offset_kod++;

			// Section 0 gets its own length and position 7. Each present section gets the length
			// from bytes 4–7 of its header and the current offset, and ids without a section get
			// zeros. Offsets accumulate in id order, so the copy order below must stay 0, 1, 3, 6.
			if(i2==0) {
				zawartosc[offset_kod]=zawartosc[4];
				offset_kod++;
				zawartosc[offset_kod]=zawartosc[5];
				offset_kod++;
				zawartosc[offset_kod]=zawartosc[6];
				offset_kod++;
				zawartosc[offset_kod]=zawartosc[7];
				offset_kod++;
				zawartosc[offset_kod]=7;
				offset_kod++;

				zawartosc[offset_kod]=(0);
				offset_kod++;
				zawartosc[offset_kod]=(0);
				offset_kod++;
				zawartosc[offset_kod]=(0);
				offset_kod++;
				// Example for 5000 samples: section 0 at 7, section 1 at 143, section 3 at 143
				// plus section 1's length, and section 6 (5000*16 + 38 = 80038 bytes) 90 bytes
				// after that.
				c=toInt(zawartosc[4], zawartosc[5], zawartosc[6], zawartosc[7]);
				offset+=c;
			} else if(i2==1) {
				zawartosc[offset_kod]=section_6[4];
				offset_kod++;
				zawartosc[offset_kod]=section_6[5];
				offset_kod++;
				zawartosc[offset_kod]=section_6[6];
				offset_kod++;
				zawartosc[offset_kod]=section_6[7];
				offset_kod++;
				zawartosc[offset_kod]=(byte) (offset & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 8) & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 16) & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 24) & 0xff);
				offset_kod++;
				c=toInt(section_6[4], section_6[5], section_6[6], section_6[7]);
				offset+=c;
			} else if(i2==3) {
				zawartosc[offset_kod]=section_12[4];
				offset_kod++;
				zawartosc[offset_kod]=section_12[5];
				offset_kod++;
				zawartosc[offset_kod]=section_12[6];
				offset_kod++;
				zawartosc[offset_kod]=section_12[7];
				offset_kod++;
				zawartosc[offset_kod]=(byte) (offset & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 8) & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 16) & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 24) & 0xff);
				offset_kod++;
				c=toInt(section_12[4], section_12[5], section_12[6], section_12[7]);
				offset+=c;
			} else if(i2==6) {
				zawartosc[offset_kod]=section_3[4];
				offset_kod++;
				zawartosc[offset_kod]=section_3[5];
				offset_kod++;
				zawartosc[offset_kod]=section_3[6];
				offset_kod++;
				zawartosc[offset_kod]=section_3[7];
				offset_kod++;
				zawartosc[offset_kod]=(byte) (offset & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 8) & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 16) & 0xff);
				offset_kod++;
				zawartosc[offset_kod]=(byte) ((offset >> 24) & 0xff);
				offset_kod++;
				c=toInt(section_3[4], section_3[5], section_3[6], section_3[7]);
				offset+=c;
			} else {
				zawartosc[offset_kod]=0;
				offset_kod++;
				zawartosc[offset_kod]=0;
				offset_kod++;
				zawartosc[offset_kod]=0;
				offset_kod++;
				zawartosc[offset_kod]=0;
				offset_kod++;
				zawartosc[offset_kod]=0;
				offset_kod++;
				zawartosc[offset_kod]=0;
				offset_kod++;
				zawartosc[offset_kod]=0;
				offset_kod++;
				zawartosc[offset_kod]=0;
				offset_kod++;
			}
		}
		// Section 0's CRC must come after the table is filled, because it covers those bytes.
		CRC=CRCCITT(zawartosc);
		zawartosc[0+1]=(byte) (CRC >> 8 & 0xFF);
		zawartosc[0]=(byte) (CRC & 0xFF);

		int fuu;
		// offset now points one past the last 1-based position, so the record length is offset −
		// 1: 6 header bytes plus all section lengths.
		fuu=offset-1;
		System.out.println("--debug filesize: "+fuu);
		byte[] inBuf=new byte[fuu];
		inBuf[0]=0;
		inBuf[0+1]=0;
		inBuf[0+2]=(byte) (fuu & 0xFF);
		inBuf[0+3]=(byte) (fuu >> 8 & 0xFF);
		inBuf[0+4]=(byte) (fuu >> 16 & 0xFF);
		inBuf[0+5]=(byte) (fuu >> 24 & 0xFF);
		offset_kod=6;
		for (m=0; m<zawartosc.length;) {
			inBuf[offset_kod]=zawartosc[m];
			offset_kod++;
			m++;
		}
		for (m=0; m<section_6.length;) {
			inBuf[offset_kod]=section_6[m];
			offset_kod++;
			m++;
		}
		for (m=0; m<section_12.length;) {
			inBuf[offset_kod]=section_12[m];
			offset_kod++;
			m++;
		}
		for (m=0; m<section_3.length;) {
			inBuf[offset_kod]=section_3[m];
			offset_kod++;
			m++;
		}
		// The record CRC comes last and covers everything after its own two bytes, including
		// section 0's CRC.
		int crc22=CRCCITT(inBuf);
		inBuf[0+1]=(byte) (crc22 >> 8 & 0xFF);
		inBuf[0]=(byte) (crc22 & 0xFF);
		return inBuf;
	}

	/**
	 * Writes a record from getSCP to the output FileUtils returns for the facade's file name with
	 * "scp". A write failure aborts with an unchecked exception, while a failure on close is only
	 * logged. getSCP builds the record anew here, separately from the one analysed in MCCanaliza.
	 */
	private Uri createSCP() {
		byte[] inBuf = getSCP();
		final Pair<Uri, OutputStream> uriStreamPair = FileUtils.getUriOutputStreamPair(getContentResolver(), NewExaminationFacadeActivity.filename, "scp");
		OutputStream output = uriStreamPair.second;
		try{
			System.out.println("--debug2 inBuf "+inBuf.length);
			output.write(inBuf);
		} catch(Exception e){
			throw new RuntimeException("Can't write byte stream to URI:" + uriStreamPair.first.getPath(), e);
		}
		try {
			output.flush();
			output.close();
		} catch (IOException e) {
			Log.e("NEA", "SCP cant close file");
		}
		return uriStreamPair.first;
	}

	// CRC-CCITT over everything after the first two bytes
	private short CRCCITT(byte[] arr) {
		// Working copy of the covered bytes, from index 2 to the end.
		int length=arr.length-2;
		byte[] a;
		a=new byte[length];
		// Bitwise CRC, most significant bit first, starting at 0xFFFF with polynomial 0x1021. Bits
		// shifted past bit 15 stay in the int but are never tested, and the final mask drops them.
		int crc = 0xFFFF;
		int z=2;
		for(z=2; z<arr.length; z++) {
			a[z-2]=arr[z];
		}

		int i = 0;
		while (i < length) {
			byte datab = a[i];

			int j = 7;
			while (j >= 0) {
				boolean bita = ((datab >> j & 1) == 1);
				boolean bitb = ((crc >> 15 & 1) == 1);
				crc <<= 1;
				if (bita ^ bitb) {
					crc ^= 0x1021;
				}

				j -= 1;
			}

			i += 1;
		}

		// Callers store the result with the low byte at index 0 and the high byte at index 1.
		crc &= 0xffff;

		return (short) crc;
	}

	/**
	 * Lead-definition section of a fixed 90 bytes: a 16-byte header, the lead count 8, one flag
	 * byte and eight 9-byte entries. Each entry gives start sample 1, end sample exlen (4 bytes,
	 * little-endian) and a code from 1 to 8, one per stored lead in order.
	 */
	byte[] createSection3(){
		byte[] bufor;
		short c;
		int itmp;
		bufor=new byte[90];
		bufor[0]=0;
		bufor[0+1]=0;
		bufor[0+2]=3;
		bufor[0+3]=0;
		bufor[0+4]=90;
		bufor[0+5]=0;
		bufor[0+6]=0;
		bufor[0+7]=0;
		bufor[0+8]=(byte) 13;
		bufor[0+9]=(byte) 13;
		bufor[0+10]=0;
		bufor[0+11]=0;
		bufor[0+12]=0;
		bufor[0+13]=0;
		bufor[0+14]=0;
		bufor[0+15]=0;


		bufor[0+16]=8;
		bufor[0+17]=4;

		// one 9-byte entry per stored lead
		for(int i=0; i<8*9; i+=9) {
			bufor[i+18]=1;
			bufor[i+19]=0;
			bufor[i+20]=0;
			bufor[i+21]=0;
			itmp=exlen;
			bufor[i+22]=(byte) (itmp%256);
			bufor[i+23]=(byte) ((itmp>>8)%256);
			bufor[i+24]=(byte) ((itmp>>16)%256);
			bufor[i+25]=(byte) ((itmp>>24)%256);
			bufor[i+26]=(byte) (i/9+1);
		}

		c = CRCCITT(bufor);

		bufor[1]=(byte)(c>>8 & 0xFF);
		bufor[0]=(byte)(c & 0xFF);
		return bufor;
	}

	/**
	 * Sample section: a 16-byte header, six more fixed bytes, eight 2-byte lead lengths (exlen*2
	 * each) ending at byte 37, and the samples from byte 38. For 5000 samples the size is 5000*16
	 * + 38 = 80038.
	 */
	byte[] createSection6(){
		byte[] bufor;
		short c;
		int itmp;
		bufor=new byte[exlen*(2*8)+38];
		bufor[0]=0;
		bufor[0+1]=0;
		bufor[0+2]=6;
		bufor[0+3]=0;
		itmp=exlen*(2*8)+38;
		bufor[0+4]=(byte) (itmp%256);
		bufor[0+5]=(byte) ((itmp>>8)%256);
		bufor[0+6]=(byte) ((itmp>>16)%256);
		bufor[0+7]=(byte) ((itmp>>24)%256);
		bufor[0+8]=13;
		bufor[0+9]=13;
		bufor[0+10]=0;
		bufor[0+11]=0;
		bufor[0+12]=0;
		bufor[0+13]=0;
		bufor[0+14]=0;
		bufor[0+15]=0;

		bufor[0+16]=(byte) -12;
		bufor[0+17]=(byte) 1;
		bufor[0+18]=(byte) -48;
		bufor[0+19]=(byte) 7;
		bufor[0+20]=0;
		bufor[0+21]=0;
		// Every lead gets the same byte length, since all leads hold exlen samples.
		for(int i=0; i<2*8; i+=2) {
			itmp=exlen*2;
			bufor[i+22]=(byte) (itmp%256);
			bufor[i+23]=(byte) ((itmp>>8)%256);
		}

		int offset=38;
		short buforArray;

		// derived leads III, aVR, aVL, aVF are not stored
		for(int i2=0; i2<12; i2++) {
			// Each stored lead's samples are written together, low byte first, before the next
			// lead begins.
			if(!(i2 ==2 || i2 == 3 || i2 == 4 || i2 == 5)) {
				for(int u = 0; u<exlen; u++) {
					buforArray=ecgdata[u][i2];
					bufor[offset]=(byte) (buforArray&0xFF);
					offset++;
					bufor[offset]=(byte) (buforArray>>8 & 0xFF);
					offset++;
				}
			}
		}
		c = CRCCITT(bufor);

		bufor[1]=(byte)(c>>8 & 0xFF);
		bufor[0]=(byte)(c & 0xFF);
		return bufor;
	}
	/**
	 * Header section built from tag-length-value fields: a tag byte, a 2-byte little-endian length
	 * and the value. Slots with jest false are left out. The others are concatenated after the
	 * 16-byte header and closed by tag 255 (byte -1) with length 0 and one more zero byte.
	 */
	byte[] createSection1(){
		byte[] bufor;
		int ilepol=20;
		// One field; gotowe serialises it as tag, length low byte, length high byte and value, so
		// a 6-byte value becomes 9 bytes.
		class pole{
			public byte wyroznik;
			public short dlugosc;
			public boolean jest;
			public byte[] var;
			public byte[] gotowe(){
				byte[] data;
				data=new byte[this.var.length+3];

				data[0]=this.wyroznik;
				data[0+1]=(byte)(this.var.length & 0xFF);
				data[0+2]=(byte)(this.var.length >> 8 & 0xFF);

				for(int i=0; i<this.var.length; i++) {
					data[i+3]=this.var[i];
				}
				return data;
			}
		}
		pole[] section=new pole[ilepol];
		byte[] resz;
		int i;
		int u;

		for (i=0; i<ilepol; i++) {
			section[i]=new pole();
			section[i].jest=false;
		}

		i=0;

		// Text values are stored one byte per char (the low 8 bits) with a terminating zero. An
		// empty surname or name leaves its field out, but the ID field is always written.
		section[i].wyroznik=(byte) 0;

		String string;
		string=NewExaminationFacadeActivity.surname;
		int l=string.length();
		if(l==0) {
			section[i].jest=false;
		}else {
			section[i].jest=true;
			section[i].var=new byte[string.length()+1];
			for(u=0; u<string.length(); u++) {
				section[i].var[u]=(byte) string.charAt(u);
			}
			section[i].var[string.length()]=(byte) 0;
		}
		i++;

		section[i].wyroznik=(byte) 1;
		string=NewExaminationFacadeActivity.name;
		l=string.length();
		if(l==0) {
			section[i].jest=false;
		}else {
			section[i].jest=true;
			section[i].var=new byte[string.length()+1];
			for(u=0; u<string.length(); u++) {
				section[i].var[u]=(byte) string.charAt(u);
			}
			section[i].var[string.length()]=(byte) 0;
		}
		i++;

		section[i].wyroznik=(byte) 2;
		string=NewExaminationFacadeActivity.ID;
		section[i].jest=true;
		section[i].var=new byte[string.length()+1];
		for(u=0; u<string.length(); u++) {
			section[i].var[u]=(byte) string.charAt(u);
		}
		section[i].var[string.length()]=(byte) 0;
		i++;



		// Age is written as a 2-byte little-endian number followed by a zero byte; 45 gives {45,
		// 0, 0}.
		section[i].wyroznik=(byte) 4;
		string=""+((int) NewExaminationFacadeActivity.age);
		l=string.length();
		if(l==0) {
			section[i].jest=false;
		}else {
			section[i].jest=true;
			section[i].var=new byte[3];
			int c2=Integer.valueOf(string);
			section[i].var[0]=(byte) (c2 & 0xFF);
			section[i].var[0+1]=(byte) (c2 >> 8 & 0xFF);

			section[i].var[2]=0;
		}
		i++;

		section[i].wyroznik=(byte) 5;
		string=""+NewExaminationFacadeActivity.birth;
		l=string.length();
		section[i].jest=true;
		if(l==0) {
			section[i].var=new byte[4];

			section[i].var[0]=(byte) 0;
			section[i].var[1]=(byte) 0;
			section[i].var[2]=(byte) 0;
			section[i].var[3]=(byte) 0;
		}else {
			// A "dd.mm.yyyy" birth string becomes year (2 bytes, little-endian), month and day.
			// Empty text, or text that does not split into three parts, gives four zero bytes; the
			// field is always present.
			String[] data=string.split("\\.");
			if(data.length!=3) {
				section[i].var=new byte[4];

				section[i].var[0]=(byte) 0;
				section[i].var[1]=(byte) 0;
				section[i].var[2]=(byte) 0;
				section[i].var[3]=(byte) 0;
			}else {
				section[i].var=new byte[4];

				int c=Integer.valueOf(data[2]);
				section[i].var[0]=(byte) (c & 0xFF);
				section[i].var[0+1]=(byte) (c >> 8 & 0xFF);
				c=Integer.valueOf(data[1]);
				section[i].var[2]=(byte) (c & 0xFF);
				c=Integer.valueOf(data[0]);
				section[i].var[3]=(byte) (c & 0xFF);
			}
		}
		i++;

		// These slots stay out of the buffer; the tag and value set on the third have no effect
		// while jest is false.
		section[i].jest=false;
		i++;
		section[i].jest=false;
		i++;
		section[i].jest=false;
		section[i].wyroznik=(byte) 8;
		section[i].var=new byte[1];
		section[i].var[0]=0;

		i++;
		// Fixed 50-byte value, always written.
		section[i].wyroznik=(byte) 14;
		section[i].jest=true;

		section[i].var=new byte[50];
		section[i].var[0]=(byte) 0;
		section[i].var[1]=(byte) 0;
		section[i].var[2]=(byte) 0;
		section[i].var[3]=(byte) 0;
		section[i].var[4]=(byte) 0;
		section[i].var[5]=(byte) 0;
		section[i].var[6]=(byte) 0;
		section[i].var[7]=(byte) -1;
		section[i].var[8]=(byte) 'M';
		section[i].var[9]=(byte) 'T';
		section[i].var[10]=(byte) 'R';
		section[i].var[11]=(byte) 'A';
		section[i].var[12]=(byte) 'C';
		section[i].var[13]=(byte) 0;
		section[i].var[14]=(byte) 0x0D;
		section[i].var[15]=(byte) 0xA0;
		section[i].var[16]=(byte) -1;
		section[i].var[17]=(byte) -16;
		section[i].var[18]=(byte) 0;
		section[i].var[19]=(byte) 0;
		section[i].var[20]=(byte) 0;
		section[i].var[21]=(byte) 0;
		section[i].var[22]=(byte) 0;
		section[i].var[23]=(byte) 0;
		section[i].var[24]=(byte) 0;
		section[i].var[25]=(byte) 0;
		section[i].var[26]=(byte) 0;
		section[i].var[27]=(byte) 0;
		section[i].var[28]=(byte) 0;
		section[i].var[29]=(byte) 0;
		section[i].var[30]=(byte) 0;
		section[i].var[31]=(byte) 0;
		section[i].var[32]=(byte) 0;
		section[i].var[33]=(byte) 0;
		section[i].var[34]=(byte) 0;
		section[i].var[35]=(byte) 0x05;
		section[i].var[36]=(byte) '1';
		section[i].var[37]=(byte) '0';
		section[i].var[38]=(byte) 0;
		section[i].var[39]=(byte) 0;
		section[i].var[40]=(byte) 0;
		section[i].var[41]=(byte) 0;
		section[i].var[42]=(byte) 'M';
		section[i].var[43]=(byte) '-';
		section[i].var[44]=(byte) 'T';
		section[i].var[45]=(byte) 'R';
		section[i].var[46]=(byte) 'A';
		section[i].var[47]=(byte) 'C';
		section[i].var[48]=(byte) 'E';
		section[i].var[49]=(byte) 0;
		i++;
		section[i].wyroznik=(byte) 25;
		l=4;
		section[i].jest=true;
		section[i].var=new byte[l];
		int c3;
		System.out.println("--debug66 "+data_broad+"    "+data_broad.substring(6));
		// data_broad is "dd.mm.yyyy" thanks to saveMCCMission's zero padding, so the fixed
		// substrings yield day, month and year. They are stored as year (little-endian) at 0–1,
		// month at 2 and day at 3.
		c3=(int)Integer.valueOf(data_broad.substring(0, 2));
		section[i].var[3]=(byte)c3;

		c3=(int)Integer.valueOf(data_broad.substring(3, 5));
		section[i].var[2]=(byte)c3;

		c3=(int)Integer.valueOf(data_broad.substring(6));
		section[i].var[0]=(byte) (c3 & 0xFF);
		section[i].var[0+1]=(byte) (c3 >> 8 & 0xFF);

		i++;
		section[i].wyroznik=(byte) 26;
		l=3;
		section[i].jest=true;
		section[i].var=new byte[l];
		// godzina_broad is "hh:mm:ss", stored as hour, minute and second bytes.
		c3=(int)Integer.valueOf(godzina_broad.substring(0, 2));
		section[i].var[0]=(byte) c3;
		c3=(int)Integer.valueOf(godzina_broad.substring(3, 5));
		section[i].var[1]=(byte) c3;
		c3=(int)Integer.valueOf(godzina_broad.substring(6));
		section[i].var[2]=(byte) c3;

		i++;
		section[i].wyroznik=(byte) 27;
		l=2;
		section[i].jest=true;
		section[i].var=new byte[l];
		// These are the same bytes incomingAck reads back: isoline 0/1/2 → 5/12/25, low-pass 0/1/2
		// → 25/35/-106, anything else → -1.
		if(isoline_user==0) section[i].var[0]=5;
		else if(isoline_user==1) section[i].var[0]=12;
		else if(isoline_user==2) section[i].var[0]=25;
		else section[i].var[0]=-1;
		section[i].var[1]=(byte) 0;

		i++;
		section[i].wyroznik=28;
		l=2;
		section[i].jest=true;
		section[i].var=new byte[l];
		if(lowpass_user==0) section[i].var[0]=25;
		else if(lowpass_user==1) section[i].var[0]=35;
		else if(lowpass_user==2) section[i].var[0]=(byte) -106;
		else section[i].var[0]=-1;
		section[i].var[1]=(byte) 0;
		i++;
		section[i].wyroznik=29;
		l=2;
		section[i].jest=true;
		section[i].var=new byte[l];
		if(powerline_user==0) section[i].var[0]=(byte) 0;
		else if(powerline_user==1) section[i].var[0]=(byte) 2;
		else if(powerline_user==2) section[i].var[0]=(byte) 1;
		else section[i].var[0]=(byte)-1;


		// The size is recounted from the present fields only; each costs 3 bytes more than its
		// value.
		ilepol=0;
		int now;
		for(u=0; u<20; u++) {
			if(section[u].jest) {
				ilepol+=section[u].var.length;
				ilepol+=3;
			}
		}
		// 16 header bytes, 3-byte terminator tag and one trailing byte
		ilepol+=20;
		bufor=new byte[ilepol];
		bufor[0]=(byte) 0;
		bufor[0+1]=(byte) 0;
		bufor[0+2]=(byte) 1;
		bufor[0+3]=(byte) 0;
		int itmp=ilepol;
		bufor[0+4]=(byte) (itmp&0xFF);
		bufor[0+5]=(byte) ((itmp>>8)&0xFF);
		bufor[0+6]=(byte) ((itmp>>16)&0xFF);
		bufor[0+7]=(byte) ((itmp>>24)&0xFF);
		bufor[0+8]=(byte) 13;
		bufor[0+9]=(byte) 13;
		bufor[0+10]=(byte) 0;
		bufor[0+11]=(byte) 0;
		bufor[0+12]=(byte) 0;
		bufor[0+13]=(byte) 0;
		bufor[0+14]=(byte) 0;
		bufor[0+15]=(byte) 0;
		now=0;
		// now counts the bytes written after the 16-byte header.
		for(u=0; u<20; u++) {
			if(section[u].jest)
				resz=section[u].gotowe();
			else
				continue;
			for(int u2=0; u2<resz.length; u2++) {
				bufor[now+16]=resz[u2];
				now++;
			}
		}
		// After the terminator, now + 19 is the buffer's last index, because the size is now + 20.
		bufor[now+16]=(byte) -1;
		bufor[now+17]=(byte) 0;
		bufor[now+18]=(byte) 0;
		now+=19;
		bufor[now]=(byte) 0;

		short c = CRCCITT(bufor);

		bufor[1]=(byte)(c>>8 & 0xFF);
		bufor[0]=(byte)(c & 0xFF);
		return bufor;
	}
	/**
	 * Section 0's 16-byte header: length 136, bytes 8 and 9 set to 13 as in the other sections,
	 * and "SCPECG" at 10–15. getSCP fills in the CRC and the 120-byte pointer table.
	 */
	byte[] createSection0(){
		byte[] zawartosc;
		zawartosc=new byte[136];
		char[] signatureSection=new char[6];
		signatureSection[0]='S';
		signatureSection[1]='C';
		signatureSection[2]='P';
		signatureSection[3]='E';
		signatureSection[4]='C';
		signatureSection[5]='G';
		zawartosc[0]=0;
		zawartosc[1]=0;
		zawartosc[2]=0;
		zawartosc[3]=0;
		zawartosc[4]=(byte) (136 & 0xFF);
		zawartosc[5]=(byte) (136 >> 8 & 0xFF);
		zawartosc[6]=(byte) (136 >> 16 & 0xFF);
		zawartosc[7]=(byte) (136 >> 24 & 0xFF);
		zawartosc[8]=(byte) 13;
		zawartosc[9]=(byte) 13;
		for(int i=0; i<6; i++) {
			zawartosc[10+i]=(byte) signatureSection[i];
		}
		return zawartosc;
	}
	/**
	 * Age in whole years, with the month 0-based as in Calendar: the year difference, minus one
	 * when today's month is earlier than the birth month, or is the same month with an earlier
	 * day.
	 */
	private int getAge(int rok, int miesiac, int dzien) {
		GregorianCalendar gc = new GregorianCalendar();
		int biezacyRok = gc.get(Calendar.YEAR);
		int biezacyMiesiac = gc.get(Calendar.MONTH);
		int biezacyDzien = gc.get(Calendar.DAY_OF_MONTH);
		gc.set(rok, miesiac, dzien);
		int w = biezacyRok-gc.get(Calendar.YEAR);
		if((biezacyMiesiac<gc.get(Calendar.MONTH)) || (biezacyMiesiac==gc.get(Calendar.MONTH) && biezacyDzien<gc.get(Calendar.DAY_OF_MONTH)))
			w--;
		return w;
	}
	/**
	 * True only for three dot-separated integers with day 1–31, month 1–12 and year of at least 1.
	 * Each part is range-checked on its own, and a non-number gives false.
	 */
	private boolean validateDate(String data) {
		String[] dane=data.split("\\.");
		boolean poprawne=true;
		if(dane.length!=3) poprawne=false;
		else {
			try {
				int dzien=Integer.parseInt(dane[0]);
				int miesiac=Integer.parseInt(dane[1]);
				int rok=Integer.parseInt(dane[2]);
				if(dzien<1 || dzien>31 ||
						miesiac<1 || miesiac>12 ||
						rok<1) poprawne=false;
			} catch(NumberFormatException e) {
				poprawne=false;
			}
		}
		return poprawne;
	}
	/**
	 * Little-endian assembly with b0 as the lowest byte; bytes 0x88, 0x13, 0, 0 give 0x1388 =
	 * 5000.
	 */
	private int toInt(byte b0, byte b1, byte b2, byte b3) {
		return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | ((b0 & 0xFF) << 0);
	}

	/**
	 * Little-endian signed 16-bit value with b0 low and b1 high; 0x10 and 0xFF give -240.
	 */
	private short toShort(byte b0, byte b1) {
		return(short) (((b1 & 0xFF) << 8) | ((b0 & 0xFF) << 0));
	}
}

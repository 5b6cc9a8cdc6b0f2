/*
 * Runs a live ECG screen. A timer polls packets from the shared ReadWriteSource, decodes eight
 * channels for drawing on ExaminationImageView, records filter acknowledgements and resends filter
 * commands that differ from the chosen settings. While an examination runs, each ECG packet is
 * also queued in exQ. When recording ends, regular mode writes the raw bytes to a private file,
 * adds a database row and opens ViewExaminationActivity. When ID is -123, the samples are expanded
 * to twelve leads, analysed from an in-memory SCP-ECG image, and written as PDF and/or SCP to a
 * URI that is returned as the activity result.
 */
package eu.fenterex.mtracepc;

import android.app.AlertDialog;
import android.content.Context;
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
import eu.fenterex.mtracepc.datasource.ReadWriteSource;
import eu.fenterex.mtracepc.lost.packets.LostPacketIndication;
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
 * Most settings are static, so they keep their values across instances of this activity within one
 * process; instance fields hold the views and the recording in progress.
 */
public class NewExaminationActivityUSB extends LoggingEventsActivity {
	
	/**
	 * Filled by MCCanaliza with one entry per evolution representative; createPDF reads it only
	 * when analysisError is not negative.
	 */
	public List<AnalysisResult> analysisList;
	
	public final static String TIMER_TICK = "Timer_Tick";
    /**
     * Runs Timer_Tick every 19 ms after a 200 ms delay; onStop cancels it and onStartImpl creates
     * a new one when it is null.
     */
    private Timer mTimer = null;
	public static final String TAG = NewExaminationActivityUSB.class.getSimpleName();
	/**
	 * Each index matches an item of R.array.timescale in timescaleEdit; the chosen factor is
	 * copied into mnoznik_ts.
	 */
	public static final float[] mnozniki_ts={(float)0.05,(float)0.1,(float)0.2,(float)0.5,(float)1.0,(float)2.0}; // do  wyboru timescale
	public static final float[] mnozniki_am={(float)0.25,(float)0.5,(float)1.0,(float)2.0,(float)4.0}; // do  wyboru amplitude 
	/**
	 * Multiplies every decoded sample in proceedQueue before drawing; amplitudeEdit preselects the
	 * mnozniki_am entry equal to it, or the first entry if none is equal.
	 */
	public static float mnoznik_am=(float)1.0; 
	public static float mnoznik_ts=(float)0.2;
	public static int ile_ch=3;
	public static int ktore_ch=0;
	/**
	 * The *_user values are the chosen filter indices (0–2); the *_check values are the ones the
	 * device last confirmed through incomingAck. A mismatch makes Timer_Tick resend that filter.
	 * The *_user values also index the filter strings in createPDF and choose the SCP filter
	 * fields.
	 */
	public static int isoline_check=0;
	public static int isoline_user=0;
	public static int lowpass_check=2;
	public static int lowpass_user=2;
	public static int powerline_check=0;
	public static int powerline_user=0;
	/**
	 * Counts ticks; the filter sync runs once it exceeds 45, so about every 46 × 19 ms ≈ 874 ms
	 * while connected.
	 */
	private int keepConnectionCounter=0;
	
	/**
	 * Shared connection to the ECG device: created in onStartImpl, and stopped and set to null in
	 * onPause, saveNewEx, saveMCCMission and on Back.
	 */
	public static ReadWriteSource mBtService;
	
	/**
	 * True only between runExamination and stopExamination; proceedQueue copies packets into exQ
	 * only while it is set.
	 */
	private boolean exInProgress = false; 
	/**
	 * Examination length in seconds; recording stops at maxLen*500 packets, so 10 gives 5000
	 * packets.
	 */
	private int maxLen = 10;
	private static final int milisec = 19; //czasu ticka w ms
	
	private ProgressBar mProgress;
	private Button mButton;
	private TextView mTextView;
	private LinearLayout layout_2;
	private AlertDialog menualert; 
	private AlertDialog.Builder menubuilder; 
	/**
	 * Number of packets folded into averages since the last reset; onStartImpl and a true result
	 * from drawPoints reset it.
	 */
	public int count; // liczba pakietów do usredniania baseline'a
	private ExaminationImageView img;
	/**
	 * Created fresh by runExamination and drained by saveNewEx or saveMCCMission.
	 */
	private Queue<EcgPack> exQ; // kolejka przechowujaca paczki z ekg
	/**
	 * The value -123 makes saveNewEx take the saveMCCMission path.
	 */
	public static long ID=-1; // id pacjenta, z którym w danej chwili pracujemy 
	
	public static boolean zrobione_broad=false; // czy wykonano sprawozdanie (w trybie broadcast)
	private String data_broad; // data badania do wyslania do broadcast
	private String godzina_broad; // godzina badania do wyslania do broadcast
	/**
	 * One row per packet and twelve lead columns, filled by saveMCCMission and read by createPDF
	 * and createSection6.
	 */
	public static short[][] ecgdata; //trzymane przebiegi 
	/**
	 * Number of samples per lead. It gives the SCP sample counts and section sizes and bounds how
	 * many PDF samples are drawn.
	 */
	private int exlen; 
	
	private static final int ACTIVITY_CH=0; // numer w requestCode dla activity choose channels
	private static final int ACTIVITY_FL=1; // numer w requestCode dla activity choose filters
	private static final int ACTIVITY_EP=2; // numer w requestCode dla activity examination progress  
	
	private static final int CHANNELS_ID=Menu.FIRST; 
    private static final int TIMESCALE_ID=Menu.FIRST+1;
    private static final int AMPLITUDE_ID=Menu.FIRST+2;
    private static final int FILTERS_ID=Menu.FIRST+3;
    private static final int EXAMINATION_ID=Menu.FIRST+4;
	
    /**
     * Copied from the algorithm's global measurement in MCCanaliza; QTc and the three angles are
     * truncated to long.
     */
    public static long analysisHR, analysisP, analysisPR, analysisQRS, analysisQT, analysisQTc, analysisPangle, analysisQRSangle, analysisTangle;
    /**
     * Zero after a usable analysis; any negative value makes createPDF drop the results row and
     * the analysis page.
     */
    public static short analysisError=0; // jesli cos poszlo nie tak w analizie algorytmu
    private EcgAlgorithmResult analiza=null; // wynik analizy algorytmu
	
	/**
	 * True hides the manual stop button and the seconds counter during recording.
	 */
	public static boolean exAuto=true; // czy badanie konczy sie samo, czy recznie
	
	/**
	 * Running mean of the scaled value on each of the eight channels, passed to drawPoints with
	 * every batch.
	 */
	public float[] averages = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }; // offsety na kolejnych kanałach

	/**
	 * Static so the dialog's own button listener can dismiss it.
	 */
	public static AlertDialog examinationCancelledAlert;
	static AlertDialog.Builder examinationCancelledBuilder;

    /**
     * Sets up the views and the stop button; the Bluetooth service and the timer task are started
     * later in onStartImpl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.newexamination);
		// -1 never equals a chosen index (0–2), so the first sync tick after connecting sends all
		// three filters.
		isoline_check=-1;
		powerline_check=-1;
		lowpass_check=-1;
    	Bundle extras = getIntent().getExtras(); // z ID pacjenta badanie jest robione
    	if(extras != null)
    		ID = extras.getLong("id");
        zrobione_broad=false;
        img = (ExaminationImageView) findViewById(R.id.newexamination_img);
        layout_2=(LinearLayout) findViewById(R.id.newexamination_layout);
        layout_2.setVisibility(View.GONE);
        mTextView=(TextView)findViewById(R.id.newexamination_text);
        mProgress=(ProgressBar)findViewById(R.id.newexamination_bar);
        mButton=(Button)findViewById(R.id.newexamination_button);
		// Manual stop. The flag is cleared first so proceedQueue stops adding packets. Lost
		// packets then cancel the examination with a dialog instead of saving it.
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopExamination();
				if(mBtService.isPacketLost()){
					showExaminationCancelledDueMissingPackets();
				}
				else{
					saveNewEx();
				}
			}
		});
		mTimer = new Timer();
	}

    /**
     * onActivityResult also calls onStartImpl after the channel and filter screens return.
     */
    public void onStart() {
        super.onStart();
		onStartImpl();
    }
    /**
     * Clears the baseline counter, makes sure the service exists or warns that it is not
     * connected, and schedules the periodic tick.
     */
    public void onStartImpl() {

        count=0;
				// A null service was dropped by onPause or was never created, so a new
				// EcgBluetoothService with a fresh LostPacketIndication is started. An existing
				// but disconnected one only shows its connecting alert.
				if ( mBtService == null ) {
					mBtService = (ReadWriteSource)new EcgBluetoothService(this, new LostPacketIndication());
					mBtService.start();
				} else if (mBtService.isConnected() != true) {
					mBtService.showConnectingAlert();
				}

		// onStop cancels mTimer, and a cancelled Timer cannot be scheduled again. Restarting after
		// stop only works if mTimer is null at that point, so onStop sets it to null.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// The task only posts Timer_Tick to the UI thread, so all queue handling and view updates
		// run on the UI thread.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				timerMethod();
			}

		}, 200, milisec);
    }

	/**
	 * Stopping and clearing the shared service here makes onStart create a new one when the screen
	 * returns.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if ( mBtService !=null) {
			mBtService.stop();
			mBtService = null;
		}
	}

    /**
     * Any queued packets are discarded and message 2021 goes to the service's alert handler. The
     * examination is stopped without saving, and the timer is cancelled so no tick runs after the
     * activity stops.
     */
    public void onStop() {
        super.onStop();
				if ( mBtService != null ) {
					mBtService.getEcgPackets().clear();
					EcgBluetoothService.handlerAlert.sendEmptyMessage(2021);
				}
		stopExamination();
    	mTimer.cancel();
    	mTimer.purge();
    	mTimer = null;
    	mProgress.clearAnimation();
    	mProgress.setVisibility(View.GONE);
    }
    
    /**
     * Called on the Timer's own thread; it only hands the work to the UI thread.
     */
    private void timerMethod()
    {
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * Each tick drains ten ECG packets once more than 50 are waiting, then every 46th tick resends
     * any filter whose confirmed value differs from the chosen one.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            //This method runs in the same thread as the UI.
        			
        			if (mBtService == null) {
					return;
        			}

			// Draws nothing until more than 50 packets are buffered; each call then consumes up to
			// ten ECG packets, plus any acknowledgements polled on the way.
			if (mBtService.getEcgPackets().size() > 50) {
				proceedQueue();
			}

			keepConnectionCounter++;

			// The counter is reset only inside this branch, so while disconnected it keeps rising
			// and the sync runs on the first tick after reconnecting.
			if ( keepConnectionCounter > 45 && mBtService.isConnected() ) {
				boolean isoline_flag = (isoline_user != isoline_check);
				boolean lowpass_flag = (lowpass_user != lowpass_check);
				boolean powerline_flag = (powerline_user != powerline_check);
				// Rows 0–2 of fap are sent for isoline choices 0–2 and rows 3–5 for lowpass 0–2.
				// Row 6 is sent for powerline 0 and 1, and row 7 for powerline 2.
				byte[][] fap=FilterProvider.getFilters();
				if ( isoline_flag == true ) {
					if (isoline_user==0)
						mBtService.write(fap[0]); 
					else if (isoline_user==1)
						mBtService.write(fap[1]); 
					else if (isoline_user==2)
						mBtService.write(fap[2]); 
				}
				if ( lowpass_flag == true ) {
					if (lowpass_user==0)
						mBtService.write(fap[3]); 
					else if (lowpass_user==1)
						mBtService.write(fap[4]); 
					else if (lowpass_user==2)
						mBtService.write(fap[5]); 
				}
				if ( powerline_flag == true ) {
					if (powerline_user==0)
						mBtService.write(fap[6]); 
					else if (powerline_user==1)
						mBtService.write(fap[6]); 
					else if (powerline_user==2)
						mBtService.write(fap[7]); 
				}
				// A keep-alive follows any resend; a failure there is only logged, so the timer
				// keeps ticking.
				if ( lowpass_flag == true || isoline_flag == true || powerline_flag == true ) {
					Log.d(TAG,"Check: isoline:"+isoline_user+" "+isoline_check+" / lowpass: "+lowpass_user+" "+lowpass_check+" / powerline: "+powerline_user+" "+powerline_check);
					try {
						mBtService.sendKeepAlive();
					} catch (Throwable e) {
						Log.w("Timer_Tick", "something went wrong", e);
					}
				}
				keepConnectionCounter = 0;
			}
        }
    };
    
    /**
     * Handles a non-ECG reply. Byte 0 selects the filter kind (0x1b isoline, 0x1c lowpass, 0x1d
     * powerline) and byte 3 is mapped to the matching *_check index. An unmatched value leaves the
     * check value unchanged, so a mismatch is resent on the next sync.
     */
    private void incomingAck(EcgPack ep) {
    	if(ep.data[0]==(byte)0x1b) {
    		System.out.println("--debug16 isoline "+ep.data[3]);
	    	// 0x05, 0x0c and 0x19 are 5, 12 and 25, the same numbers createSection1 writes for
	    	// isoline choices 0, 1 and 2.
	    	if(ep.data[3]==(byte)0x05)                      
		    	isoline_check=0;                                
		    else if(ep.data[3]==(byte)0x0c)                      
		    	isoline_check=1;                                
		    else if(ep.data[3]==(byte)0x19)                      
		    	isoline_check=2;                                
	    }
    	else if(ep.data[0]==(byte)0x1c) {
    		System.out.println("--debug16 lowpass "+ep.data[3]);
	    	// 0x19, 0x23 and 0x96 are 25, 35 and 150, matching the lowpass numbers written by
	    	// createSection1.
	    	if(ep.data[3]==(byte)0x19)                      
		    	lowpass_check=0;                                
		    else if(ep.data[3]==(byte)0x23)                      
		    	lowpass_check=1;                                
		    else if(ep.data[3]==(byte)0x96)                      
		    	lowpass_check=2;                                
	    }
    	else if(ep.data[0]==(byte)0x1d) {
    		System.out.println("--debug16 powerline "+ep.data[3]);
	    	// Bit 0 set wins and gives index 2; only bit 1 set gives 1; neither bit gives 0.
	    	// createSection1 encodes powerline choices with the same bits.
	    	if((ep.data[3]&(byte)0x01)==(byte)0x01)            
		    	powerline_check=2;                              
		    else if((ep.data[3]&(byte)0x02)==(byte)0x02)         
		    	powerline_check=1;                              
		    else if((ep.data[3]&(byte)0x02)==(byte)0x00                         
		    		&&(ep.data[3]&(byte)0x01)==(byte)0x00)      
		    	powerline_check=0;      
	    }
	}


	/**
	 * Builds one batch of ten ECG packets × eight channels, then draws it. Acknowledgement packets
	 * are passed to incomingAck and do not count toward the ten. If the queue runs dry first, the
	 * method returns and the samples decoded so far in this call are not drawn.
	 */
	private void proceedQueue() {


		// Ten packets of eight channels; packet i fills slots i*8 to i*8+7.
		float[] float_data = new float[8 * 10];
		byte marker16 = 0; // bajty 16 i 17 ostatniej paczki ekg
		byte marker17 = 0;

		int i = 0;
		while (i < 10) {
			EcgPack ep = mBtService.getEcgPackets().poll();

			if (ep == null) {
				return;
			}

			if (!ep.isEcgType()) {
				incomingAck(ep);
				continue;
			}

			// Progress is size/(maxLen*5), i.e. percent of maxLen*500: with maxLen 10, 2500 queued
			// packets give 50. The text shows whole seconds at 500 packets per second.
			if (exInProgress == true) {
				exQ.add(ep);
				if (mProgress != null)
					mProgress.setProgress(exQ.size() / (maxLen * 5));
				if (mTextView != null)
					mTextView.setText(getString(R.string.recorded) + " "
							+ exQ.size() / 500 + "s."); //podaj w ekranie progresu ilosc przebiegu
				// On reaching the limit the recording is saved, or cancelled if packets were lost,
				// and the method returns, so the current packet is queued but not drawn.
				if (exQ.size() == (maxLen * 500)) {
					stopExamination();
					if(mBtService.isPacketLost()){
						showExaminationCancelledDueMissingPackets();
						return;
					}
					saveNewEx();
					return;
				}
			}

			// Only the markers of the last ECG packet in the batch reach drawPoints.
			marker16 = ep.data[16];
			marker17 = ep.data[17];
			// Bytes 2c (low) and 2c+1 (high) of the packet form channel c's signed 16-bit
			// little-endian sample. For example, 0x10 and 0xFF give 0xFF10 = -240, which becomes
			// -0.12 after division by 2000 and is then scaled by amplitude and screen density.
			for (int j = i * 8; j < (i * 8) + 8; j++) {

				float_data[j] =  (short)((ep.data[((j % 8) * 2 + 1)] & 0xff) << 8
						| (short) (ep.data[(j % 8) * 2] & 0xff)) ;
				float_data[j] /= 2000;
				float_data[j] *= mnoznik_am;
				float_data[j] *= (img.scale * 160.0f / 2.54f);

				// Incremental mean: with a mean of 2.0 over 3 packets and a new value of 6.0, the
				// result is (2.0*3+6.0)/4 = 3.0.
				averages[j % 8] = (averages[j % 8] * count + float_data[j])
						/ (count + 1);
			}
			count++;
			i++;
		}
		// When drawPoints returns true, the baseline averages start again from zero.
		if (img.drawPoints(float_data, marker16, marker17, averages)) { // rysuj na wykresie
			count = 0;
			for (int j = 0; j < 8; j++)
				averages[j] = 0; //wyzeruj tablice sredniej dla przesuwajacej sie sredniej
		}

	}
	
	/**
	 * Only clears the flag; exQ keeps its packets so a later save can use them.
	 */
	private void stopExamination() {
    	exInProgress=false; //stop badania w trakcie
	}

	/**
	 * Stores a regular examination. It adds a database row of patient id, date, time, length and
	 * filter digits, writes the packets to a private file named from the patient and examination
	 * ids, then opens the viewer and ends this screen.
	 */
	private void saveNewEx() {

  		System.out.println("--ID "+ID);
		if(ID==-123) {//jesli tryb mcc, to zapisz cale badanie jako plik PDF/SCP
			saveMCCMission();
			return;
		}
		String[] dana={"","","","","",""};
		Calendar cal=Calendar.getInstance();
		String[] ex=new String[5];
		ex[0]=ID+""; 
		// Zero-pads day, month, hour, minute and second to two digits. The month is 0-based in
		// Calendar, so the test is < 9 before adding 1.
		if(cal.get(Calendar.DAY_OF_MONTH)<10)
			dana[0]+='0';
		dana[0]+=cal.get(Calendar.DAY_OF_MONTH);
		if(cal.get(Calendar.MONTH)<9)
			dana[1]+='0';
		dana[1]+=(cal.get(Calendar.MONTH)+1);
		dana[2]+=cal.get(Calendar.YEAR);
		if(cal.get(Calendar.HOUR_OF_DAY)<10)
			dana[3]+='0';
		dana[3]+=cal.get(Calendar.HOUR_OF_DAY);
		if(cal.get(Calendar.MINUTE)<10)
			dana[4]+='0';
		dana[4]+=cal.get(Calendar.MINUTE);
		if(cal.get(Calendar.SECOND)<10)
			dana[5]+='0';
		dana[5]+=cal.get(Calendar.SECOND);
		ex[1]=dana[0]+'.'+dana[1]+'.'+dana[2];
		ex[2]=dana[3]+':'+dana[4]+':'+dana[5];
		ex[3]=exQ.size()/(500)+"s";
		// Three digits with one index each, e.g. isoline 1, lowpass 2, powerline 0 gives "120".
		ex[4]=""+isoline_user+lowpass_user+powerline_user;
		GlobalState.INSTANCE.getDB(this).addExamination(ex); //dodaj nowe badanie do bazy
    	// The first column of the last row returned for this patient becomes the examination id
    	// used in the file name and passed to the viewer.
    	Cursor c2=GlobalState.INSTANCE.getDB(this).fetchAllExamination(ex[0]);
    	c2.moveToLast(); //pobierz je zeby dobrac ID (max ID)
        String name_file=ex[0]+"_"+c2.getInt(0)+".dat"; // to bedzie nazwa pliku z danymi
        long id_ex=c2.getInt(0); // ID badania
        // Each packet keeps its first 16 bytes (eight two-byte samples); marker bytes 16 and 17
        // are not saved. 5000 packets give 80000 bytes.
        int j=exQ.size();
        
        int len=j*16;

		byte[] fileContents = new byte[len]; 
		int k=0;
		while(!exQ.isEmpty()) {
			EcgPack data=exQ.poll();
			for(int i=0;i<16;i++)
				fileContents[k++] = data.data[i]; 
		}  
		
		try {
			FileOutputStream fos = openFileOutput(name_file, Context.MODE_PRIVATE);
			fos.write(fileContents);
			fos.close();
			Log.i("SaveExamination", "Done writing to : "+name_file);
		} catch (IOException e) {
			// A failed write aborts with a RuntimeException instead of opening the viewer on a
			// missing file.
			throw new RuntimeException("Can't Save examination into: "+name_file, e);
		}
		
		// Closes any activity started with the examination-progress request code before the viewer
		// opens.
		finishActivity(ACTIVITY_EP); //zamknij aktywnosc
		//zaloz aktywnosc pokazujaca wynik badania
		Intent i=new Intent(this, ViewExaminationActivity.class); 
		i.putExtra("filename", name_file);
		i.putExtra("patid",ID);
		i.putExtra("exid",id_ex);
		i.putExtra("exlen",j);
		startActivity(i);
    	if ( mBtService !=null) {
    		mBtService.stop();
    		mBtService = null;
    	}
		finish();	
	}

	/**
	 * Expands every queued packet into twelve columns in ecgdata and stamps data_broad and
	 * godzina_broad. It then runs the analysis and writes the chosen files. exlen, ecgdata and the
	 * two stamps must be set before MCCanaliza, because getSCP reads all of them.
	 */
	private void saveMCCMission() {

		String[] dana={"","","","","",""};
		Calendar cal=Calendar.getInstance();
		exlen=exQ.size();
		ecgdata=new short[exlen][12];
		int k=0;
		while(!exQ.isEmpty()) { //zaladuj przebiegi do tablicy
			EcgPack data=exQ.poll();
			// Columns 0 and 1 come from bytes 0–3, columns 6–11 from bytes 4–15, and columns 2–5
			// are derived. With col0 = 100 and col1 = 300: col2 = 200, col3 = -200, col4 = 100 -
			// 150 = -50, col5 = 300 - 50 = 250, using integer division.
			ecgdata[k][0]=toShort(data.data[0],data.data[1]);
			ecgdata[k][1]=toShort(data.data[2],data.data[3]);
			ecgdata[k][2]=(short) (ecgdata[k][1]-ecgdata[k][0]);
			ecgdata[k][3]=(short) -((ecgdata[k][1]+ecgdata[k][0])/2);
   			ecgdata[k][4]=(short) (ecgdata[k][0]-ecgdata[k][1]/2);
			ecgdata[k][5]=(short) (ecgdata[k][1]-ecgdata[k][0]/2);
			ecgdata[k][6]=toShort(data.data[4], data.data[5]);
			ecgdata[k][7]=toShort(data.data[6], data.data[7]);
			ecgdata[k][8]=toShort(data.data[8], data.data[9]);
			ecgdata[k][9]=toShort(data.data[10], data.data[11]);
			ecgdata[k][10]=toShort(data.data[12], data.data[13]);
			ecgdata[k][11]=toShort(data.data[14], data.data[15]);
			k++;
		} 
		
		//zrób potrzebne dane (data i godzina)
    	if(cal.get(Calendar.DAY_OF_MONTH)<10) 
    		dana[0]+='0'; 
    	dana[0]+=cal.get(Calendar.DAY_OF_MONTH); 
    	if(cal.get(Calendar.MONTH)<9) 
    		dana[1]+='0'; 
    	dana[1]+=(cal.get(Calendar.MONTH)+1); 
    	dana[2]+=cal.get(Calendar.YEAR);                                                              
    	if(cal.get(Calendar.HOUR_OF_DAY)<10) 
    		dana[3]+='0'; 
    	dana[3]+=cal.get(Calendar.HOUR_OF_DAY); 
    	if(cal.get(Calendar.MINUTE)<10) 
    		dana[4]+='0'; 
    	dana[4]+=cal.get(Calendar.MINUTE); 
    	if(cal.get(Calendar.SECOND)<10) 
    		dana[5]+='0'; 
    	dana[5]+=cal.get(Calendar.SECOND);
    	// createSection1 parses these strings by fixed positions, so they must stay in the
    	// dd.mm.yyyy and hh:mm:ss layouts built here.
    	data_broad=dana[0]+'.'+dana[1]+'.'+dana[2]; 
    	godzina_broad=dana[3]+':'+dana[4]+':'+dana[5];//data broadcast    

    	
    	// Cleared before the analysis so only this run's outcome decides whether createPDF adds
    	// the results.
    	analysisError=0;
		MCCanaliza();

		Uri uri;
		// filetype 1 writes only a PDF. Type 2 writes an SCP file and then a PDF and returns the
		// PDF's URI. Any other value writes only SCP. Each SCP write rebuilds the bytes through
		// getSCP.
		if ( NewExaminationFacadeActivity.filetype == 1) {
			uri = createPDF();
		} else if ( NewExaminationFacadeActivity.filetype == 2 ) {
			createSCP();
			uri = createPDF();
		} else {
			uri = createSCP();
		}
    	if ( mBtService !=null) {
    		mBtService.stop();
    		mBtService = null;
    	}
    	
    	// The URI of the written file goes back to the caller as the RESULT_OK data.
    	zrobione_broad=true;
		Intent intResult = new Intent();
		intResult.setData(uri);
		setResult(RESULT_OK,intResult);
		
		finish();
	}
	
	/**
	 * Runs the ECG algorithm on an SCP-ECG image built by getSCP, with isoline calculation on and
	 * noise skipping off. It copies the global measurements into the static analysis fields and
	 * the per-lead representatives into analysisList. A null result sets analysisError to -4.
	 */
	private void MCCanaliza() {
			byte[] bytes = getSCP();
			try {
				Configuration config = new Configuration();
				config.setCalculateIzoline(true);
				config.setRemoveNoisedPoints(false);
				config.setSkipNoisedRegions(false);
				analiza = EcgAlgConnector.start(bytes, ScpFormat.DEFAULT, config);
			} catch (IOException e) {
				analysisError=-1;
			} catch (ScpReaderException e) {
				analysisError=-2;
			} catch (FilterException e) {
				analysisError=-3;
			} catch (NullPointerException e) {
				analysisError=-5;
			}
			
	        if(analiza!=null) {
				GlobalMeasurment gm = analiza.getGlobalMeasurment();
	            analysisHR= gm.getHr();
	            analysisP =gm.getP();
	            analysisPR=gm.getPr();
	            analysisQRS=gm.getQrs();
	            analysisQT=gm.getQt();
	            analysisQTc=(long)gm.getQtc();
	            analysisPangle=(long)gm.getpAngle();
	            analysisQRSangle=(long)gm.getQrsAngle();
	            analysisTangle=(long)gm.gettAngle();
	            List<EvolutionRepresentative> er=analiza.getEvolutionRepresentatives();
	            analysisList = new ArrayList<AnalysisResult>();

	            for(int i=0; i<er.size(); i++) {
				    int leadID=-1;
				    // Maps the algorithm's lead to the same column order as ecgdata and the PDF
				    // labels, I=0 to V6=11; any other lead leaves -1.
				    switch(er.get(i).getLeadId()) {
				        case I:
				        	leadID=0; 
				        	break;
				        case II:
				        	leadID=1; 
				        	break;
				        case III:
				        	leadID=2; 
				        	break;
				        case aVR:
				        	leadID=3; 
				        	break;
				        case aVL:
				        	leadID=4; 
				        	break;
				        case aVF:
				        	leadID=5; 
				        	break;
				        case V1:
				        	leadID=6; 
				        	break;
				        case V2:
				        	leadID=7; 
				        	break;
				        case V3:
				        	leadID=8; 
				        	break;
				        case V4:
				        	leadID=9; 
				        	break;
				        case V5:
				        	leadID=10; 
				        	break;
				        case V6:
				        	leadID=11; 
				        	break;
				    }
				    AnalysisResult ala=new AnalysisResult(); 
				    analysisList.add(ala);
				    ala.leadID=leadID;
				    ala.begin=er.get(i).getBegin();
				    ala.end=er.get(i).getEnd();
				    // A representative without an evolution result stores -1 for every wave
				    // boundary.
				    if(er.get(i).getEvolutionResult()==null) {
				    	ala.Toff=-1;
				    	ala.Ton=-1;
				    	ala.QRSoff=-1;
				    	ala.QRSon=-1;
				    	ala.Poff=-1;
				    	ala.Pon=-1;
				    }
				    else {
				    	EvolutionResult evr=er.get(i).getEvolutionResult();
		    			ala.Pon=evr.getpOn();
		    			ala.Poff=evr.getpOff();
		    			ala.QRSon=evr.getQrsOn();
		    			ala.QRSoff=evr.getQrsOff();
		    			ala.Ton=evr.gettOn();
		    			ala.Toff=evr.gettOff();
				    }
	            }
	        }
	        else
	        	analysisError=-4;
	}

	/**
	 * Starts tracking Back so the decision is made in onKeyUp; consuming it here stops the default
	 * handling on key down.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK 
        		&& event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Back during recording only cancels the recording and hides the overlay, discarding nothing
     * from exQ yet. Otherwise it stops the shared service and closes the screen.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
        		&& event.isTracking() && !event.isCanceled() && event.getRepeatCount() < 2) 
        {
        	if(exInProgress) {
        		stopExamination();
        		layout_2.setVisibility(View.GONE);
        		return true;
        	}
        	else {				
				if ( mBtService != null ) {
					mBtService.stop();
					mBtService = null;
				}
				this.finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
   	 /**
   	  * Resumes the live view after a child screen. Channel and filter results reset the drawing
   	  * and restart the tick. The progress screen returns 1 to cancel or 2 to stop and save.
   	  */
   	 @Override
   	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   	     super.onActivityResult(requestCode, resultCode, data);
		  switch(requestCode) { 
		  	case ACTIVITY_CH: 
				if(resultCode==RESULT_OK) {
					if ( data == null || data.getExtras() == null ) {
						Log.w(TAG, "Received result from RequestCode:"+requestCode+", resultCode"+resultCode+", intent:"+data);
						onStartImpl(); // result was not received properly : go forward
						return;
					}
					Bundle b = data.getExtras();
					// -1 from the channel screen means "keep the current value".
					int a=b.getInt("ile_ch");
					if(a!=-1)
						ile_ch=a;
					a=b.getInt("ktore_ch");
					if(a!=-1)
						ktore_ch=a;
		    		if (img != null) img.reset();
					onStartImpl();
				}
	        break; 
		  	case ACTIVITY_FL: 
				if(	img!=null )img.reset();
				onStartImpl(); 
				break; 
		  	case ACTIVITY_EP: 
				if ( resultCode == 1 ) {
					stopExamination();
				} else if ( resultCode == 2 ) {
					stopExamination();
					if(mBtService.isPacketLost()){
						showExaminationCancelledDueMissingPackets();
					}
					else{
						saveNewEx();
					}
			    	System.out.println("--debug 17 exQSize="+exQ.size());
				}
		  }
   	 } 
    
   	/**
   	 * Non-cancelable dialog whose only button closes the screen, so a recording with lost packets
   	 * is never saved.
   	 */
   	public void showExaminationCancelledDueMissingPackets(){
		examinationCancelledBuilder = new AlertDialog.Builder(this).setMessage(R.string.ExaminationCancelledDueToTransmissionIssues)
		.setCancelable(false).setPositiveButton(R.string.okbtn,
			 new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   examinationCancelledAlert.dismiss(); 
            	   finish();
               }
           });
		examinationCancelledAlert = examinationCancelledBuilder.create();	
   		examinationCancelledAlert.show();
    }
    
   	/**
   	 * Five items with ids Menu.FIRST to Menu.FIRST+4, dispatched in onMenuItemSelected.
   	 */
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
   		switch (item.getItemId()) {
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
   	
   	/**
   	 * Sends the current channel settings; ACTIVITY_CH in onActivityResult applies the reply.
   	 */
   	private void channelsEdit() {
   		Intent i=new Intent(this, ChannelsEditActivity.class);
		i.putExtra("ile_ch", ile_ch);
		i.putExtra("ktore_ch", ktore_ch);
    	startActivityForResult(i,ACTIVITY_CH);
   	}

   	/**
   	 * Preselects the current timescale by exact float comparison, which matches because mnoznik_ts
   	 * is always copied from the same array. A choice stores the factor and resets the drawing so
   	 * it restarts at the new scale.
   	 */
   	private void timescaleEdit() {
		int ind=0;
		menubuilder = new AlertDialog.Builder(this);
		menubuilder.setTitle(R.string.choosets)   
		.setCancelable(true); 
		for(int j=0;j<6;j++)
			if(mnozniki_ts[j]==mnoznik_ts)
				ind=j;
		menubuilder.setSingleChoiceItems(R.array.timescale, ind, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		          menualert.dismiss();
		          mnoznik_ts=mnozniki_ts[item];
		    	  img.reset(); 		          
		      }
		});
		menualert = menubuilder.create();    
		menualert.show();
   	}
   	
   	/**
   	 * Same pattern as timescaleEdit, over the five amplitude factors.
   	 */
   	private void amplitudeEdit() {
		int ind=0;
		menubuilder = new AlertDialog.Builder(this);
		menubuilder.setTitle(R.string.chooseam)        
		.setCancelable(true); 

		for(int j=0;j<5;j++)
			if(mnozniki_am[j]==mnoznik_am)
				ind=j;
		menubuilder.setSingleChoiceItems(R.array.amplitude, ind, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		          menualert.dismiss();
		          mnoznik_am=mnozniki_am[item];
		    	  img.reset();
		      }
		});
		menualert = menubuilder.create();    
		menualert.show();
   	}
 
   	private void filtersEdit() {
        Intent i=new Intent(this, FiltersEditActivity.class);
        startActivityForResult(i,ACTIVITY_FL);
    }
   	
   	
	/**
	 * Item 0 records 10 s and stops by itself; item 1 allows up to 65 s with a manual stop button.
	 * Another index keeps the previous maxLen and exAuto.
	 */
	private void startExamination() {

		menubuilder = new AlertDialog.Builder(this);
		menubuilder.setTitle(getString(R.string.chooseexamination))        
		.setCancelable(true); 
		menubuilder.setItems(R.array.examinationtype,new DialogInterface.OnClickListener() {  	           
		public void onClick(DialogInterface dialog, int which) {
				if(which==0)
					{maxLen=10;exAuto=true;} //to limituje dlugosc badania
		        else if(which==1)
		        	{maxLen=65;exAuto=false;}
				runExamination(); 
			}
		});
		menualert = menubuilder.create();    
		menualert.show();
	}
	
	/**
	 * Does nothing while disconnected. Otherwise it starts a new queue, sets the flag read by
	 * proceedQueue, clears the graph and shows the progress overlay.
	 */
	private void runExamination() {
		
		if(mBtService.isConnected()==false)
			return;
		exQ = new LinkedList<EcgPack>();
		exInProgress = true; 
		img.reset();
		mProgress.setVisibility(View.VISIBLE);
		if(exAuto==true) {
			mButton.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
		}
		else { 
			mButton.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
		}
		layout_2.setVisibility(View.VISIBLE);
	}

	/**
	 * Draws the report with iText on A4 through direct content. It produces one or more grid pages
	 * with the lead traces, then, if analysis succeeded, a page of per-lead representative beats
	 * and measurements. The file goes to the URI from FileUtils, and that URI is returned. 28.3464
	 * points is 1 cm (72/2.54), so 2.83464 is 1 mm and 14.1732 is 5 mm.
	 */
	private Uri createPDF(){
		
		Pair<Uri, OutputStream> p = FileUtils.getUriOutputStreamPair(getContentResolver(),NewExaminationFacadeActivity.filename, "pdf");
		OutputStream oF = p.second;
		String[] offsetsc={"  I"," II","III","aVR","aVL","aVF","V1","V2","V3","V4","V5","V6"}; // opisy odprowadzen
		String[] gain={"2,5","5","10","20","40"}; // amplitude
		String[] speed={"2,5","5","10","25","50","100"};
		String[] isolineFiltersValues={"0,05","0,12","0,25"};
		String[] lowpassFiltersValues={"25","35","150"};
		String[] powerlineFiltersValues={getString(R.string.offpowerline),"50","60"};
		int orientation=MTracePCActivity.PDF_orientation;
		int channelsPerPage=MTracePCActivity.PDF_channelsperpage;
		// Converts a brightness percentage to a 0–255 gray level: 40 gives 102.
		int p_brightness=(int)((float)MTracePCActivity.PDF_brightness*0.01*255);
		float px_dlmm=PdfSettings.getPdfTimeScale()[MTracePCActivity.PDF_sendtimescale];
		float px_gain=PdfSettings.getPdfAmplitude()[MTracePCActivity.PDF_sendamplitude];
		Document document = getDocument();
		PdfWriter writer;
		try{
			writer = PdfWriter.getInstance(document, oF);
		} catch (DocumentException e) {
			Log.e("NEA", "Can't create writer of PDF document with URI: "+p.first.getPath()); 
        	throw new RuntimeException("Can't create writer of PDF document with URI: "+p.first.getPath());
		}
		document.open();
		document.getPageSize().getWidth();
		float hl=document.getPageSize().getHeight();
		int ly=1; // liczba odprowadzen na stronie
		int loop; // liczba stron
		// ly leads per page times loop pages is always 12. The choices are 1×12, 3×4, 6×2 or 12×1,
		// and page i shows leads i*ly to i*ly+ly-1.
		if(channelsPerPage==0) {
			loop=12;
		}
		else if(channelsPerPage==1) {
			ly=3;
			loop=4;
		}
		else if(channelsPerPage==2) {
			ly=6;
			loop=2;
		}
		else {
			ly=12;
			loop=1;
		}
		float wl; // szerokosc siatki
		float gh; // wysokosc siatki
		// Grid size in points: landscape is 27 × 18 cm, portrait 19 × 26 cm.
		if(orientation==0) {
			wl=765.3528f;
			gh=510.2352f;
		}
		else {
			wl=538.5816f;
			gh=737.0064f;
		}
		// Without analysis the results row is left out, so the grid starts 2 cm below the page top
		// instead of 3 cm.
		boolean analbool=analysisError<0; // jesli algorytm nie wypalil
		// An extra strip of one lead under the 12-lead landscape layout; additional_lead is
		// 1-based, hence the -1 when indexing.
		boolean addflag=ly==12 && orientation==0 && MTracePCActivity.additional_lead!=0; // dodatkowe odprowadzenie pod spodem
		for(int i=0;i<loop;i++) { //numer strony PDFu
			PdfContentByte cb=writer.getDirectContent();
			float gridH;
			int topRows;
			if(analbool) {
				gridH=gh;
				topRows=2;
			}
			else {
				gridH=gh-28.3464f;
				topRows=3;
			}
			cb.setRGBColorStroke(102,102,102);
			cb.setLineWidth(1.0f);
			// Header box between 1 cm and 2 cm below the top, split by a vertical line at half the
			// grid width.
			float top=hl-28.3464f;
			cb.moveTo(28.3464f,top);
			float right=28.3464f+wl;
			cb.lineTo(right,top);
			float headerBottom=hl-56.6928f;
			cb.lineTo(right,headerBottom);
			cb.lineTo(28.3464f,headerBottom);
			cb.lineTo(28.3464f,top);
			float middle=0.5f*wl;
			cb.moveTo(middle,top);
			cb.lineTo(middle,headerBottom);
			cb.stroke();
			if(analbool==false) {
				cb.setLineWidth(1.0f);
				cb.moveTo(28.3464f,headerBottom);
				float resultBottom=hl-85.0392f;
				cb.lineTo(28.3464f,resultBottom);
				cb.lineTo(right,resultBottom);
				cb.lineTo(right,headerBottom);
				cb.stroke();
			}

			// drobna siatka co 1 mm
			cb.setRGBColorStroke(p_brightness,p_brightness,p_brightness);
			cb.setLineWidth(0.1f);
			// Each fine line is drawn as a separate segment by moving back to the top edge before
			// the next one.
			float gridTop=hl-topRows*28.3464f;
			cb.moveTo(28.3464f,gridTop);
			for(int x=0;x<wl*10.0f/28.3464f;x++) {
				float xPos=x*28.3464f/10.0f+28.3464f;
				cb.lineTo(xPos,gridTop-gh+(topRows-2)*28.3464f);
				cb.moveTo(xPos+2.83464f,gridTop);
			}
			cb.moveTo(28.3464f,gridTop);
			float extraRows=topRows-2;
			for(int k=0;k<=gridH*10.0f/28.3464f-extraRows;k++) {
				float yPos=gridTop-k*28.3464f/10.0f;
				cb.lineTo(right,yPos);
				cb.moveTo(28.3464f,yPos-2.83464f);
			}
			if(MTracePCActivity.PDF_orientation==0)
				cb.lineTo(right,gridTop-14.1732f-(int)(gridH/28.3464f-extraRows)*28.3464f);
			cb.stroke();

			// gruba siatka co 5 mm
			cb.setRGBColorStroke(p_brightness,p_brightness,p_brightness);
			cb.setLineWidth(0.4f);
			cb.moveTo(28.3464f,gridTop);
			for(int x=0;x<=wl*2.0f/28.3464f;x++) {
				float xPos=x*14.1732f+28.3464f;
				cb.lineTo(xPos,gridTop-gh+extraRows*28.3464f);
				cb.moveTo(xPos+14.1732f,gridTop);
			}
			cb.moveTo(28.3464f,gridTop);
			for(int k=0;k<=gridH*2.0f/28.3464f;k++) {
				float yPos=gridTop-k*14.1732f;
				cb.lineTo(right,yPos);
				cb.moveTo(28.3464f,yPos-14.1732f);
			}
			cb.stroke();

			cb.beginText();
			BaseFont font1;
			try {
				font1 = BaseFont.createFont("Times-Roman",BaseFont.CP1250,BaseFont.NOT_EMBEDDED);
			} catch (DocumentException | IOException e3) {
				e3.printStackTrace();
				font1 = null;
			}
			String desc4=getString(R.string.print_ekgexam);
			String dateLine=getString(R.string.date)+" "+data_broad+"    "+godzina_broad;
			String name=getString(R.string.add_surname)+NewExaminationFacadeActivity.surname+"     "+getString(R.string.add_name)+NewExaminationFacadeActivity.name+"     ID:"+NewExaminationFacadeActivity.ID+"     ";
			String operatorLine=getString(R.string.operatorname)+" "+NewExaminationFacadeActivity.operator;
			// Speed and gain come from the PDF settings and the filter values from the *_user
			// indices; e.g. isoline 1 and lowpass 2 give "0,12/150". The powerline value is added
			// only when powerline_user is greater than 0.
			String settings=getString(R.string.menu_timescale)+": "+speed[MTracePCActivity.PDF_sendtimescale]+" mm/s          "+getString(R.string.menu_amplitude)+": "+gain[MTracePCActivity.PDF_sendamplitude]+" mm/mV          "+getString(R.string.menu_filters)+": "+isolineFiltersValues[isoline_user]+"/"+lowpassFiltersValues[lowpass_user];
			String settingsLine;
			if(powerline_user>0)
				settingsLine=settings+"/"+powerlineFiltersValues[powerline_user]+" Hz          "+getString(R.string.fullappname)+" v3.06";
			else
				settingsLine=settings+" Hz          "+getString(R.string.fullappname)+" v3.06";
			String quack;
			if(analbool) {
				quack=""+getString(R.string.analysisError);
			}
			else {
	    		quack="HR: "+analysisHR+"/min";
	    		quack+="   P: "+analysisP+"ms";
	    		quack+="   PR: "+analysisPR+"ms";
	    		quack+="   *QRS: "+analysisQRS+"ms";
	    		quack+="   QT: "+analysisQT+"ms";
	    		quack+="   QTc: "+analysisQTc+"ms";
	    	}
			float titleY=top-18.8976f;
			cb.moveText(35.433f,titleY);
			cb.setFontAndSize(font1, 14);
			cb.showText(desc4);
			cb.endText();
			if(analbool==false) {
		    	cb.beginText();
				cb.moveText(35.433f,headerBottom-18.8976f);
				cb.setFontAndSize(font1, 14);
				cb.showText(quack);
				cb.endText();
			}
			cb.beginText();
			cb.moveText(middle-125.0f,titleY);
			cb.setFontAndSize(font1, 10.5f);
			cb.showText(dateLine);
			cb.endText();
			cb.beginText();
			float patientX=middle+20.0f;
			cb.moveText(patientX,top-9.4488f-2.83464f);
			cb.setFontAndSize(font1, 10.5f);
			cb.showText(name);
			cb.endText();
			cb.beginText();
			cb.moveText(patientX,top-28.3464f+3.5433f);
			cb.setFontAndSize(font1, 10.5f);
			cb.showText(operatorLine);
			cb.endText();
			cb.beginText();
			cb.moveText(28.3464f,headerBottom-gh-13.0f);
			cb.setFontAndSize(font1, 10.5f);
			cb.showText(settingsLine);
			cb.endText();
			cb.stroke();
			cb.setRGBColorStroke(0,0,0);

			// przebiegi
			float[] xuj={0,0,0,0,0,0,0,0,0,0,0,0};
			float[] yjot2={0,0,0,0,0,0,0,0,0,0,0,0};
			float[] yjot=new float[12];
			// step is the horizontal distance per sample. final_dl is therefore the number of
			// samples that fit the grid width minus 25 points, or half of that for the two-column
			// 12-lead landscape layout. Both counts are capped at exlen.
			float mmPerSecond=px_dlmm*28.3464f;
			float step=mmPerSecond/10.0f;
			int final_dl;
			int final_dl3;
			if(ly==12 && orientation==0) {
				final_dl=(int)((wl-50.0f)*5.0f/mmPerSecond);
				final_dl3=(int)((wl-25.0f)*10.0f/mmPerSecond);
			}
			else {
				final_dl=(int)((wl-25.0f)*10.0f/mmPerSecond);
				final_dl3=0;
			}
			if(final_dl>exlen)
				final_dl=exlen;
			if(final_dl3>exlen)
				final_dl3=exlen;
			// Baselines are spaced evenly down the grid. The 12-lead landscape layout reuses six
			// rows (k%6) in two columns. The divisor changes to leave room for the results row or
			// the extra strip.
			for(int k=0;k<ly;k++) {
				if(ly==12 && orientation==0)
					yjot[k]=hl-((k%6*2+1)*(gh/13.0f)+85.0392f);
				else
					yjot[k]=hl-((k*2+1)*(gh/(ly*2+1))+85.0392f);
				if(analbool) {
					if(ly==12 && orientation==0)
						yjot[k]=hl-((k%6*2+1)*(gh/12.0f)+56.6928f);
					else
						yjot[k]=hl-((k*2+1)*(gh/(ly*2))+56.6928f);
				}
				if(addflag) {
					if(analbool)
						yjot[k]=hl-((k%6*2+1)*(gh/14.0f)+56.6928f);
					else
						yjot[k]=hl-((k%6*2+1)*(gh/15.0f)+85.0392f);
				}
				if(yjot2[k]==0)
					yjot2[k]=yjot[k];
			}
			float yadd=hl-(analbool ? gh/14.0f*13.0f+56.6928f : gh/15.0f*13.0f+85.0392f);
			// Traces start 25 points right of the grid edge; leads 6–11 in landscape start half
			// the grid width further right.
			for(int kl=0;kl<ly;kl++)
				if(xuj[kl]==0) {
					xuj[kl]=53.346397f;
					if(kl/6==1 && orientation==0)
						xuj[kl]=53.346397f+wl/2.0f;
				}
			cb.setLineWidth(1.0f);
			for(int cc=0;cc<ly;cc++) {
				for(int cc3=0;cc3<final_dl;cc3++) {
					cb.moveTo(xuj[cc],yjot2[cc]);
					int lead=i*ly+cc;
					// Each sample adds a segment from the previous point; the rise is
					// value*28.3464*px_gain/20000 points, so 2000 with px_gain 10 rises 1 cm.
					cb.lineTo(xuj[cc]+step,yjot[cc]+ecgdata[cc3][lead]*28.3464f*px_gain/20000.0f);
					xuj[cc]+=step;
					yjot2[cc]=yjot[cc]+ecgdata[cc3][lead]*28.3464f*px_gain/20000.0f;
				}
			}
			// The extra strip spans the full width with final_dl3 samples, drawn at baseline yadd.
			if(addflag) {
				float yprev=yadd;
				float xadd=53.346397f;
				for(int cc3=0;cc3<final_dl3;cc3++) {
					cb.moveTo(xadd,yprev);
					xadd+=step;
					cb.lineTo(xadd,ecgdata[cc3][MTracePCActivity.additional_lead-1]*28.3464f*px_gain/20000.0f+yadd);
					yprev=ecgdata[cc3][MTracePCActivity.additional_lead-1]*28.3464f*px_gain/20000.0f+yadd;
				}
			}
			cb.stroke();

			// opisy odprowadzen
			if(ly==12 && orientation==0) {
				for(int j=0;j<6;j++) {
					cb.beginText();
					cb.moveText(30.3464f, yjot[j]);
					cb.setFontAndSize(font1, 16);
					cb.showText(offsetsc[(i*ly)+j]);
					cb.endText();
				}
				for(int j=6;j<12;j++) {
					cb.beginText();
					cb.moveText(30.3464f+wl/2.0f, yjot[j]);
					cb.setFontAndSize(font1, 16);
					cb.showText(offsetsc[(i*ly)+j]);
					cb.endText();
				}
			}
			else {
				for(int j=0;j<ly;j++) {
					cb.beginText();
					cb.moveText(30.3464f, yjot[j]);
					cb.setFontAndSize(font1, 16);
					cb.showText(offsetsc[(i*ly)+j]);
					cb.endText();
				}
			}
			if(addflag) {
				cb.beginText();
				cb.moveText(30.3464f, yadd);
				cb.setFontAndSize(font1, 16);
				cb.showText(offsetsc[MTracePCActivity.additional_lead-1]);
				cb.endText();
			}
			// Starts the next page, so the layout above repeats with the next ly leads.
			document.newPage();
		}
		// Analysis page: patient and examination boxes on the left, and on the right a gridded box
		// of representative beats. Leads 0–5 sit in one column and 6–11 in the other, six rows
		// spaced 2 × 25.9842 points.
		if(analbool==false) {
			document.newPage();
			PdfContentByte cb=writer.getDirectContent();
			BaseFont cb2;
			try {
				cb2 = BaseFont.createFont("Times-Roman", BaseFont.CP1250, BaseFont.NOT_EMBEDDED );
			} catch (DocumentException e) {
				e.printStackTrace();
				cb2 = null;
			} catch (IOException e) {
				e.printStackTrace();
				cb2 = null;
			}
			cb.setRGBColorStroke(102,102,102);
			// PODZIAL PAGE NA PRAWA/LEWA POLOWE
			float x=wl/2.0f;
			float hlp=hl-56.6928f;
			float examTop=hl-170.0784f;
			float rightX=x+28.3464f;
			cb.beginText();
			cb.moveText(x-56.6928f,hl-28.3464f);
			cb.setFontAndSize(cb2, 16);
			cb.showText(getString(R.string.analysis_result));
			cb.endText();

			cb.setLineWidth(0.5f);
			cb.moveTo(28.3464f,hlp);
			cb.lineTo(226.7712f,hlp);
			float patientBottom=hlp-85.0392f;
			cb.lineTo(226.7712f,patientBottom);
			cb.lineTo(28.3464f,patientBottom);
			cb.lineTo(28.3464f,hlp);
			cb.stroke();

			cb.setLineWidth(0.5f);
			cb.moveTo(28.3464f,examTop);
			cb.lineTo(226.7712f,examTop);
			float examBottom=examTop-170.0784f;
			cb.lineTo(226.7712f,examBottom);
			cb.lineTo(28.3464f,examBottom);
			cb.lineTo(28.3464f,examTop);
			cb.stroke();

			cb.setLineWidth(0.5f);
			cb.moveTo(rightX,hlp);
			float rightRight=226.7712f+rightX;
			cb.lineTo(rightRight,hlp);
			float rightBottom=hlp-311.8104f;
			cb.lineTo(rightRight,rightBottom);
			cb.lineTo(rightX,rightBottom);
			cb.lineTo(rightX,hlp);
			cb.stroke();

			// drobna siatka pod ewolucjami
			cb.setRGBColorStroke(p_brightness,p_brightness,p_brightness);
			cb.setLineWidth(0.1f);
			cb.moveTo(rightX,hlp);
			for(int k=0;k<80;k++) {
				float xPos=k*28.3464f/10.0f+rightX;
				cb.lineTo(xPos,rightBottom);
				cb.moveTo(xPos+2.83464f,hlp);
			}
			cb.moveTo(rightX,hlp);
			for(int k=0;k<110;k++) {
				float yPos=hlp-k*2.83464f;
				cb.lineTo(rightRight,yPos);
				cb.moveTo(rightX,yPos-2.83464f);
			}
			cb.stroke();

			// gruba siatka pod ewolucjami
			cb.setRGBColorStroke(p_brightness,p_brightness,p_brightness);
			cb.setLineWidth(0.4f);
			cb.moveTo(rightX,hlp);
			for(int k=0;k<16;k++) {
				float xPos=k*28.3464f/2.0f+rightX;
				cb.lineTo(xPos,rightBottom);
				cb.moveTo(xPos+14.1732f,hlp);
			}
			cb.moveTo(rightX,hlp);
			for(int k=0;k<22;k++) {
				float yPos=hlp-k*14.1732f;
				cb.lineTo(rightRight,yPos);
				cb.moveTo(rightX,yPos-14.1732f);
			}
			cb.stroke();
			cb.stroke();
			cb.setRGBColorStroke(0,0,0);

			float[] xuj={0,0,0,0,0,0,0,0,0,0,0,0};
			float[] yjot2={0,0,0,0,0,0,0,0,0,0,0,0};
			float[] yjot=new float[12];
			float step=px_dlmm*28.3464f/10.0f;
			for(int k=0;k<12;k++) {
				yjot[k]=hlp-(k%6+1)*2*25.9842f+28.3464f;
				if(yjot2[k]==0)
					yjot2[k]=yjot[k];
			}
			for(int k=0;k<12;k++) {
				if(xuj[k]==0) {
					xuj[k]=rightX+25.0f;
					if(k/6==1)
						xuj[k]=rightX+25.0f+113.3856f;
				}
			}
			String name3="-";
			// Each result draws samples begin to end of its lead's ecgdata column. The x position
			// is then reset to the row start, so tick marks can be drawn at the samples equal to P
			// on, P off, QRS on, T on or T off.
			for(int r=0;r<analysisList.size();r++) {
				cb.setLineWidth(1.0f);
				cb.setRGBColorStroke(0,0,0);
				int leadID=analysisList.get(r).leadID;
				switch(analysisList.get(r).leadID) {
					case 0:
						name3="I";
						break;
					case 1:
						name3="II";
						break;
					case 2:
						name3="III";
						break;
					case 3:
						name3="aVR";
						break;
					case 4:
						name3="aVL";
						break;
					case 5:
						name3="aVF";
						break;
					case 6:
						name3="V1";
						break;
					case 7:
						name3="V2";
						break;
					case 8:
						name3="V3";
						break;
					case 9:
						name3="V4";
						break;
					case 10:
						name3="V5";
						break;
					case 11:
						name3="V6";
						break;
					default:
						leadID=-1;
						break;
				}
				int begin=analysisList.get(r).begin;
				int end=analysisList.get(r).end;
				cb.beginText();
				cb.moveText(xuj[leadID]-20.0f, yjot[leadID]);
				cb.setFontAndSize(cb2, 10);
				cb.showText(name3);
				cb.endText();
				for(int smp=begin;smp<=end;smp++) {
					cb.moveTo(xuj[leadID],yjot2[leadID]);
					cb.lineTo(xuj[leadID]+step,yjot[leadID]+ecgdata[smp][leadID]*28.3464f*px_gain/20000.0f);
					xuj[leadID]+=step;
					yjot2[leadID]=yjot[leadID]+ecgdata[smp][leadID]*28.3464f*px_gain/20000.0f;
				}
				cb.stroke();
				// znaczniki punktow charakterystycznych
				cb.setLineWidth(0.4f);
				cb.setRGBColorStroke(0,0,0);
				xuj[leadID]=rightX+25.0f;
				if(leadID>=6)
					xuj[leadID]=rightX+25.0f+113.3856f;
				for(;begin<=end;begin++) {
					if(begin==analysisList.get(r).Pon || begin==analysisList.get(r).Poff
							|| begin==analysisList.get(r).QRSon || begin==analysisList.get(r).Ton
							|| begin==analysisList.get(r).Toff) {
						cb.moveTo(xuj[leadID],yjot[leadID]-7.0866f);
						cb.lineTo(xuj[leadID],yjot[leadID]+7.0866f);
					}
					xuj[leadID]+=step;
				}
				cb.stroke();
			}
			cb.stroke();
			String patientHeader="  "+getString(R.string.analysis_patientdata);
			String nameLine=getString(R.string.add_name)+" "+NewExaminationFacadeActivity.name;
			String surnameLine=getString(R.string.add_surname)+" "+NewExaminationFacadeActivity.surname;
			String insuranceLine=getString(R.string.analysis_insurance)+" "+NewExaminationFacadeActivity.insuranceNumber;
			String ageLine=getString(R.string.age)+" "+(int)NewExaminationFacadeActivity.age;
			String birthLine=getString(R.string.analysis_borndate)+" "+NewExaminationFacadeActivity.birth;
			String examHeader="  "+getString(R.string.analysis_examination);
			String dateLine=getString(R.string.date)+" "+data_broad+"    "+godzina_broad;
			// The length text is fixed at 10 s and does not depend on exlen.
			String lengthLine=getString(R.string.lenght)+" 10s";
			String quack="HR: "+analysisHR+"/min";
			quack+="   P: "+analysisP+"ms";
			quack+="   PR: "+analysisPR+"ms";
			quack+="   *QRS: "+analysisQRS+"ms";
			quack+="   QT: "+analysisQT+"ms";
			quack+="   QTc: "+analysisQTc+"ms";
			cb.beginText();
			cb.moveText(38.346397f,hlp-15.0f);
			cb.setFontAndSize(cb2, 12);
			cb.showText(patientHeader);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,hlp-30.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(nameLine);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,hlp-42.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(surnameLine);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,hlp-54.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(insuranceLine);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,hlp-66.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(ageLine);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,hlp-78.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(birthLine);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-15.0f);
			cb.setFontAndSize(cb2, 12);
			cb.showText(examHeader);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-30.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(dateLine);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-42.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(lengthLine);
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-60.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText("HR: "+analysisHR+"/min");
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-75.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText("P: "+analysisP+"ms   PR:"+analysisPR+"ms");
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-90.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText("*QRS: "+analysisQRS+"ms");
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-105.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText("QT: "+analysisQT+"ms   QTc: "+analysisQTc+"ms");
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-130.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(getString(R.string.analysis_axis)+" P: "+analysisPangle+"\u00b0");
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-145.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(getString(R.string.analysis_axis)+" QRS: "+analysisQRSangle+"\u00b0");
			cb.endText();
			cb.beginText();
			cb.moveText(38.346397f,examTop-160.0f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(getString(R.string.analysis_axis)+" T: "+analysisTangle+"\u00b0");
			cb.endText();
			cb.beginText();
			cb.moveText(wl-150.0f,28.3464f);
			cb.setFontAndSize(cb2, 10);
			cb.showText(getString(R.string.fullappname)+" v3.06");
			cb.endText();
		}
		document.close();
		return p.first;
	}
	
	/**
	 * Landscape A4 when PDF_orientation is 0, else portrait. Drawing uses absolute coordinates on
	 * direct content, so the 30-point top margin does not move it.
	 */
	private Document getDocument() {
		Document document;
		if(MTracePCActivity.PDF_orientation==0)
			document = new Document(PageSize.A4.rotate(),0,0,30,0);
		else
			document = new Document(PageSize.A4,0,0,30,0);
		return document;
	}
	
	/**
	 * Builds the full SCP-ECG record. A 6-byte file header of CRC and total length is followed by
	 * sections 0, 1, 3 and 6. Section 0 gets twelve 10-byte pointer entries from byte 16: section
	 * number, length copied from bytes 4–7 of that section, and 1-based start position. Sections
	 * without data get zero length and position.
	 */
	private byte[] getSCP() {
		
		byte[] sekcja3,sekcja6,sekcja1,sekcja0;
		int i,k,dlugosc;
		short crc;
		
		sekcja3=createSection3();
		sekcja6=createSection6();
		sekcja1=createSection1();
		sekcja0=createSection0();
		System.out.println("--debug SCP sekcje len: 0:"+sekcja0.length+" 1:"+sekcja1.length+" 3:"+sekcja3.length+" 6:"+sekcja6.length);
		// 7 is the 1-based position of the first byte after the 6-byte header. Section 0 (136
		// bytes) starts at 7, so section 1 starts at 143, and so on.
		dlugosc=7; // pozycja poczatku kolejnej sekcji w pliku (liczona od 1)
		k=16; 
		for(i=0;i<12;i++) {
			sekcja0[k+0]=(byte) (i%256);
			sekcja0[k+1]=(byte) 0;
			if(i==0) {
				sekcja0[k+2]=sekcja0[4];
				sekcja0[k+3]=sekcja0[5];
				sekcja0[k+4]=sekcja0[6];
				sekcja0[k+5]=sekcja0[7];
				sekcja0[k+6]=(byte) (dlugosc%256);
				sekcja0[k+7]=(byte) ((dlugosc >> 8)%256);
				sekcja0[k+8]=(byte) ((dlugosc >> 16)%256);
				sekcja0[k+9]=(byte) ((dlugosc >> 24)%256);
				dlugosc+=toInt(sekcja0[4],sekcja0[5],sekcja0[6],sekcja0[7]); 
			}
			else if(i==1) { 
				sekcja0[k+2]=sekcja1[4];
				sekcja0[k+3]=sekcja1[5];
				sekcja0[k+4]=sekcja1[6];
				sekcja0[k+5]=sekcja1[7];
				sekcja0[k+6]=(byte) (dlugosc%256);
				sekcja0[k+7]=(byte) ((dlugosc >> 8)%256);
				sekcja0[k+8]=(byte) ((dlugosc >> 16)%256);
				sekcja0[k+9]=(byte) ((dlugosc >> 24)%256);
				dlugosc+=toInt(sekcja1[4],sekcja1[5],sekcja1[6],sekcja1[7]); 
			}
			else if(i==3) { 
				sekcja0[k+2]=sekcja3[4];
				sekcja0[k+3]=sekcja3[5];
				sekcja0[k+4]=sekcja3[6];
				sekcja0[k+5]=sekcja3[7];
				sekcja0[k+6]=(byte) (dlugosc%256);
				sekcja0[k+7]=(byte) ((dlugosc >> 8)%256);
				sekcja0[k+8]=(byte) ((dlugosc >> 16)%256);
				sekcja0[k+9]=(byte) ((dlugosc >> 24)%256);
				dlugosc+=toInt(sekcja3[4],sekcja3[5],sekcja3[6],sekcja3[7]); 
			}
			else if(i==6) { 
				sekcja0[k+2]=sekcja6[4];
				sekcja0[k+3]=sekcja6[5];
				sekcja0[k+4]=sekcja6[6];
				sekcja0[k+5]=sekcja6[7];
				sekcja0[k+6]=(byte) (dlugosc%256);
				sekcja0[k+7]=(byte) ((dlugosc >> 8)%256);
				sekcja0[k+8]=(byte) ((dlugosc >> 16)%256);
				sekcja0[k+9]=(byte) ((dlugosc >> 24)%256);
				dlugosc+=toInt(sekcja6[4],sekcja6[5],sekcja6[6],sekcja6[7]); 
			}
			else {
				sekcja0[k+2]=(byte) 0;
				sekcja0[k+3]=(byte) 0;
				sekcja0[k+4]=(byte) 0;
				sekcja0[k+5]=(byte) 0;
				sekcja0[k+6]=(byte) 0;
				sekcja0[k+7]=(byte) 0;
				sekcja0[k+8]=(byte) 0;
				sekcja0[k+9]=(byte) 0;
			}
			k+=10; 
		}
		// Section 0's CRC is computed only after its pointers are filled, because it covers them.
		// Casting the possibly negative remainder keeps the low eight bits: a CRC of 0xABCD is
		// stored as 0xCD, 0xAB.
		crc=CRCCITT(sekcja0); 
		sekcja0[1]=(byte) ((crc >> 8)%256);
		sekcja0[0]=(byte) (crc%256);
		
		// After the loop dlugosc is one past the last byte in 1-based terms, so subtracting 1
		// gives the total size, header included.
		dlugosc--; 
		System.out.println("--debug filesize: "+dlugosc);
		byte[] fin=new byte[dlugosc];

		fin[0]=(byte)0;
		fin[1]=(byte)0;
		fin[2]=(byte)(dlugosc%256);
		fin[3]=(byte)((dlugosc >> 8)%256);
		fin[4]=(byte)((dlugosc >> 16)%256);
		fin[5]=(byte)((dlugosc >> 24)%256);
		i=6;
		for(k=0;k<sekcja0.length;k++)
			fin[i++]=sekcja0[k]; 
		for(k=0;k<sekcja1.length;k++) 
			fin[i++]=sekcja1[k]; 
		for(k=0;k<sekcja3.length;k++) 
			fin[i++]=sekcja3[k]; 
		for(k=0;k<sekcja6.length;k++) 
			fin[i++]=sekcja6[k]; 
		// The file CRC covers everything from byte 2 on, so it is computed last, over the
		// assembled sections.
		crc=CRCCITT(fin); 
		fin[1]=(byte) ((crc >> 8)%256);
		fin[0]=(byte) (crc%256);
		
		return fin;
	}

	/**
	 * Writes a freshly built SCP image to the URI from FileUtils. A write failure aborts with a
	 * RuntimeException; a failure while closing is only logged.
	 */
	private Uri createSCP()   {
		byte[] inBuf = getSCP();

		Pair<Uri, OutputStream> p = FileUtils.getUriOutputStreamPair(getContentResolver(), NewExaminationFacadeActivity.filename, "scp");
		OutputStream oF = p.second;
		
		try {
			System.out.println("--debug2 inBuf "+inBuf.length);
			oF.write(inBuf);
		} catch(Exception e){
			throw new RuntimeException("Can't write byte stream to URI:"+p.first.getPath(), e);
		}
    	
		try{
			oF.flush();  
			oF.close();  
		} 
		catch (IOException e) { 
			Log.e("NEA", "SCP cant close file");
		} 

		return p.first;
	}

	/**
	 * CRC-CCITT over every byte from index 2 on, skipping the slot where the CRC is stored:
	 * polynomial 0x1021, initial value 0xFFFF, most significant bit first. Each step XORs the data
	 * bit with the CRC's top bit, shifts left, and applies the polynomial when the result is 1.
	 * Input must be at least two bytes long; exactly two gives 0xFFFF.
	 */
	private short CRCCITT(byte[] wej) {

		int i,j;
		byte[] stu=new byte[wej.length-2];
		
		for(i=2;i<wej.length;i++)
			stu[i-2]=wej[i];
		
		int poly=(short)0x1021;
		short crc=(short) 0xffff;
		boolean flaga=false;
		for (i=0; i<stu.length; i++) {
			for (j=0;j<8;j++)
			{
				if ( ((stu[i] >> (7-j))&0x01)==0x01)
					flaga=true;
				else
					flaga=false;
				if (((crc >> 15)&0x01)==0x01)
				{
					if (flaga)
						flaga=false;
					else
						flaga=true;
				}
				else
				{
					if (flaga)
						flaga=true;
					else
						flaga=false;
				}
				crc <<= 1;
				if (flaga)
					crc = (short) (crc^poly); 
			}
		}
		return crc;
	}
	
	/**
	 * 90-byte section 3. The 16-byte header shared by every section holds the CRC in 0–1, the id
	 * in 2–3, the little-endian length in 4–7, version bytes 13,13 and six zero bytes. Then come a
	 * lead count of 8, a flag byte of 4, and eight 9-byte entries: start sample 1, end sample
	 * exlen and lead number i+1. An exlen of 5000 is stored as 0x88, 0x13, 0, 0.
	 */
	byte[] createSection3() {//zwraca sekcje 3

		byte[] sekcja;
		int i,dlugosc;
		short crc;
		
		dlugosc=10+6+2+72; 
		sekcja=new byte[dlugosc];
		sekcja[0]=(byte)0;
		sekcja[1]=(byte)0;
		sekcja[2]=(byte)(3);
		sekcja[3]=(byte)0;
		sekcja[4]=(byte)(dlugosc%256);
		sekcja[5]=(byte)((dlugosc >> 8)%256);
		sekcja[6]=(byte)((dlugosc >> 16)%256);
		sekcja[7]=(byte)((dlugosc >> 24)%256);
		sekcja[8]=(byte)13;
		sekcja[9]=(byte)13;
		for(i=10;i<10+6;i++)
			sekcja[i]=(byte)0;
		sekcja[16]=(byte)(8);
		sekcja[17]=(byte)(4);
		for(i=0;i<72/9;i++) {
			sekcja[18+0+i*9]=(byte)1;
			sekcja[18+1+i*9]=(byte)0;
			sekcja[18+2+i*9]=(byte)0;
			sekcja[18+3+i*9]=(byte)0;
			sekcja[18+4+i*9]=(byte)(exlen%256);
			sekcja[18+5+i*9]=(byte)((exlen >> 8)%256);
			sekcja[18+6+i*9]=(byte)((exlen >> 16)%256);
			sekcja[18+7+i*9]=(byte)((exlen >> 24)%256);
			sekcja[18+8+i*9]=(byte)(i+1);
		}	
		crc=CRCCITT(sekcja); 
		sekcja[1]=(byte) ((crc >> 8)%256);
		sekcja[0]=(byte) (crc%256);
		return sekcja;
	}

	/**
	 * Section 6 stores the samples. After the header come the rate and scale fields, two zero
	 * bytes, and eight two-byte lead lengths of exlen*2 each. Then the samples follow lead by lead
	 * from byte 38. The total size is exlen*16+38, so 5000 samples give 80038 bytes.
	 */
	byte[] createSection6() {//informacja o kodowaniu danych ekg uzupelniana:numberofsamples LENGTHOFSECTION
		
		byte[] sekcja;
		int pos,i,j,lead,dlugosc;
		short crc;
		dlugosc=exlen*2*8+12+24+2;
		sekcja=new byte[dlugosc];
		sekcja[0]=(byte)(0);
		sekcja[1]=(byte)(0);
		sekcja[2]=(byte)(6);
		sekcja[3]=(byte)0;
		sekcja[4]=(byte)(dlugosc%256);
		sekcja[5]=(byte)((dlugosc >> 8)%256);
		sekcja[6]=(byte)((dlugosc >> 16)%256);
		sekcja[7]=(byte)((dlugosc >> 24)%256);
		sekcja[8]=(byte)13;
		sekcja[9]=(byte)13;
		for(i=10;i<10+6;i++)
			sekcja[i]=(byte)0;
			
		sekcja[16]=(byte)0xf4; // 500
		sekcja[17]=(byte)1;
		sekcja[18]=(byte)0xd0; // 2000
		sekcja[19]=(byte)7;
		sekcja[20]=(byte)(0);
		sekcja[21]=(byte)(0);
		// exlen*2 must fit 16 bits; the 65 s maximum gives 32500 samples and 65000 bytes, still
		// below 65536.
		for(i=0;i<16;i+=2) {
			sekcja[22+i]=(byte)(exlen*2%256);
			sekcja[22+i+1]=(byte)((exlen*2 >> 8)%256);
		}
		pos=12+24+2; 
		// odprowadzenia III, aVR, aVL, aVF sa pomijane
		for(lead=0;lead<12;lead++) { 
			// Stores columns 0, 1 and 6–11, the eight leads counted in section 3; each sample is
			// written low byte first.
			if((!(lead>1 && lead<6))) { 
				for(j=0;j<exlen;j++) {
					sekcja[pos+0]=(byte)(ecgdata[j][lead]%256);
					sekcja[pos+1]=(byte)((ecgdata[j][lead] >> 8)%256);
					pos+=2; 
				}
			}
		} 
		crc=CRCCITT(sekcja); 
		sekcja[1]=(byte) ((crc >> 8)%256);
		sekcja[0]=(byte) (crc%256);
		return sekcja;
	}
	
	byte[] createSection1(){ //zwraca sekcje 1 uzupelniana: LENGTHOFSECTION, DIFFERENT PARAMS
		// One tagged field: jest marks whether it is written, and gotowe() serializes it as tag,
		// 16-bit little-endian length and the value bytes.
		class pole {
			public boolean jest;
			public byte wyroznik;
			public byte[] value;
			public short dlugosc;
			
			public byte[] gotowe() {
				byte[] ekg=new byte[value.length+3];
				int i;
				ekg[0]=wyroznik;
				ekg[1]=(byte)(value.length%256);
				ekg[2]=(byte)((short)(value.length >> 8)%256);
				for(i=0;i<value.length;i++)
					ekg[i+3]=value[i];
				return ekg;
			}
		}
		// Fields are written in array order, and only those with jest set are counted and copied.
		pole[] pola=new pole[20]; 
		byte[] konieczne=null;
		int i,j,k,dlugosc;
		short crc;
		for(i=0;i<20;i++) {
			pola[i]=new pole();
			pola[i].jest=false;
		}
		pola[0].wyroznik=(byte)(0);
		// Names and ID are stored null-terminated, one byte per char, keeping only the low eight
		// bits. Empty surname or name fields are left out, but the ID field is always written.
		String name=NewExaminationFacadeActivity.surname;
		if(name.length()==0)
			pola[0].jest=false;
		else {
			pola[0].jest=true;
			pola[0].value=new byte[name.length()+1];
			for(j=0;j<name.length();j++) 
				pola[0].value[j]=(byte)name.charAt(j);
			pola[0].value[name.length()]=(byte)0;
		}
		pola[1].wyroznik=(byte)(1);
		name=NewExaminationFacadeActivity.name;
		if(name.length()==0)
			pola[1].jest=false;
		else {
			pola[1].jest=true;
			pola[1].value=new byte[name.length()+1];
			for(j=0;j<name.length();j++) 
				pola[1].value[j]=(byte)name.charAt(j);
			pola[1].value[name.length()]=(byte)0;
		}
		pola[2].wyroznik=(byte)(2);
		name=NewExaminationFacadeActivity.ID;
		pola[2].jest=true;
		pola[2].value=new byte[name.length()+1];
		for(j=0;j<name.length();j++) 
			pola[2].value[j]=(byte)name.charAt(j);
		pola[2].value[name.length()]=(byte)0;
		pola[3].wyroznik=(byte)(4);
		// This string is never empty, so the age is always written: 42 becomes 42, 0, 0.
		name=""+(int)NewExaminationFacadeActivity.age;
		if(name.length()==0)
			pola[3].jest=false;
		else {
			pola[3].jest=true;
			pola[3].value=new byte[3];
			int age=Integer.valueOf(name);
			pola[3].value[0]=(byte)(age%256);
			pola[3].value[1]=(byte)((age >> 8)%256);
			pola[3].value[2]=(byte)0;
		}
		pola[4].wyroznik=(byte)(5);
		pola[4].jest=true;
		// A birth string of three dot-separated numbers is stored as year (little-endian), month,
		// day. Any other shape writes four zero bytes; a non-numeric part throws
		// NumberFormatException.
		String data=NewExaminationFacadeActivity.birth+"";
		if(data.length()==0) {
			pola[4].value=new byte[4];
			pola[4].value[0]=(byte)0;
			pola[4].value[1]=(byte)0;
			pola[4].value[2]=(byte)0;
			pola[4].value[3]=(byte)0;
		}
		else {
			String[] dobrane=data.split("\\.");
			if(dobrane.length!=3) {
				pola[4].value=new byte[4];
				pola[4].value[0]=(byte)0;
				pola[4].value[1]=(byte)0;
				pola[4].value[2]=(byte)0;
				pola[4].value[3]=(byte)0;
				
			}
			else {
				pola[4].value=new byte[4];
				pola[4].value[0]=(byte)((Integer.valueOf(dobrane[2])%256));
				pola[4].value[1]=(byte)((Integer.valueOf(dobrane[2]) >> 8)%256);
				pola[4].value[2]=(byte)((Integer.valueOf(dobrane[1])%256));
				pola[4].value[3]=(byte)((Integer.valueOf(dobrane[0])%256));
			}
		}
		pola[5].jest=false;
		pola[6].jest=false;
		pola[7].jest=false;
		pola[7].wyroznik=(byte)(8);
		pola[7].value=new byte[1];
		pola[7].value[0]=(byte)0;//numer
		
		pola[8].wyroznik=(byte)(14);
		pola[8].jest=true;
		pola[8].value=new byte[50];
		pola[8].value[0]=(byte)0; 
		pola[8].value[1]=(byte)0;
		pola[8].value[2]=(byte)0;
		pola[8].value[3]=(byte)0;
		pola[8].value[4]=(byte)(0);
		pola[8].value[5]=(byte)(0);
		pola[8].value[6]=(byte)(0);
		
		pola[8].value[7]=(byte)(0xff);
		pola[8].value[8]=(byte)(0x4d);
		pola[8].value[9]=(byte)(0x54);
		pola[8].value[10]=(byte)(0x52);
		pola[8].value[11]=(byte)(0x41);
		pola[8].value[12]=(byte)(0x43);
		pola[8].value[13]=(byte)(0);
		pola[8].value[14]=(byte)(0x0d);
		pola[8].value[15]=(byte)(0xa0);
		pola[8].value[16]=(byte)(0xff);
		pola[8].value[17]=(byte)(0xf0);
		pola[8].value[18]=(byte)(0);
		pola[8].value[19]=(byte)(0);
		pola[8].value[20]=(byte)(0);
		pola[8].value[21]=(byte)(0);
		pola[8].value[22]=(byte)(0);
		pola[8].value[23]=(byte)(0);
		pola[8].value[24]=(byte)(0);
		pola[8].value[25]=(byte)(0);
		pola[8].value[26]=(byte)(0);
		pola[8].value[27]=(byte)(0);
		pola[8].value[28]=(byte)(0);
		pola[8].value[29]=(byte)(0);
		pola[8].value[30]=(byte)(0);
		pola[8].value[31]=(byte)(0);
		pola[8].value[32]=(byte)(0);
		pola[8].value[33]=(byte)(0);
		pola[8].value[34]=(byte)(0);
		
		pola[8].value[35]=(byte)(0x05);
		pola[8].value[36]=(byte)(0x31);
		pola[8].value[37]=(byte)(0x30);
		pola[8].value[38]=(byte)(0);
		pola[8].value[39]=(byte)(0);
		pola[8].value[40]=(byte)(0);
		pola[8].value[41]=(byte)(0);
		pola[8].value[42]=(byte)(0x4d);
		pola[8].value[43]=(byte)(0x2d);
		pola[8].value[44]=(byte)(0x54);
		pola[8].value[45]=(byte)(0x52);
		pola[8].value[46]=(byte)(0x41);
		pola[8].value[47]=(byte)(0x43);
		pola[8].value[48]=(byte)(0x45);
		pola[8].value[49]=(byte)(0);
		

		pola[9].wyroznik=(byte)(25);
		pola[9].jest=true;
		pola[9].value=new byte[4];

		// Reads the dd.mm.yyyy stamp by fixed positions: day and month as bytes, then the year as
		// two little-endian bytes.
		String name3=data_broad;
		System.out.println("--debug66 "+data_broad+"    "+name3.substring(6)); 
		//format: 01.01.2010
		int aaa;
		aaa=Integer.valueOf(name3.substring(0,2));
		pola[9].value[3]=(byte)(aaa);
		aaa=Integer.valueOf(name3.substring(3,5));
		pola[9].value[2]=(byte)(aaa);
		aaa=Integer.valueOf(name3.substring(6));
		pola[9].value[0]=(byte)(aaa%256);
		pola[9].value[1]=(byte)((aaa >> 8)%256);

		pola[10].wyroznik=(byte)(26);
		pola[10].jest=true;
		pola[10].value=new byte[3];

		name3=godzina_broad;
		
		//format: 00:00:00
		aaa=Integer.valueOf(name3.substring(0,2));
		pola[10].value[0]=(byte)(aaa);
		aaa=Integer.valueOf(name3.substring(3,5));
		pola[10].value[1]=(byte)(aaa);
		aaa=Integer.valueOf(name3.substring(6));
		pola[10].value[2]=(byte)(aaa);

		pola[11].wyroznik=(byte)(27);
		pola[11].jest=true;
		pola[11].value=new byte[2];
		// Writes 5, 12 or 25, the numbers incomingAck recognises for isoline choices 0–2; any
		// other index writes 255.
		if(isoline_user==0)                  
			pola[11].value[0]=(byte)(5);
		else if(isoline_user==1)  
			pola[11].value[0]=(byte)(12);
		else if(isoline_user==2)  
			pola[11].value[0]=(byte)(25);
		else
			pola[11].value[0]=(byte)(255);
		pola[11].value[1]=(byte)(0);

		pola[12].wyroznik=(byte)(28);
		pola[12].jest=true;
		pola[12].value=new byte[2];
		if(lowpass_user==0)                  
			pola[12].value[0]=(byte)(25);
		else if(lowpass_user==1)  
			pola[12].value[0]=(byte)(35);
		else if(lowpass_user==2)  
			pola[12].value[0]=(byte)(150);
		else
			pola[12].value[0]=(byte)(255);
		pola[12].value[1]=(byte)(0);

		pola[13].wyroznik=(byte)(29);
		pola[13].jest=true;
		pola[13].value=new byte[2];
		// Choice 1 sets bit 1 and choice 2 sets bit 0, the reverse of the indices but the same
		// bits incomingAck decodes.
		if(powerline_user==0)                  
			pola[13].value[0]=0;
		else if(powerline_user==1)  
			pola[13].value[0]=0x00|(1<<1);
		else if(powerline_user==2)  
			pola[13].value[0]=0x00|(1<<0);
		else
			pola[13].value[0]=(byte)(255);
		k=0;
		for(i=0;i<20;i++) {
			if(pola[i].jest==true) {
				k+=(pola[i].value.length+3);
			}
		}
		// The total adds the 16-byte header and a 4-byte terminator of tag 255, zero length and
		// one zero byte.
		k+=(4+16);
		dlugosc=k; 
		konieczne=new byte[dlugosc];
		konieczne[0]=(byte)0;
		konieczne[1]=(byte)0;
		konieczne[2]=(byte)(1);
		konieczne[3]=(byte)0;
		konieczne[4]=(byte)(dlugosc%256);
		konieczne[5]=(byte)((dlugosc >> 8)%256);
		konieczne[6]=(byte)((dlugosc >> 16)%256);
		konieczne[7]=(byte)((dlugosc >> 24)%256);
		konieczne[8]=(byte)13;
		konieczne[9]=(byte)13;
		for(i=10;i<10+6;i++)
			konieczne[i]=(byte)0;
		int pola_counter=16;
		for(i=0;i<20;i++) {
			if(pola[i].jest==true) {
				byte[] zxc;
				zxc=pola[i].gotowe();
				for(j=0;j<zxc.length;j++) {
					konieczne[pola_counter]=zxc[j];
					pola_counter++;
				}
			}
		}
		konieczne[pola_counter+0]=(byte)255;
		konieczne[pola_counter+1]=(byte)0;
		konieczne[pola_counter+2]=(byte)0;
		konieczne[pola_counter+3]=(byte)0;
		crc=CRCCITT(konieczne); 
		konieczne[1]=(byte) ((crc >> 8)%256);
		konieczne[0]=(byte) (crc%256);
		return konieczne;
	}

	/**
	 * Only the header of section 0 is filled here; getSCP fills in the twelve pointer entries and
	 * then computes its CRC.
	 */
	byte[] createSection0(){ // dlugosc i CRC uzywane potem do stworzenia naglowka
		 
		byte[] sekcja;
		int i, dlugosc;
		char[] dane={'S','C','P','E','C','G'};
		
		dlugosc=10+6+12*10; 
		sekcja=new byte[dlugosc];
		sekcja[0]=(byte)(0);
		sekcja[1]=(byte)(0);
		sekcja[2]=(byte)(0);
		sekcja[3]=(byte)(0);
		sekcja[4]=(byte)(dlugosc%256);
		sekcja[5]=(byte)((dlugosc >> 8)%256);
		sekcja[6]=(byte)((dlugosc >> 16)%256);
		sekcja[7]=(byte)((dlugosc >> 24)%256);
		sekcja[8]=(byte)13;
		sekcja[9]=(byte)13;
		for(i=10;i<10+6;i++)
			sekcja[i]=(byte)(dane[i-10]);
		return sekcja;
    }
	/**
	 * Completed years from the given date to today, with a 0-based month as in Calendar. With
	 * today at month 2 day 5 and a birth date of month 2 day 10, one year is subtracted.
	 */
	private int getAge(int rok,int miesiac,int dzien) { 
		GregorianCalendar date = new GregorianCalendar();

		int day1 = date.get(Calendar.DAY_OF_MONTH);
		int month1 = date.get(Calendar.MONTH);
		int year1 = date.get(Calendar.YEAR);

		date.set(rok,miesiac,dzien);
		int age = year1 - date.get(Calendar.YEAR);

		if (month1 < date.get(Calendar.MONTH)) {
		  age--;  
		} else if (month1 == date.get(Calendar.MONTH)) {
		  if (day1 < date.get(Calendar.DAY_OF_MONTH)) {
		    age--;
		  }
		}
		return age;
	}

	/**
	 * Accepts three dot-separated integers with day 1–31, month 1–12 and a positive year. Day and
	 * month are not checked against each other, and any non-numeric part gives false.
	 */
	private boolean validateDate(String data) {
		String[] dane=data.split("\\.");
		if(dane.length!=3)
			return false;
		else {
			try{
				int ax,bx,cx;
				ax=Integer.parseInt(dane[0]);
				bx=Integer.parseInt(dane[1]);
				cx=Integer.parseInt(dane[2]);
				if(ax>0 && ax<=31 && bx>0 && bx<=12 && cx>0)
					return true;
			}
			catch(NumberFormatException e) {
				
			}
			return false;
		}
	}
	 /**
	  * Little-endian 32-bit value; masking stops sign extension, so bytes 0x88, 0x13, 0, 0 give
	  * 5000.
	  */
	 private int toInt(byte a,byte b,byte c,byte d) {
		 return ((d & 0xff) << 24) | ((c & 0xff) << 16) | ((b & 0xff) << 8) | (a & 0xff);  
	 }
	 /**
	  * Little-endian signed 16-bit value: 0x10, 0xFF gives -240.
	  */
	 private short toShort(byte a,byte b){
		 return (short) ((short)((short)(b & 0xff) << 8) | (short)(a & 0xff) );  
	 } 
}

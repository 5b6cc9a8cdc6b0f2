/*
 * Lets the user pick recorded ECG examinations of one patient from a checkable list and export
 * each chosen one, either as a binary SCP file (section 0 carries the SCPECG tag) or as a PDF
 * report drawn with iText. onCreate reads the patient id, initList fills m_patients from the
 * database, and the row, check-all and export handlers all read and flip the shared toggled flags
 * in that list. Export calls createSCP or createPDF once per checked row. Both read the raw
 * recording file named patientId_examId.dat from app storage, which holds 16 bytes per sample, and
 * rebuild 12 leads from it. createPDF first calls analysis, which fills the static analysis fields
 * that the report text and the extra analysis page print.
 */
package eu.fenterex.mtracepc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import eu.fenterex.mtracepc.tools.FilenameProvider;
import eu.fenterex.mtracepc.tools.PdfSettings;
import eu.fenterex.mtracepc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ExportExaminationActivity extends LoggingEventsActivity {

	private ListView listview;
	/**
	 * Backing list for the adapter and the one place the checked state lives. A row's position in
	 * this list equals its list position and the item id passed to clicks.
	 */
	private ArrayList<examinationClass> m_patients = null;
	private myAdapter m_adapter;
	private Button deletebtn,checkallbtn,cancelbtn;
	/**
	 * Tracks whether every row is toggled. The check-all button flips all rows to the opposite of
	 * this value, so the row click handler must refresh it after each single toggle.
	 */
	private boolean checkedall = false;
	/**
	 * Patient row id taken from the intent, or -1 without extras. It keys the examination query,
	 * the data and analysis file names, and every patient lookup.
	 */
	private long ID;
	/**
	 * Two radio buttons that pick the export format. The export handler only tests scp, so any
	 * state other than scp checked produces PDFs.
	 */
	private RadioButton scp,pdf;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.exportexamination);

        // Extras can be absent when the activity is started without data, hence the -1 fallback
        // below.
        Bundle extras = getIntent().getExtras(); 
	    if (extras != null)
	    	ID = extras.getLong("id"); //set the owner patient ID
	    else
	    	ID = -1;
	    
		listview = (ListView)findViewById(R.id.exportexamination_list);
	    m_patients = new ArrayList<examinationClass>(); //initialize array
	    
	    scp = (RadioButton)findViewById(R.id.exportexamination_fileopt1);
	    pdf = (RadioButton)findViewById(R.id.exportexamination_fileopt2);
	    // SCP is preselected so the export loop always has a defined format.
	    scp.setChecked(true);
	    
	    // This is registered before initList creates m_adapter, and it uses deletebtn and
	    // checkallbtn, which are assigned later. That works because clicks only arrive after
	    // onCreate has finished.
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent,View view,int position, long id)	{
				// ArrayAdapter reports an item's position as its id, so the id can index
				// m_patients directly.
				m_patients.get((int) id).toggled = !m_patients.get((int) id).toggled; //toggle the filed of the selected record
				m_adapter.notifyDataSetChanged();
				// A full recheck keeps checkedall in step after one row changes, so the check-all
				// label and its next action stay correct.
				checkedall = isAllChecked();
				
				if(!checkedall)
					checkallbtn.setText(R.string.checkallbtn); //change the label
				else
					checkallbtn.setText(R.string.uncheckallbtn);

				if(isSomeChecked()) //manage buttons enabling
					deletebtn.setEnabled(true);
				else
					deletebtn.setEnabled(false);
			} } );	

	    // Must run after listview is found and before any adapter use, because it creates
	    // m_adapter and binds it to the list.
	    initList();
	    
	    deletebtn = (Button)findViewById(R.id.exportexamination_button_delete);
		// Export stays disabled until at least one row is checked, either by a row click or by
		// check-all.
		deletebtn.setEnabled(false);
		deletebtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	//export the selected records
            	for(int i=0;i<m_patients.size();i++) {
            		if(m_patients.get(i).toggled) {
            			// SCP export gets the length string stored in the row. PDF export re-reads
            			// the length from column 4 of its own examination query.
            			if(scp.isChecked()) createSCP(ID,m_patients.get(i).rowID,m_patients.get(i).eLenght);
            			else createPDF(ID,m_patients.get(i).rowID);
            		}
            	}
        		
            	// Errors inside createSCP and createPDF are only printed, so this toast and
            	// finish() run after the loop whatever each export did.
            	Toast.makeText(getApplicationContext(), R.string.savedin,Toast.LENGTH_LONG).show();
        		finish();
            }
        });
		
		cancelbtn = (Button)findViewById(R.id.exportexamination_button_cancel);
		cancelbtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
		
		checkallbtn = (Button)findViewById(R.id.exportexamination_button_checkall);
		checkallbtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// Example: if two of three rows are checked, checkedall is false, so all three
            	// become true and checkedall turns true.
            	for(int i=0;i<m_patients.size();i++) m_patients.get(i).toggled = !checkedall; //toggle all records
            	checkedall = !checkedall;
        		m_adapter.notifyDataSetChanged();
        		
        		if(!checkedall) { 
        			checkallbtn.setText(R.string.checkallbtn);
        			deletebtn.setEnabled(false);
        		} else {
        			checkallbtn.setText(R.string.uncheckallbtn);
        			deletebtn.setEnabled(true);
        		}
            } } );	
	}
    
    @Override public void onResume() {
	    super.onResume();
	  	listview.requestFocus();
	}
    
    /**
     * Loads every examination of patient ID into m_patients, all unchecked, then binds a fresh
     * adapter to the list.
     */
    private void initList() {
	    //access to database and downloading data
	    Cursor exCursor = GlobalState.INSTANCE.getDB(this).fetchAllExamination(ID+"");
	    System.out.println("--debug cursor instance opened EEA initList: "+exCursor);  
	    // Hands the cursor's lifecycle to the activity so it is deactivated and closed along with
	    // it.
	    startManagingCursor(exCursor);	    
	    // An empty cursor leaves m_patients empty and the list shows no rows.
	    if (exCursor.moveToFirst()) {
	    	do {
	    		// Cursor column 0 is the row id used later as the examination id. Columns 1 to 4
	    		// fill the patient reference, date, time and length in that order.
	    		examinationClass p = new examinationClass(exCursor.getString(1),exCursor.getString(2),exCursor.getString(3),exCursor.getString(4),exCursor.getLong(0));
	    		p.toggled = false; //define preset values
	    		m_patients.add(p);
	    	} while (exCursor.moveToNext());
	    }
		    
	    m_adapter = new myAdapter(ExportExaminationActivity.this, R.layout.exportexaminationlistview_row, m_patients);
	    listview.setAdapter(m_adapter);	
    }
    
    /**
     * Rebinds the list to a new adapter over the same m_patients instance, so the current toggled
     * states stay as they are.
     */
    private void updateList() {
    	m_adapter = new myAdapter(ExportExaminationActivity.this, R.layout.exportexaminationlistview_row, m_patients);
	    listview.setAdapter(m_adapter);
    }
    
    /**
     * Returns true for an empty list, because no element fails the test.
     */
    private boolean isAllChecked() {
    	for(int i=0;i<m_patients.size();i++) if(m_patients.get(i).toggled == false) return false;
    	return true;
    }
    
    private boolean isSomeChecked() {
    	for(int i=0;i<m_patients.size();i++) if(m_patients.get(i).toggled == true) return true;
    	return false;
    }
		
    //class for ECG examination items
	private class examinationClass {
		 /**
		  * Examination row id, passed as ID2 to the export methods and used in the data file name.
		  */
		 public long rowID;
		 public String ePID;
		 public String eDate;
	 
		 public String eTime;
		 /**
		  * Length text whose last character is removed before parsing. For example "10s" gives 10,
		  * which createSCP multiplies by 500 to get 5000 samples.
		  */
		 public String eLenght;
		 /**
		  * Checked state of the row. The adapter reflects it in the row's CheckBox, and the export
		  * loop reads it.
		  */
		 public boolean toggled;
		  
		 examinationClass(String p,String d, String t, String l,long id) {
			 ePID = p;
			 eDate = d;
			 eTime = t;
			 eLenght = l;
			 rowID = id;
		 }
	}
	
	//class for adaptation the array and listview   
    private class myAdapter extends ArrayAdapter<examinationClass> {
    	
    	/**
    	 * Same list instance as m_patients, so toggles made elsewhere show up after
    	 * notifyDataSetChanged.
    	 */
    	private ArrayList<examinationClass> items;
    	
    	public myAdapter(Context context, int textViewResourceId,ArrayList<examinationClass> items) {
    		super(context, textViewResourceId, items);
    	    this.items = items;
    	}

    	/**
    	 * Builds one row showing the date, time and length of the examination, plus a CheckBox
    	 * that mirrors toggled. A click on the row, not on the box itself, changes the state.
    	 */
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
	        // A recycled row view is reused, so every field below is overwritten for the new
	        // position.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflating without a parent means the row's root layout parameters from the XML
	            // are not applied.
	            v = vi.inflate(R.layout.exportexaminationlistview_row, null);
	        }
	        examinationClass p = items.get(position);
	        
	        if (p != null) {
	        	ImageView imageIcon = (ImageView)v.findViewById(R.id.exportexamination_icon);
	        	TextView date = (TextView)v.findViewById(R.id.exportexamination_date_ex);
	        	TextView time= (TextView)v.findViewById(R.id.exportexamination_time_ex);
	        	TextView lenght = (TextView)v.findViewById(R.id.exportexamination_lenght_ex);
	        	CheckBox box = (CheckBox)v.findViewById(R.id.exportexamination_radio);

	            if(imageIcon != null) imageIcon.setImageResource(R.drawable.ecgimg);
	            if(date != null) date.setText(p.eDate);
	            if(time != null) time.setText(p.eTime);
	            if(lenght != null) lenght.setText(p.eLenght);
	            if(box != null) box.setChecked(p.toggled);
	         }
	        
	         return v;
    	} 

    } //end myAdapter class 
    
    /**
     * One lead record read from the analysis file. begin and end bound the sample range that is
     * drawn, and the wave fields are sample indexes inside that range.
     */
    private class AnalysisResult {
    	public int leadID;
    	public int begin;
    	public int end;
    	public int Pon;
    	public int Poff;
    	public int QRSon;
    	public int QRSoff;
    	public int Ton;
    	public int Toff;
    }
    
    /**
     * Rebuilt from scratch by each readAnalysis call, then iterated by the analysis page of
     * createPDF.
     */
    public List <AnalysisResult> analysisList;
    
    /**
     * Static, so the values outlive a single export and are overwritten by the next analysis file
     * read. They are only printed when analysisError is 0.
     */
    public static long analysisHR,analysisP,analysisPR,analysisQRS,analysisQT,analysisQTc,analysisPangle,analysisQRSangle,analysisTangle;
	/**
	 * Set by analysis(): 0 when the analysis file exists and was read, -5 when it is missing.
	 * createPDF treats any negative value as no analysis.
	 */
	public static short analysisError;
	
	//function of reading the analysis data from binary file
	private void readAnalysis(File inFile) {
		FileInputStream in = null;
		
	    try {
	        in = new FileInputStream(inFile);
	    } catch (FileNotFoundException e1) {
	        e1.printStackTrace();
	    }

	    // The buffer is sized to the whole file. The number of bytes one read() actually returned,
	    // n, bounds the parse loop below.
	    byte[] input = new byte[(int)inFile.length()];
	    
		int n = 0;
		try {
			n = in.read(input);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// The parse walks tag bytes. i points at the current tag, and ar is the lead record that
		// later lead tags write into.
		int i = 0; 
		AnalysisResult ar = null;
		// Starting with a new list means records from an earlier file never mix with this one.
		analysisList = new ArrayList<AnalysisResult>();
		// Most tags are followed by a two-byte little-endian value, 3 bytes in all. Tags 0x00 to
		// 0x08 set the global measurements, 0x09 opens a lead record, and 0x10 to 0x18 fill that
		// record.
		while(i<n) {
			switch (input[i]) { 
				case 0x00:
					// toShort is signed and then widened to long. For example the bytes 0x48, 0x00
					// give 72, and 0xFE, 0xFF give -2.
					analysisHR = toShort(input[i+1], input[i+2]);
					break;
				case 0x01:
					analysisP = toShort(input[i+1], input[i+2]);
					break;
				case 0x02:
					analysisPR = toShort(input[i+1], input[i+2]);
					break;
				case 0x03:
					analysisQRS = toShort(input[i+1], input[i+2]);
					break;
				case 0x04:
					analysisQT = toShort(input[i+1], input[i+2]);
					break;
				case 0x05:
					analysisQTc = toShort(input[i+1], input[i+2]);
					break;
				case 0x06:
					analysisPangle = toShort(input[i+1], input[i+2]);
					break;
				case 0x07:
					analysisQRSangle = toShort(input[i+1], input[i+2]);
					break;
				case 0x08:
					analysisTangle = toShort(input[i+1], input[i+2]);
					break;
				case 0x09:
					//a new lead record has no value bytes
					ar = new AnalysisResult();
					analysisList.add(ar);
					// Only the tag byte is consumed. The tags 0x10 to 0x18 that follow fill this
					// record until the next 0x09.
					i += 1;
					continue;
				case 0x10:
					short leadID= toShort(input[i+1], input[i+2]);
					// Lead tags that come before any 0x09 are still consumed as 3 bytes, but their
					// values are dropped.
					if(ar != null) ar.leadID = leadID;
					break;
				case 0x11:
					if(ar != null) ar.begin = toShort(input[i+1], input[i+2]);
					break;
				case 0x12:
					if(ar != null) ar.end = toShort(input[i+1], input[i+2]);
					break;
				case 0x13:
					if(ar != null) ar.Pon = toShort(input[i+1], input[i+2]);
					break;
				case 0x14:
					if(ar != null) ar.Poff = toShort(input[i+1], input[i+2]);
					break;
				case 0x15:
					if(ar != null) ar.QRSon = toShort(input[i+1], input[i+2]);
					break;
				case 0x16:
					if(ar != null) ar.QRSoff = toShort(input[i+1], input[i+2]);
					break;
				case 0x17:
					if(ar != null) ar.Ton = toShort(input[i+1], input[i+2]);
					break;
				case 0x18:
					if(ar != null) ar.Toff = toShort(input[i+1], input[i+2]);
					break;
				default:
					//unknown tag: skip a single byte
					i += 1;
					continue;
			}
			
			// Moves past the tag and its two value bytes to the next tag.
			i += 3;
		}
	}
	
	/**
	 * One tagged field for section 1. wyroznik is the tag, var is the payload, and jest decides
	 * whether createSection1 counts and writes the field.
	 */
	private class pole {
		public short dlugosc;     //dlugosc pola
		public byte wyroznik;
		public byte[] var;
		public boolean jest;
		
		/**
		 * Serializes the field as the tag, a two-byte little-endian payload length, then the
		 * payload. For example a 6-byte name gives {tag, 6, 0, ...6 bytes}, 9 bytes in all.
		 */
		public byte[] gotowe() {
			byte[] wynik = new byte[var.length + 3];
			wynik[0] = wyroznik;
			// The length is split into a low and a high byte, so the payload is limited to 65535
			// bytes.
			wynik[1] = (byte)(var.length % 256);
			wynik[2] = (byte)((var.length >> 8) % 256);
			for(int i=0;i<var.length;i++) wynik[i+3] = var[i];
			return wynik;
		}
	};
	
	//function reading analysis data and putting the into binary array
	private void analysis(long ID,long ID2) {
		// The analysis file sits next to the recording in app storage, named analysis-v1_ plus the
		// patient and examination ids.
		String cont = this.getFilesDir().getAbsolutePath();
		File src1 = new File(cont,"analysis-v1_"+ID+"_"+ID2+".dat");
		if(src1.exists()) { //if file exist
			analysisError = 0;
			readAnalysis(src1);
			System.out.println("--debug ANALIZA-2 file.exist()");
		} else {
			// With the file missing, readAnalysis is skipped, and analysisList and the static
			// values keep whatever an earlier call left in them.
			analysisError = -5;
		}
	}
	
	/**
	 * Renders one examination as a PDF. It draws one or more grid pages of lead traces, then, when
	 * analysis data exists, a summary page with per-lead wave marks and patient and examination
	 * data.
	 */
	private void createPDF(long ID, long ID2) {
		Cursor pCursor = GlobalState.INSTANCE.getDB(this).fetchPatient(ID);
	    startManagingCursor(pCursor);
	    Cursor exCursor = GlobalState.INSTANCE.getDB(this).fetchExamination(ID2);
	    startManagingCursor(exCursor);
	    
	    //download examination length
	    String lenght = exCursor.getString(4);
	    // The length string minus its last character, times 500 samples per second. For example
	    // "10s" gives n = 5000 rows.
	    int n = Integer.parseInt(lenght.substring(0,lenght.length()-1))*500; //lenght of examination in samples
		
		//lead labels
		String lead[] = {"  I"," II","III","aVR","aVL","aVF","V1","V2","V3","V4","V5","V6"};
		// Label tables indexed by the same settings indexes that choose ps and pa. ak labels the
		// amplitude and ac the time scale.
		String ak[] = {"2,5","5","10","20","40"};
		String ac[] = {"2,5","5","10","25","50","100"};
		// d and h are indexed by the high-pass and low-pass digits of examination column 5.
		String d[] = {"0,05","0,12","0,25"};
		String h[] = {"25","35","150"};
		// Index 0 means no power-line filter. Indexes 1 and 2 are the 50 and 60 Hz labels.
		String powerline[] = {getString(R.string.offpowerline),"50","60"};
		
		// The global PDF settings are copied once, so every page of this document uses the same
		// values.
		int PDFor = MTracePCActivity.PDF_orientation; //pdf parameters
		int PDFcpage = MTracePCActivity.PDF_channelsperpage;
		float ps = PdfSettings.getPdfTimeScale()[MTracePCActivity.PDF_sendtimescale];
		float pa = PdfSettings.getPdfAmplitude()[MTracePCActivity.PDF_sendamplitude];
		// Turns a brightness percentage into a grey level from 0 to 255. For example 60 gives
		// (int)(0.6*255) = 153.
		int brightness = (int)((float)MTracePCActivity.PDF_brightness*0.01*255);
	    
	    //file contains data
	    String cont = this.getFilesDir().getAbsolutePath();
	    // Same raw recording file that createSection6 reads for SCP export.
	    File src = new File(cont,ID+"_"+ID2+".dat");
	    FileInputStream in = null;
	    try {
	        in = new FileInputStream(src);
	    } catch (FileNotFoundException e1) {
	        e1.printStackTrace();
	        return;
	    }

	    // The buffer is sized to the file length. The decode loop below assumes the file holds at
	    // least n*16 bytes.
	    byte[] input = new byte[(int)src.length()];
	    
		try {
			in.read(input);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Each sample takes 8 little-endian shorts: I, II and V1 to V6. III, aVR, aVL and aVF are
		// derived with integer division. Example: I=100 and II=300 give III=200, aVR=-200, aVL=-50
		// and aVF=250.
		short[][] output = new short[n][12]; //array of obtained data 
		for(int k=0,i=0;k<n;k++) {
			output[k][0] = toShort(input[i], input[i+1]); i += 2;
			output[k][1] = toShort(input[i], input[i+1]); i += 2;
			output[k][2] = (short)(output[k][1]-output[k][0]); //III
			output[k][3] = (short)(-(output[k][1]+output[k][0])/2); //aVR
			output[k][4] = (short)(output[k][0]-(output[k][1]/2)); //aVL
			output[k][5] = (short)(output[k][1]-(output[k][0]/2)); //aVF
			output[k][6] = toShort(input[i], input[i+1]); i += 2;
			output[k][7] = toShort(input[i], input[i+1]); i += 2;
			output[k][8] = toShort(input[i], input[i+1]); i += 2;
			output[k][9] = toShort(input[i], input[i+1]); i += 2;
			output[k][10] = toShort(input[i], input[i+1]); i += 2;
			output[k][11] = toShort(input[i], input[i+1]); i += 2;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} //loaded: output[n][12]

		// Must run before isanalisys is decided below, because it sets analysisError and the
		// values printed on the pages.
		analysis(ID,ID2);
		
		// The output name is built from the patient and examination cursors, and the stream it is
		// written to comes from the content resolver.
		String newfilename = FilenameProvider.createFilenameFrom(pCursor, exCursor);
	    Pair<Uri, OutputStream> uriOutputStreamPair = FileUtils.getUriOutputStreamPair(getContentResolver(), newfilename, "pdf");

		Document document = null;
		PdfWriter writer = null;
		// A4 page with a 30-point top margin. Orientation 0 means landscape; any other value gives
		// portrait.
		if (MTracePCActivity.PDF_orientation == 0) document = new Document(PageSize.A4.rotate(),0, 0, 30, 0); //landscape
		else document = new Document(PageSize.A4,0, 0, 30, 0); //portrait
		
		try {
			writer = PdfWriter.getInstance(document, uriOutputStreamPair.second);
		} catch (DocumentException e2) {
			e2.printStackTrace();
		}
		
		// The document must be open before the page size is read and anything is drawn.
		document.open();
		float pagew = document.getPageSize().getWidth();
		float pageh = document.getPageSize().getHeight();
		
		int channelsgroup = 0; //number of channels on a page
		int braksek = 0; //number of pages with channels
		
		// Setting 0 gives 12 pages of 1 lead, 1 gives 4 pages of 3, 2 gives 2 pages of 6, and
		// anything else gives 1 page of 12.
		if(PDFcpage == 0) { braksek = 12; channelsgroup = 1;} //x1
		else if(PDFcpage == 1) { braksek = 4; channelsgroup = 3;} //x3
		else if(PDFcpage == 2) { braksek = 2; channelsgroup = 6;} //x6
		else { braksek = 1; channelsgroup = 12;}

		// Page counter. step*channelsgroup+i selects the output column of channel i on the current
		// page.
		int step=0;
		
		float pw=0;
		float ph=0;
		// Drawing area in points, where 28.3464 points are 1 cm (72/2.54). Landscape is 27 cm by
		// 18 cm and portrait is 19 cm by 26 cm.
		if(PDFor==0) {ph = 510.2352f; pw = 765.3528f;} //document size
		else {ph = 737.0064f; pw = 538.5816f;}
		
		// Despite its name, the flag is true when the analysis file was missing. The summary band
		// and the analysis page are then left out, and the grid moves up by 1 cm.
		boolean isanalisys = false; //true when there is no analysis
		if(analysisError < 0) isanalisys = true;
		
		// Each pass draws one full page: frame, grid, header text, then the traces of this page's
		// channel group.
		for(int k=0;k<braksek;k++) {
			PdfContentByte cb = writer.getDirectContent();
			
			float gridh; //height of the grid
			int gridC; //distance of the grid from the top of the page in cm
			// Without analysis the grid starts 2 cm below the page top and uses the full height.
			// With analysis it starts 3 cm down and is 1 cm shorter, leaving room for the summary
			// band.
			if(isanalisys) { gridh = ph; gridC = 2; }
			else { gridh = ph-28.3464f; gridC = 3; }
			
			// The frame spans from 1 cm to 2 cm below the page top, and a vertical line at middle
			// splits this header band into two halves.
			float px = 28.3464f; //left edge of the frame
			float top = pageh-28.3464f; //upper edge of the frame
			float right = px+pw;
			float bottom = pageh-56.6928f;
			float middle = 0.5f*pw;
			
			// Frame lines are grey, 1 point wide, and go into one path stroked together.
			cb.setRGBColorStroke(102,102,102);
			cb.setLineWidth(1f);
			cb.moveTo(px,top); //paint frames
			cb.lineTo(right,top);
			cb.lineTo(right,bottom);
			cb.lineTo(px,bottom);
			cb.lineTo(px,top);

			cb.moveTo(middle,top);
			cb.lineTo(middle,bottom);
		    cb.stroke();
		    
			// With analysis, a second band from 2 cm to 3 cm below the top holds the HR and
			// interval summary line.
			if(!isanalisys) {
			    cb.setLineWidth(1f);
			    cb.moveTo(px,bottom);
			    cb.lineTo(px,pageh-85.0392f);
			    cb.lineTo(right,pageh-85.0392f);
			    cb.lineTo(right,bottom);
				cb.stroke();
			}
			
			// Upper edge of the grid, gridC centimetres below the page top.
			float py = pageh-gridC*28.3464f; //upper edge of the grid
			
			cb.setRGBColorStroke(brightness,brightness,brightness); //light grid background 
			cb.setLineWidth(0.1f);
			cb.moveTo(px,py);			    	
			// Light 1 mm grid built as a single path: each lineTo draws one vertical line down
			// from the top, and the moveTo jumps back up 1 mm to the right. 27 cm of width gives
			// 270 lines.
			for(int i=0;i<pw*10f/28.3464f;i++) {
				cb.lineTo(i*28.3464f/10f+px,py-ph+(gridC-2)*28.3464f); //vertical line
				cb.moveTo(i*28.3464f/10f+px+2.83464f,py);
			}
			// Shortens the horizontal light lines by one centimetre's count when the summary band
			// takes grid height.
			float gridoff = gridC-2;
			cb.moveTo(px,py);
			for(int i=0;i<gridh*10f/28.3464f-gridoff;i++) {
				cb.lineTo(right,py-i*28.3464f/10f); //horizontal line
				cb.moveTo(px,py-i*28.3464f/10f-2.83464f);
			}

			// In landscape an extra segment is drawn from the last point to a spot 5 mm below the
			// final whole-centimetre line.
			if(MTracePCActivity.PDF_orientation==0) cb.lineTo(right,py-14.1732f-(int)(gridh/28.3464f-gridoff)*28.3464f);
			cb.stroke();
			
			cb.setRGBColorStroke(0,0,0); //dark grid background
			cb.setLineWidth(0.4f);
			cb.moveTo(px,py);			    	
			// Dark 5 mm grid uses the same lineTo and moveTo pattern. The loop is inclusive, so 27
			// cm of width gives 55 lines.
			for(int i=0;i<=pw*2f/28.3464f;i++) {
				cb.lineTo(i*14.1732f+px,py-ph+gridoff*28.3464f); //vertical line
				cb.moveTo(i*14.1732f+px+14.1732f,py);
			}
			
			cb.moveTo(px,py);			    	
			for(int i=0;i<=gridh*2f/28.3464f;i++) {	
				cb.lineTo(right,py-i*14.1732f); //horizontal line
				cb.moveTo(px,py-i*14.1732f-14.1732f);
			}
			
			cb.stroke();
		    
		    // One text object stays open across the font creation and the database reads, until
		    // the title has been written.
		    cb.beginText();
		    BaseFont bf = null;
			try {
				// Times-Roman is a standard font, so it is not embedded. If creation throws, bf
				// stays null and the stack trace is printed.
				bf = BaseFont.createFont("Times-Roman", "Cp1250", BaseFont.NOT_EMBEDDED);
			} catch (DocumentException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			//database download
			pCursor = GlobalState.INSTANCE.getDB(this).fetchPatient(ID);
		    // The cursors are queried again on every page and closed further down, after the
		    // header strings have been built.
		    startManagingCursor(pCursor);
		    exCursor = GlobalState.INSTANCE.getDB(this).fetchExamination(ID2);
		    startManagingCursor(exCursor);
			
		    // Column 5 holds three digit characters, and subtracting '0' (48) gives the indexes
		    // for d, h and powerline. For example "120" gives 0,25 high-pass, 25 low-pass and
		    // power line off.
		    int s1 = exCursor.getString(5).charAt(0) - 48;
		    int s2 = exCursor.getString(5).charAt(1) - 48;
		    int s3 = exCursor.getString(5).charAt(2) - 48;
		    	    
		    String bottomtext = getString(R.string.print_ekgexam); //title
		    String bottomtext1 = getString(R.string.date)+" "+exCursor.getString(2)+"    "+exCursor.getString(3); //date and time
		    String bottomtext2 = getString(R.string.add_surname) + pCursor.getString(2) + "     "+getString(R.string.add_name)+pCursor.getString(1)+"     ID:"+pCursor.getString(3)+"     "+getString(R.string.operatorname)+" "+MTracePCActivity.operator; //patient and operator
		    // Footer line below the grid listing the time scale, the amplitude and the filter
		    // settings.
		    String bottomtext4 = getString(R.string.menu_timescale)+": "+ac[MTracePCActivity.PDF_sendtimescale]+" mm/s          "+getString(R.string.menu_amplitude)+": "+ak[MTracePCActivity.PDF_sendamplitude]+" mm/mV          "+getString(R.string.menu_filters)+": "+d[s1]+"/"+h[s2]; //settings below the grid

		    // With the power-line filter off, only " Hz" follows the low-pass value. Otherwise the
		    // 50 or 60 label is appended with its own " Hz".
		    if(s3 > 0) bottomtext4 += "/"+powerline[s3]+" Hz"+"          "+getString(R.string.fullappname)+" v3.18";
		    else bottomtext4 += " Hz"+"          "+getString(R.string.fullappname)+" v3.18";
		    
		    String bottomtext3;
		    // Only the values are built here. The summary line is drawn further down and only when
		    // analysis exists.
		    if(analysisError < 0) bottomtext3 = ""+getString(R.string.analysisError);
		    else {
			    bottomtext3 = "HR: "+analysisHR+"/min"; //data from analysis
			    bottomtext3 += "   P: "+analysisP+"ms";
			    bottomtext3 += "   PR: "+analysisPR+"ms";
			    bottomtext3 += "   *QRS: "+analysisQRS+"ms";
			    bottomtext3 += "   QT: "+analysisQT+"ms";
			    bottomtext3 += "   QTc: "+analysisQTc+"ms";
		    }
		    
		    stopManagingCursor(pCursor);
		    pCursor.close(); //close connection
		    stopManagingCursor(exCursor);
		    exCursor.close();
		    
		    // Header text baseline, 18.9 points below the frame top. The title goes left, date and
		    // time and the patient line go either side of middle.
		    float texty = top-18.8976f;
		    cb.moveText(35.433f,texty);
		    cb.setFontAndSize(bf, 14);
		    cb.showText(bottomtext); //ekg examination
		    cb.endText();
		    if(!isanalisys) {
			    cb.beginText();
			    cb.moveText(35.433f,bottom-18.8976f);
			    cb.setFontAndSize(bf, 14);
			    cb.showText(bottomtext3);
			    cb.endText();
		    }
		    
		    cb.beginText();
		    cb.moveText(middle-125,texty);
		    cb.setFontAndSize(bf, 10.5f);
		    cb.showText(bottomtext1);
		    cb.endText();
		    
		    cb.beginText();
		    cb.moveText(middle+20,texty);
		    cb.setFontAndSize(bf, 10.5f);
		    cb.showText(bottomtext2);
		    cb.endText();
	    	
		    cb.beginText();
		    // Places the settings footer 13 points below the grid, measured from the frame bottom.
		    cb.moveText(px,bottom-ph-13);
		    cb.setFontAndSize(bf, 10.5f);
		    cb.showText(bottomtext4);
		    cb.endText();
		    
		    cb.stroke();
		   
		    cb.setRGBColorStroke(0,0,0); //PLOTTING CHANNELS
	
		    // Declared inside the page loop, so the pen positions start from zero on every page.
		    float tx[] = {0,0,0,0,0,0,0,0,0,0,0,0}; //phase index on page
		    float ty[] = {0,0,0,0,0,0,0,0,0,0,0,0}; //phase index on page
		    float oy[] = new float[12]; //phase of axis (position on page)
		    
		    // step_v is the x distance for ten samples, and v the x step between two consecutive
		    // samples.
		    float step_v = ps*28.3464f;
		    float v = step_v/10f; //x step per sample
		    
		    float freespace_h,aa;
		    // A 12-lead landscape page has two columns, so half as many samples are drawn (aa 5
		    // instead of 10) and 50 points are reserved instead of 25.
		    if(channelsgroup == 12 && PDFor==0) {freespace_h = pw-50f; aa = 5f;}
		    else {freespace_h = pw-25f; aa = 10f;}
		    
		    // Number of samples per trace. Example: landscape with 3 channels and ps 0.05 gives v
		    // ≈ 0.1417 and 740.35/0.1417 ≈ 5224, which is clamped to n = 5000.
		    int j = (int)(freespace_h*aa/step_v); //number of samples drawn
		    if(j>n) j=n;
		    
		    for(int i=0;i<channelsgroup;i++) { //set phase to all channels			    	
				// The grid height is cut into 2*channelsgroup+1 slices, and channel i sits on odd
				// slice 2i+1 below the 3 cm offset. Example: 3 channels in landscape gives slices
				// of 72.89 points, so channel 0 sits near 595 - 157.93 = 437.
				if(channelsgroup == 12 && PDFor==0) oy[i] = pageh-((i%6*2+1)*(ph/13f)+85.0392f);
				else oy[i] = pageh-((i*2+1)*(ph/(channelsgroup*2+1))+85.0392f);
				if(isanalisys) {
					if(channelsgroup == 12 && PDFor==0) oy[i] = pageh-((i%6*2+1)*(ph/12f)+56.6928f);
					else oy[i] = pageh-((i*2+1)*(ph/(channelsgroup*2))+56.6928f);
				}
		    	if(ty[i] == 0) ty[i] = oy[i];
		    }
			    	
			// Traces start 53.35 points from the left. In 12-lead landscape, leads 6 to 11 start
			// half a page width further right.
			for(int i=0;i<channelsgroup;i++) if(tx[i] == 0) {tx[i] = 53.346397f; if(i/6 == 1 && PDFor==0) tx[i] = 53.346397f+pw/2f;}
			    
			cb.setLineWidth(1);			    	
			for(int i=0;i<channelsgroup;i++) { //draw all channels
				for(int q=0;q<j;q++) {
		    		cb.moveTo(tx[i],ty[i]);    
		    		// One segment per sample from the previous point. The value is scaled by
		    		// pa/20000 cm, so a value of 1000 with pa 2 moves the trace 1 mm.
		    		cb.lineTo((tx[i]+v),oy[i]+((float)output[q][step*channelsgroup+i])*28.3464f*pa/20000f);
		    		tx[i] += v;
		    		ty[i] = oy[i] + ((float)output[q][step*channelsgroup+i])*28.3464f*pa/20000f;
	    		}
		    }
		    cb.stroke();
		    
		    // Labels are drawn at each baseline. In 12-lead landscape, leads 6 to 11 are labelled
		    // in the right column.
		    if(channelsgroup == 12 && PDFor==0) {
		    	for(int i=0;i<6;i++) {
			    	cb.beginText(); //description
					cb.moveText(30.3464f,oy[i]);
					cb.setFontAndSize(bf, 16);
					cb.showText(lead[step*channelsgroup+i]);
					cb.endText();
			    }
				for(int i=6;i<12;i++) {
					cb.beginText(); //description
					cb.moveText(30.3464f+pw/2f,oy[i]);
					cb.setFontAndSize(bf, 16);
					cb.showText(lead[step*channelsgroup+i]);
					cb.endText();
				}
		    }
		    else for(int i=0;i<channelsgroup;i++) {
		    	cb.beginText(); //description
				cb.moveText(30.3464f,oy[i]);
				cb.setFontAndSize(bf, 16);
				cb.showText(lead[step*channelsgroup+i]);
				cb.endText();
		    }
			
			// Starts the next page. step moves the lead window on to the next channel group.
			document.newPage();
			step++;
		}	
		
		// Analysis page: a patient box, an examination box, and a grid chart of the analysed
		// segment of each lead with its wave boundaries marked.
		if(!isanalisys) {
			document.newPage();		
			PdfContentByte cb = writer.getDirectContent();
		    
		    BaseFont bf = null;
			try {
				bf = BaseFont.createFont("Times-Roman", "Cp1250", BaseFont.NOT_EMBEDDED);
			} catch (DocumentException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			cb.setRGBColorStroke(102,102,102);
			// Uses half of the drawing width, not of the page width, as the horizontal reference
			// for the title and the chart.
			float center = pw/2f;
			float patientTop = pageh-56.6928f; //upper edge of the patient data box and of the chart
			// The patient box runs from 2 cm to 5 cm below the page top. The examination box
			// starts 6 cm down and is 6 cm tall. Both span from 1 cm to 8 cm from the left.
			float examTop = pageh-170.0784f; //upper edge of the examination data box
			// The chart starts 1 cm right of center and is 8 cm wide and 11 cm tall, ending at
			// chartBottom.
			float chartLeft = center+28.3464f;
			
			cb.beginText();
			cb.moveText(center-56.6928f,pageh-28.3464f);
			cb.setFontAndSize(bf, 16);
			cb.showText(getString(R.string.analysis_result));
			cb.endText();

			cb.setLineWidth(0.5f);
			cb.moveTo(28.3464f,patientTop);
			cb.lineTo(226.7712f,patientTop);
			cb.lineTo(226.7712f,patientTop-85.0392f);
			cb.lineTo(28.3464f,patientTop-85.0392f);
			cb.lineTo(28.3464f,patientTop);
			cb.stroke();
			
			cb.setLineWidth(0.5f);
			cb.moveTo(28.3464f,examTop);
			cb.lineTo(226.7712f,examTop);
			cb.lineTo(226.7712f,examTop-170.0784f);
			cb.lineTo(28.3464f,examTop-170.0784f);
			cb.lineTo(28.3464f,examTop);
			cb.stroke();
			
			cb.setLineWidth(0.5f);
			float chartRight = 226.7712f+chartLeft;
			float chartBottom = patientTop-311.8104f;
			cb.moveTo(chartLeft,patientTop);
			cb.lineTo(chartRight,patientTop);
			cb.lineTo(chartRight,chartBottom);
			cb.lineTo(chartLeft,chartBottom);
			cb.lineTo(chartLeft,patientTop);
			cb.stroke();
			
		    cb.setRGBColorStroke(brightness, brightness, brightness); //light grid background 
			cb.setLineWidth(0.1f);
			cb.moveTo(chartLeft,patientTop);			    	
			// 80 light vertical and 110 light horizontal lines at 1 mm spacing fill the 8 cm by 11
			// cm chart.
			for(int i=0;i<80;i++) {
				cb.lineTo(i*28.3464f/10f+chartLeft,chartBottom); //vertical line
				cb.moveTo(i*28.3464f/10f+chartLeft+2.83464f,patientTop);
			}
			cb.moveTo(chartLeft,patientTop);
			for(int i=0;i<110;i++) {			
				cb.lineTo(chartRight,patientTop-i*2.83464f); //horizontal line
				cb.moveTo(chartLeft,patientTop-i*2.83464f-2.83464f);
			}
			cb.stroke();
			
		    cb.setRGBColorStroke(0, 0, 0); //dark grid background
			cb.setLineWidth(0.4f);
			cb.moveTo(chartLeft,patientTop);			    	
			// 16 and 22 dark lines at 5 mm spacing cover the same 8 cm by 11 cm chart.
			for(int i=0;i<16;i++) {
				cb.lineTo(i*28.3464f/2f+chartLeft,chartBottom); //vertical line
				cb.moveTo(i*28.3464f/2f+chartLeft+14.1732f,patientTop);
			}
			
			cb.moveTo(chartLeft,patientTop);			    	
			for(int i=0;i<22;i++) {			
				cb.lineTo(chartRight,patientTop-i*14.1732f); //horizontal line
				cb.moveTo(chartLeft,patientTop-i*14.1732f-14.1732f);
			}
			
			cb.stroke();
			cb.stroke(); 
		    cb.setRGBColorStroke(0,0,0);			
					    
		    float ctx[] = {0,0,0,0,0,0,0,0,0,0,0,0}; //phase index on page
		    float cty[] = {0,0,0,0,0,0,0,0,0,0,0,0}; //phase index on page
		    float coy[] = new float[12]; //phase of axis (position on page)
		    // Same x step per sample as the trace pages, so the analysed segments keep their time
		    // scale.
		    float cv = ps*28.3464f/10f;
		    
			for(int i=0;i<12;i++) {
				// Six rows 51.97 points apart, shared by leads i and i+6. Row 0 sits 23.6 points
				// below the chart top, and row 5 sits exactly 1 cm above chartBottom.
				coy[i] = patientTop-((i%6+1)*2)*25.9842f+28.3464f;
	    		if(cty[i] == 0) cty[i] = coy[i];
			}
		    
			// Leads 0 to 5 start 25 points into the chart, and leads 6 to 11 start a further 4 cm
			// right, half of the chart width.
			for(int i=0;i<12;i++) if(ctx[i] == 0) {ctx[i] = 25f+chartLeft; if(i/6==1) ctx[i] += 113.3856f;}
			
			String name = "-";
			for(int i=0;i<analysisList.size();i++) {
				cb.setLineWidth(1);
				cb.setRGBColorStroke(0,0,0);
				// leadID picks both the label and the column of output and the pen slot used for
				// this record.
				int q = analysisList.get(i).leadID;
				switch(analysisList.get(i).leadID) {
					case 0: name = "I"; break;
					case 1: name = "II"; break;
					case 2: name = "III"; break;
					case 3: name = "aVR"; break;
					case 4: name = "aVL"; break;
					case 5: name = "aVF"; break;
					case 6: name = "V1"; break;
					case 7: name = "V2"; break;
					case 8: name = "V3"; break;
					case 9: name = "V4"; break;
					case 10: name = "V5"; break;
					case 11: name = "V6"; break;
					default: q=-1;
				}
				
				int begin = analysisList.get(i).begin;
				int end = analysisList.get(i).end;
				
				cb.beginText(); //description
				// The label sits 20 points left of the trace start, on the lead's baseline.
				cb.moveText(ctx[q]-20,coy[q]);
				cb.setFontAndSize(bf, 10);
				cb.showText(name);
				cb.endText();
				
				// Draws samples begin through end inclusive from the full lead table built at the
				// top, so these are absolute sample indexes.
				for(int k=begin;k<=end;k++) {
		    		cb.moveTo(ctx[q],cty[q]);    
		    		cb.lineTo((ctx[q]+cv),coy[q]+((float)output[k][q])*28.3464f*pa/20000f);
		    		ctx[q] += cv;
		    		cty[q] = coy[q] + ((float)output[k][q])*28.3464f*pa/20000f;
	    		}
				cb.stroke();
				cb.setLineWidth(0.4f);
				cb.setRGBColorStroke(0,0,0);
				// The pen is rewound to the trace start so each tick lands at the same x as its
				// sample on the trace.
				ctx[q] = 25f+chartLeft;
				if(q>=6) ctx[q] += 113.3856f;
				for(int k=begin;k<=end;k++) { //mark the wave boundaries
					// Each matching index gets a 5 mm vertical tick centred on the baseline
					// (7.0866 points, 2.5 mm, each way).
					if(k == analysisList.get(i).Pon || k == analysisList.get(i).Poff || k == analysisList.get(i).QRSon || k == analysisList.get(i).Ton || k == analysisList.get(i).Toff) {
						cb.moveTo(ctx[q],coy[q]-7.0866f);
						cb.lineTo(ctx[q],coy[q]+7.0866f);
					}
					ctx[q] += cv;
				}
				cb.stroke();
			}
			cb.stroke();
			
			pCursor = GlobalState.INSTANCE.getDB(this).fetchPatient(ID);
		    startManagingCursor(pCursor);
		    exCursor = GlobalState.INSTANCE.getDB(this).fetchExamination(ID2);
		    startManagingCursor(exCursor);
			
		    // The cursors from the page loop were closed, so they are queried again for the data
		    // boxes.
		    String bottomtext = "  "+getString(R.string.analysis_patientdata);
			String bottomtext1 = getString(R.string.add_name)+ " " +pCursor.getString(1); //name
			String bottomtext2 = getString(R.string.add_surname)+ " " +pCursor.getString(2); //surname
			String bottomtext4 = getString(R.string.analysis_insurance)+ " " +pCursor.getString(5); //insurance
			String bottomtext5 = getString(R.string.age);
			// Patient column 15 holds the birth date as day.month.year. The age is only shown when
			// validateDate accepts it and the result is not negative.
			String age = pCursor.getString(15);
			String age1 = bottomtext5;
			if(validateDate(age)) {
				String[] s = age.split("\\.");
				// Split order is day, month, year, while getAge takes year, month, day.
				int r = getAge(Integer.parseInt(s[2]),Integer.parseInt(s[1]),Integer.parseInt(s[0]));
				if(r >= 0) age1 = getString(R.string.age)+" "+r; 
			}
			String bottomtext6 = getString(R.string.analysis_borndate)+ " " +pCursor.getString(15); //born date
			
			String bottomtext7 = "  "+getString(R.string.analysis_examination);
			String bottomtext8 = getString(R.string.date)+" "+exCursor.getString(2)+"    "+exCursor.getString(3); //date
			// The length shown here is fixed text, not the length read from the examination.
			String bottomtext9 = getString(R.string.lenght)+" 10s"; //lenght
			String summary = "HR: "+analysisHR+"/min"; //heart rate
			summary += "   P: "+analysisP+"ms";
			summary += "   PR: "+analysisPR+"ms";
			summary += "   *QRS: "+analysisQRS+"ms";
			summary += "   QT: "+analysisQT+"ms";
			summary += "   QTc: "+analysisQTc+"ms";
			
			// 38.35 points is 1 cm of box edge plus a 10-point inner margin.
			float textx = 38.346397f; //left margin of the data boxes
			
			cb.beginText();
			cb.moveText(textx,patientTop-15);
			cb.setFontAndSize(bf, 12);
			cb.showText(bottomtext); //patient data
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,patientTop-30);
			cb.setFontAndSize(bf, 10);
			cb.showText(bottomtext1); //name
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,patientTop-42);
			cb.setFontAndSize(bf, 10);
			cb.showText(bottomtext2); //surname
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,patientTop-54);
			cb.setFontAndSize(bf, 10);
			cb.showText(bottomtext4); //insurance
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,patientTop-66);
			cb.setFontAndSize(bf, 10);
			cb.showText(age1); //age
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,patientTop-78);
			cb.setFontAndSize(bf, 10);
			cb.showText(bottomtext6); //born date
			cb.endText();

			cb.beginText();
			cb.moveText(textx,examTop-15);
			cb.setFontAndSize(bf, 12);
			cb.showText(bottomtext7); //examination data
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-30);
			cb.setFontAndSize(bf, 10);
			cb.showText(bottomtext8); //date
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-42);
			cb.setFontAndSize(bf, 10);
			cb.showText(bottomtext9); //lenght
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-60);
			cb.setFontAndSize(bf, 10);
			cb.showText("HR: "+analysisHR+"/min"); //heart rate
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-75);
			cb.setFontAndSize(bf, 10);
			cb.showText("P: "+analysisP+"ms   PR:"+analysisPR+"ms"); //p, pr
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-90);
			cb.setFontAndSize(bf, 10);
			cb.showText("*QRS: "+analysisQRS+"ms"); //qrs
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-105);
			cb.setFontAndSize(bf, 10);
			cb.showText("QT: "+analysisQT+"ms   QTc: "+analysisQTc+"ms"); //qt qtc
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-130);
			cb.setFontAndSize(bf, 10);
			cb.showText(getString(R.string.analysis_axis)+" P: "+analysisPangle+"°"); //p angle
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-145);
			cb.setFontAndSize(bf, 10);
			cb.showText(getString(R.string.analysis_axis)+" QRS: "+analysisQRSangle+"°"); //qrs angle
			cb.endText();
			
			cb.beginText();
			cb.moveText(textx,examTop-160);
			cb.setFontAndSize(bf, 10);
			cb.showText(getString(R.string.analysis_axis)+" T: "+analysisTangle+"°"); //t angle
			cb.endText();
			
			cb.beginText();
			// Footer near the bottom right of the page, 1 cm above the page edge.
			cb.moveText(pw-150,28.3464f);
			cb.setFontAndSize(bf, 10);
			cb.showText(getString(R.string.fullappname)+" v3.18");
			cb.endText();
		}
		
	    // Closing the document finishes the PDF and writes it to the stream from
	    // getUriOutputStreamPair.
	    document.close();
	}
	
	/**
	 * Builds the SCP file in memory: sections 3, 6 and 1 first, then section 0, whose pointer
	 * table needs their lengths. It then adds the file header with CRC and length and writes
	 * everything out in one piece.
	 */
	private void createSCP(long ID, long ID2, String lenght2) {
		// Sample count: for example "10s" gives 10*500 = 5000.
		int dlugosc = Integer.parseInt(lenght2.substring(0,lenght2.length()-1))*500; //lenght of examination
		
		//create fragments
		byte [] section3 = createSection3(dlugosc);
		// Section 6 returns null when the recording file is missing. The export then stops before
		// any file is created.
		byte [] section6 = createSection6(ID,ID2,dlugosc);
		if (section6 == null) return;
		byte [] section1 = createSection1(ID,ID2);
		byte [] section0 = createSection0();
		
		// Pointer entries start at byte 16 of section 0 and take 10 bytes each: section id, length
		// and start index. len begins at 7, the 1-based index of the first byte after the 6-byte
		// file header.
		int p = 16;
		int len = 7;
		for(int i=0;i<12;i++) {
			section0[p] = (byte)(i % 256);
			section0[p+1] = (byte)((i >> 8) % 256);
			if(i==0) {
				// The section 0 entry copies its own length from bytes 4 to 7 and gets index 7.
				section0[p+2] = section0[4];
				section0[p+3] = section0[5];
				section0[p+4] = section0[6];
				section0[p+5] = section0[7];
				section0[p+6] = 7;
				section0[p+7] = 0;
				section0[p+8] = 0;
				section0[p+9] = 0;
				len += toInt(section0[4],section0[5],section0[6],section0[7]);
			} else if(i==1) {
				section0[p+2] = section1[4];
				section0[p+3] = section1[5];
				section0[p+4] = section1[6];
				section0[p+5] = section1[7];
				section0[p+6] = (byte)(len % 256);
				section0[p+7] = (byte)((len >> 8) % 256);
				section0[p+8] = (byte)((len >> 16) % 256);
				section0[p+9] = (byte)((len >> 24) % 256);
				// Example: with a 150-byte section 1, section 1 starts at 7+136 = 143, section 3
				// at 293 and section 6 at 383.
				len += toInt(section1[4],section1[5],section1[6],section1[7]);
			} else if(i==3) {
				section0[p+2] = section3[4];
				section0[p+3] = section3[5];
				section0[p+4] = section3[6];
				section0[p+5] = section3[7];
				section0[p+6] = (byte)(len % 256);
				section0[p+7] = (byte)((len >> 8) % 256);
				section0[p+8] = (byte)((len >> 16) % 256);
				section0[p+9] = (byte)((len >> 24) % 256);
				len += toInt(section3[4],section3[5],section3[6],section3[7]);
			} else if(i==6) {
				section0[p+2] = section6[4];
				section0[p+3] = section6[5];
				section0[p+4] = section6[6];
				section0[p+5] = section6[7];
				section0[p+6] = (byte)(len % 256);
				section0[p+7] = (byte)((len >> 8) % 256);
				section0[p+8] = (byte)((len >> 16) % 256);
				section0[p+9] = (byte)((len >> 24) % 256);
				len += toInt(section6[4],section6[5],section6[6],section6[7]);
			} else {
				// Sections 2, 4, 5 and 7 to 11 are not produced, so their entries keep only the
				// id, with zero length and index.
				section0[p+2] = 0;
				section0[p+3] = 0;
				section0[p+4] = 0;
				section0[p+5] = 0;
				section0[p+6] = 0;
				section0[p+7] = 0;
				section0[p+8] = 0;
				section0[p+9] = 0;
			}
			
			// Moves on to the next 10-byte entry. 12 entries fill bytes 16 to 135 of the 136-byte
			// section.
			p += 10;
		}
		
		//calculate crc for section 0
		short crc = CRCCITT(section0);
		// The section 0 CRC can only be computed after the pointer table is filled, since it
		// covers those bytes.
		section0[1] = (byte)(crc >> 8 & 0xFF);
		section0[0] = (byte)(crc & 0xFF);
		
		// The buffer length comes from len, the running sum of 7 and the four section lengths.
		byte[] wynik = new byte[len];
		wynik[0] = 0x00;
		wynik[1] = 0x00;
		wynik[2] = (byte)(len % 256);
		wynik[3] = (byte)((len >> 8) % 256);
		wynik[4] = (byte)((len >> 16) % 256);
		wynik[5] = (byte)((len >> 24) % 256);
		
		int start = 6;
		// Sections are copied in the same order as the indexes in the pointer table.
		for(int i=0;i<section0.length;i++) wynik[start++] = section0[i];
		for(int i=0;i<section1.length;i++) wynik[start++] = section1[i];
		for(int i=0;i<section3.length;i++) wynik[start++] = section3[i];
		for(int i=0;i<section6.length;i++) wynik[start++] = section6[i];
		
		//calculate crc for main section
		crc = CRCCITT(wynik);
		// The file CRC comes last because it covers every section, including the CRCs just placed
		// in them. Its own two bytes are skipped.
		wynik[1] = (byte)(crc >> 8 & 0xFF);
		wynik[0] = (byte)(crc & 0xFF);
		
		Cursor pCursor = GlobalState.INSTANCE.getDB(this).fetchPatient(ID);
	    startManagingCursor(pCursor);
	    Cursor exCursor = GlobalState.INSTANCE.getDB(this).fetchExamination(ID2);
	    startManagingCursor(exCursor);
	    
	    // The file name is built the same way as for the PDF, but gets the scp extension.
	    String newfilename = FilenameProvider.createFilenameFrom(pCursor, exCursor);

		Pair<Uri, OutputStream> uriOutputStreamPair = FileUtils.getUriOutputStreamPair(getContentResolver(), newfilename, "scp");
	    OutputStream out = uriOutputStreamPair.second;

	    try {
			System.out.println("--debug2 "+uriOutputStreamPair.first.getPath());
	        // A write failure is only printed. The stream is still flushed and closed below.
	        out.write(wynik); //save file content
	    } catch (IOException e) {
			System.out.println("--debug E read error");
	        e.printStackTrace();
	    }
	    
	    try {
	        out.flush();
	        out.close();
	    } catch (IOException e) {
			System.out.println("--debug P cant close file");
	        e.printStackTrace();
	    }
	}
	
	// Computes CCITT (0xFFFF) CRC over the buffer without its first two bytes (the crc field).
	// for little endian, bytes are swapped, eg. 0x1234 => 0x3412
	private short CRCCITT(byte [] Buf) {
		// Copies everything after the two CRC bytes, so the CRC can be computed while that field
		// still holds zeros.
		byte [] buffer2 = new byte[Buf.length-2];
	    for(int i=2;i<Buf.length;i++) buffer2[i-2] = Buf[i];
	    Buf = buffer2;
		int Len = Buf.length;
	    int i=0,j=0;
	    // Register preset to 0xFFFF.
	    int crc = 0xFFFF;
	    int CY = 0;
	    int Accum = 0;
	    
	    for (i = 0; i < Len; i++){
	        // A byte is sign-extended into an int, but only bits 7 down to 0 are extracted, so the
	        // sign does not matter.
	        Accum = Buf[i];
	        for(j = 0; j < 8; j++){
	            CY = Accum >> (7 - j) & 0x1;
	            // The polynomial 0x1021 is applied whenever the data bit differs from bit 15 of
	            // the register. The int grows beyond 16 bits, but only bit 15 is tested and the
	            // result is masked.
	            if(((crc >> 15) & 0x01) == 1) {
	            	crc <<= 1;
	            	if((CY ^ 1) != 0) crc ^= 0x1021;
	            } else {
	            	crc <<= 1;
	            	if((CY ^ 0) != 0) crc ^= 0x1021;
	            }
	        }
	    }

	    // Example use: the callers store the low byte at index 0 and the high byte at index 1.
	    return (short) (crc & 0xFFFF);
	}

	//create section3
	byte[] createSection3(int dlugosc) {
		// 90 bytes: a 16-byte section header, 2 bytes of lead count and flags, and 8 lead entries
		// of 9 bytes.
		byte[] wynik = new byte[90];
		
		//section crc
		wynik[0] = 0x00;
		wynik[1] = 0x00;
		
		//section ID
		wynik[2] = 3;
		wynik[3] = 0x00;
		
		//section lenght
		wynik[4] = 90;
		wynik[5] = 0x00;
		wynik[6] = 0x00;
		wynik[7] = 0x00;
		
		//section version
		wynik[8] = 13;
		wynik[9] = 13;

		for(int i=10;i<16;i++) wynik[i] = 0; //reserved
		
		//section 3 data at all
		wynik[16] = 8; //number of leads
		wynik[17] = 4;

		// Each entry holds start sample 1 and end sample dlugosc, both 4 bytes little-endian, then
		// a lead number from 1 to 8. The eight entries line up in order with the eight leads that
		// section 6 stores.
		for(int i=0;i<8*9;i+=9) {
			wynik[i+18] = 0x01;
			wynik[i+19] = 0x00;
			wynik[i+20] = 0x00;
			wynik[i+21] = 0x00;
			wynik[i+22] = (byte)(dlugosc % 256);
			wynik[i+23] = (byte)((dlugosc >> 8) % 256);
			wynik[i+24] = (byte)((dlugosc >> 16) % 256);
			wynik[i+25] = (byte)((dlugosc >> 24) % 256);
			// i steps by 9, so i/9 counts the entries 0 to 7.
			wynik[i+26] = (byte)((i/9)+1); //lead number
		}
		
		//section data
		short crc = CRCCITT(wynik);
		// The CRC over bytes 2 to 89 is placed last, in the first two bytes.
		wynik[1] = (byte)(crc >> 8 & 0xFF);
		wynik[0] = (byte)(crc & 0xFF);
		return wynik;
	}

	//create section6
	byte[] createSection6(long ID, long ID2, int dlugosc) {
		// Reads the same recording file as createPDF and decodes it the same way.
		String cont = this.getFilesDir().getAbsolutePath();
	    File src = new File(cont,ID+"_"+ID2+".dat");
	    FileInputStream in = null;
	    try {
	        in = new FileInputStream(src);
	    } catch (FileNotFoundException e1) {
	        e1.printStackTrace();
	        return null;
	    }

	    byte[] input = new byte[(int)src.length()];
	    
		try {
			in.read(input);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Example: dlugosc 5000 needs at least 80000 bytes in the file.
		short[][] output = new short[dlugosc][12]; //array of obtained data 
		for(int k=0,i=0;k<dlugosc;k++) {
			output[k][0] = toShort(input[i], input[i+1]); i += 2;
			output[k][1] = toShort(input[i], input[i+1]); i += 2;
			output[k][2] = (short)(output[k][1]-output[k][0]); //III
			output[k][3] = (short)(-(output[k][1]+output[k][0])/2); //aVR
			output[k][4] = (short)(output[k][0]-(output[k][1]/2)); //aVL
			output[k][5] = (short)(output[k][1]-(output[k][0]/2)); //aVF
			output[k][6] = toShort(input[i], input[i+1]); i += 2;
			output[k][7] = toShort(input[i], input[i+1]); i += 2;
			output[k][8] = toShort(input[i], input[i+1]); i += 2;
			output[k][9] = toShort(input[i], input[i+1]); i += 2;
			output[k][10] = toShort(input[i], input[i+1]); i += 2;
			output[k][11] = toShort(input[i], input[i+1]); i += 2;
		}
		
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} //loaded: output[dlugosc][12]
		
		// Bytes per stored lead: 2 per sample.
		int dlugosc2 = dlugosc*2;
		// 38 bytes of header and lead lengths, then 8 leads of 2*dlugosc bytes. Example: 5000
		// samples give 80038 bytes.
		byte[] wynik = new byte[dlugosc*16+38];
		
		//section crc
		wynik[0] = 0x00;
		wynik[1] = 0x00;
		
		//section ID
		wynik[2] = 6;
		wynik[3] = 0x00;
		
		//section lenght
		wynik[4] = (byte)((dlugosc*16+38) % 256);
		// The section length goes into 4 little-endian bytes, each taken with shift and modulo
		// 256.
		wynik[5] = (byte)(((dlugosc*16+38) >> 8) % 256);
		wynik[6] = (byte)(((dlugosc*16+38) >> 16) % 256);
		wynik[7] = (byte)(((dlugosc*16+38) >> 24) % 256);
		
		//section version
		wynik[8] = 13;
		wynik[9] = 13;

		for(int i=10;i<16;i++) wynik[i] = 0; //reserved
		
		//section 6 data at all		
		wynik[16] = -12; //0x01F4 = 500
		// Java bytes are signed, so the low bytes 0xF4 and 0xD0 of the two values are written as
		// -12 and -48.
		wynik[17] = 1;
		wynik[18] = -48; //0x07D0 = 2000
		wynik[19] = 0x07;
		wynik[20] = 0x00;
		wynik[21] = 0x00;
		
		for(int i=0;i<16;i+=2) { //number of bytes of each of the 8 leads
			// Each lead's byte count takes two bytes, so it holds at most 65535 bytes, that is
			// 32767 samples.
			wynik[i+22] = (byte)(dlugosc2 % 256);
			wynik[i+23] = (byte)((dlugosc2 >> 8) % 256);
		}
		
		int p = 38; //start data byte offset
		for(int i=0;i<12;i++) {
			// The kept columns 0, 1 and 6 to 11 are I, II and V1 to V6, written lead after lead.
			if(i<2 || i>5) { //skip aVR, aVL, aVF and III
				for(int k=0;k<dlugosc;k++) {
					short buf = output[k][i];
					// Little-endian, low byte first, the same order toShort reads.
					wynik[p] = (byte)(buf & 0xFF);
					wynik[p+1] = (byte)((buf >> 8) & 0xFF);
					p+=2;
				}
			}
		}
		
		//section data
		short crc = CRCCITT(wynik);
		wynik[1] = (byte)(crc >> 8 & 0xFF);
		wynik[0] = (byte)(crc & 0xFF);
		return wynik;
	}

	//create section1
	byte[] createSection1(long ID, long ID2) {
		// 20 slots. Only slots with jest set are counted and written, in slot order.
		pole[] pola = new pole[20];
		
		for(int i=0;i<20;i++) { //init the fields
			pola[i] = new pole();
			pola[i].jest = false; //default value
		}
		
		//database
		Cursor pCursor = GlobalState.INSTANCE.getDB(this).fetchPatient(ID);
	    startManagingCursor(pCursor);
	    Cursor exCursor = GlobalState.INSTANCE.getDB(this).fetchExamination(ID2);
	    startManagingCursor(exCursor);
	    
	    // Decided once and reused for both the age field and the birth date field.
	    boolean ageinfo = validateDate(pCursor.getString(15));
	    
		//field 0: last name
		pola[0].wyroznik = 0;
		String l = pCursor.getString(2);
		// An empty last name omits the field entirely.
		if(l.length() == 0) pola[0].jest = false; //is available
		else {
			pola[0].jest = true;
			pola[0].var = new byte[l.length()+1]; //field lenght === text lenght + zero ending
			// Each char is cast to byte, so only its low 8 bits are kept.
			for(int i=0;i<l.length();i++) pola[0].var[i] = (byte)l.charAt(i);
			pola[0].var[l.length()] = 0; //zero ending
		}
		
		//field 1: first name
		pola[1].wyroznik = 1;
		l = pCursor.getString(1);
		if(l.length() == 0) pola[1].jest = false; //is available
		else {
			pola[1].jest = true;
			pola[1].var = new byte[l.length()+1]; //field lenght === text lenght + zero ending
			for(int i=0;i<l.length();i++) pola[1].var[i] = (byte)l.charAt(i);
			pola[1].var[l.length()] = 0; //zero ending
		}
		
		//field 2: patient ID
		pola[2].wyroznik = 2;
		l = pCursor.getString(3);
		// Written even when empty. It then holds just the zero terminator.
		pola[2].jest = true;
		pola[2].var = new byte[l.length()+1]; //field lenght === text lenght + zero ending
		for(int i=0;i<l.length();i++) pola[2].var[i] = (byte)l.charAt(i);
		pola[2].var[l.length()] = 0; //zero ending
		
		//field 4: age
		pola[3].wyroznik = 4;
		// Stays empty when the birth date is invalid or the computed age is negative, and then the
		// field is left out.
		l = "";
		if(ageinfo) {
			String[] s = pCursor.getString(15).split("\\.");
			int r = getAge(Integer.parseInt(s[2]),Integer.parseInt(s[1]),Integer.parseInt(s[0]));
			if(r >= 0) l = ""+r;	 
		}
		if(l.length() == 0) pola[3].jest = false; //is available
		else {
			pola[3].jest = true;
			// Age as a 2-byte little-endian value followed by a zero byte.
			pola[3].var = new byte[3];
			int r = Integer.valueOf(l);
			pola[3].var[0] = (byte)(r % 256);
			pola[3].var[1] = (byte)((r >> 8) % 256);
			pola[3].var[2] = 0;
		}
		
		//field 5: birth date
		pola[4].wyroznik = 5;
		// Always written. An invalid or missing birth date becomes four zero bytes.
		pola[4].jest = true;
		l = pCursor.getString(15);
		if(!ageinfo) l = "";
		if(l.length() == 0) {
			pola[4].var = new byte[4];
			pola[4].var[0] = 0; pola[4].var[1] = 0; pola[4].var[2] = 0; pola[4].var[3] = 0;
		} else {
			String s[] = l.split("\\.");
			if(s.length != 3) {
				pola[4].var = new byte[4];
				pola[4].var[0] = 0; pola[4].var[1] = 0; pola[4].var[2] = 0; pola[4].var[3] = 0;
			} else {			
				pola[4].var = new byte[4];
				// Year as 2 little-endian bytes, then month, then day. The input is split as
				// day.month.year.
				pola[4].var[0] = (byte)(Integer.valueOf(s[2]) % 256);
				pola[4].var[1] = (byte)((Integer.valueOf(s[2]) >> 8) % 256);
				pola[4].var[2] = (byte)(Integer.valueOf(s[1]) % 256);
				pola[4].var[3] = (byte)(Integer.valueOf(s[0]) % 256);
			}
		}
		
		//field 6: sex
		pola[5].jest = false; //is not available
		
		//field 7: height
		pola[6].jest = false; //is not available
		
		//field 8: weight
		pola[7].jest = false; //is not available
		
		// This payload is prepared but jest stays false, so the field is not written.
		pola[7].wyroznik = 8;
		pola[7].var = new byte[1];
		pola[7].var[0] = 0;
		
		//field 10: machine description (14)
		pola[8].wyroznik = 14;
		pola[8].jest = true;
		// Fixed 50-byte payload built byte by byte. The offsets named in the comments below are
		// positions inside it.
		pola[8].var = new byte[50];
		pola[8].var[ 0] = 0;	
		pola[8].var[ 1] = 0;
		pola[8].var[ 2] = 0;
		pola[8].var[ 3] = 0;
		pola[8].var[ 4] = 0;	
		pola[8].var[ 5] = 0;	
		pola[8].var[ 6] = 0;	
		pola[8].var[ 7] = (byte)0xFF;		
		//vendor id (offset:0x0008)
		pola[8].var[ 8] = 'M';
		pola[8].var[ 9] = 'T';
		pola[8].var[10] = 'R';
		pola[8].var[11] = 'A';
		pola[8].var[12] = 'C';
		pola[8].var[13] = 0;
		
		pola[8].var[14] = 0x0D;
		pola[8].var[15] = (byte)0xA0;
		pola[8].var[16] = (byte)0xFF;		
		pola[8].var[17] = (byte)0xF0;
		
		pola[8].var[18] = 0x00;
		pola[8].var[19] = 0x00;
		pola[8].var[20] = 0x00;
		pola[8].var[21] = 0x00;
		pola[8].var[22] = 0x00;
		pola[8].var[23] = 0x00;
		pola[8].var[24] = 0x00;
		pola[8].var[25] = 0;
		
		pola[8].var[26] = 0;
		pola[8].var[27] = 0;
		pola[8].var[28] = 0;
		pola[8].var[29] = 0;
		
		pola[8].var[30] = 0;
		pola[8].var[31] = 0;
		
		pola[8].var[32] = 0;
		pola[8].var[33] = 0;
		pola[8].var[34] = 0;
		pola[8].var[35] = 5;
		pola[8].var[36] = '1';
		pola[8].var[37] = '0';

		//machine name (offset:0x0026)
		pola[8].var[38] = 0;
		pola[8].var[39] = 0;
		pola[8].var[40] = 0;
		pola[8].var[41] = 0;
		pola[8].var[42] = 'M';
		pola[8].var[43] = '-';
		pola[8].var[44] = 'T';
		pola[8].var[45] = 'R';
		pola[8].var[46] = 'A';
		pola[8].var[47] = 'C';
		pola[8].var[48] = 'E';
		pola[8].var[49] = 0;
		
		//field 13: date
		pola[9].wyroznik = 25;
		// The examination date is written with tag 25 as year (2 bytes), month and day.
		pola[9].jest = true;
		pola[9].var = new byte[4];
		
		l = exCursor.getString(2); //dd.mm.yyyy
		System.out.println("--debug66 "+l+"    "+l.substring(6));
		// Fixed positions, so the date needs a two-digit day and month. For example "05.03.xxxx"
		// gives day 5 and month 3.
		int w = Integer.valueOf(l.substring(0,2));
		pola[9].var[3] = (byte)w;
		w = Integer.valueOf(l.substring(3,5));
		pola[9].var[2] = (byte)w;
		w = Integer.valueOf(l.substring(6));
		// The year is everything after position 6, split into a low and a high byte.
		pola[9].var[0] = (byte)(w % 256);
		pola[9].var[1] = (byte)((w >> 8) % 256);
		
		//field 14: time
		pola[10].wyroznik = 26;
		pola[10].jest = true;
		pola[10].var = new byte[3];
		l = exCursor.getString(3); //hh:mm:ss
		// Fixed positions hh:mm:ss give hour, minute and second, one byte each.
		w = Integer.valueOf(l.substring(0,2));
		pola[10].var[0] = (byte)w;
		w = Integer.valueOf(l.substring(3,5));
		pola[10].var[1] = (byte)w;
		w = Integer.valueOf(l.substring(6));
		pola[10].var[2] = (byte)w;
		
		//field 15: high-pass filter
		pola[11].wyroznik = 27;
		pola[11].jest = true;
		pola[11].var = new byte[2];
		l = exCursor.getString(5);
		// The digits '0', '1' and '2' become 5, 12 and 25, which are createPDF's 0,05, 0,12 and
		// 0,25 labels times 100. Any other character is stored as 0xFF.
		if(l.charAt(0) == '0') pola[11].var[0] = 5;
		else if(l.charAt(0) == '1') pola[11].var[0] = 12;
		else if(l.charAt(0) == '2') pola[11].var[0] = 25;
		else pola[11].var[0] = (byte)(-1);
		pola[11].var[1] = 0;
		
		//field 16: low-pass filter
		pola[12].wyroznik = 28;
		pola[12].jest = true;
		pola[12].var = new byte[2];
		l = exCursor.getString(5);
		// -106 is 150 read as an unsigned byte, so the codes 25, 35 and 150 match createPDF's
		// low-pass labels.
		if(l.charAt(1) == '0') pola[12].var[0] = 25;
		else if(l.charAt(1) == '1') pola[12].var[0] = 35;
		else if(l.charAt(1) == '2') pola[12].var[0] = (byte)(-106);
		else pola[12].var[0] = (byte)(-1);
		pola[12].var[1] = 0;
		
		//field 17: power line filter
		pola[13].wyroznik = 29;
		pola[13].jest = true;
		pola[13].var = new byte[2];
		l = exCursor.getString(5);		
		// '1' selects the "50" label in createPDF and is stored as 2. '2' selects "60" and is
		// stored as 1. The second byte stays 0 from array initialisation.
		if(l.charAt(2) == '0') pola[13].var[0] = 0;
		else if(l.charAt(2) == '1') pola[13].var[0] = 2;
		else if(l.charAt(2) == '2') pola[13].var[0] = 1;
		else pola[13].var[0] = (byte)(-1);
		
		//correct the fields
		int dlugosc = 0;
		// Each written field takes its payload plus 3 bytes of tag and length.
		for(int i=0;i<20;i++) if(pola[i].jest) dlugosc += pola[i].var.length+3;
		// The 16-byte section header plus the 4-byte terminator. Example: fields totalling 100
		// bytes give a 120-byte section.
		dlugosc += 20;
		byte[] wynik = new byte[dlugosc];
		
		//-------------------------- section crc
		wynik[0] = 0x00;
		wynik[1] = 0x00;
		
		//---------------------------- section ID
		wynik[2] = 0x01;
		wynik[3] = 0x00;
		
		//--------------------------- section lenght
		wynik[4] = (byte)(dlugosc % 256);
		wynik[5] = (byte)((dlugosc >> 8) % 256);
		wynik[6] = (byte)((dlugosc >> 16) % 256);
		wynik[7] = (byte)((dlugosc >> 24) % 256);
		
		//------------------------------------ section version
		wynik[8] = 13;
		wynik[9] = 13;

		for(int i=10;i<16;i++) wynik[i] = 0; //reserved
		
		//-------------------------------- fields
		int p = 0;
		// p counts the bytes written after the header, so the terminator lands right after the
		// last field.
		for(int i=0;i<20;i++) if(pola[i].jest) {
			byte [] data = pola[i].gotowe();
			for(int k=0;k<data.length;k++) wynik[16+(p++)] = data[k];
		}
		
		//--------------------------------- separator
		wynik[16+p] = (byte)0xFF; //separator
		// The terminator is tag 0xFF with a zero length and one trailing zero byte.
		wynik[16+p+1] = 0x00;
		wynik[16+p+2] = 0x00;
		wynik[16+p+3] = 0x00;
		
		//section data
		short crc = CRCCITT(wynik);
		// The CRC covers everything after the first two bytes, including the terminator.
		wynik[1] = (byte)(crc >> 8 & 0xFF);
		wynik[0] = (byte)(crc & 0xFF);
		return wynik;
	}
	
	//creater section0
	byte[] createSection0() {
		// 136 bytes: a 16-byte header and 12 pointer entries of 10 bytes, which createSCP fills
		// in.
		byte[] wynik = new byte[136];
		// Copied into bytes 10 to 15, the part of the 16-byte header after the CRC, id, length and
		// version.
		char[] header = {'S','C','P','E','C','G'};
		
		//section crc
		wynik[0] = 0x00;
		wynik[1] = 0x00;
		
		//section ID
		wynik[2] = 0x00;
		wynik[3] = 0x00;
		
		//section lenght = 136
		wynik[4] = (byte)136;
		wynik[5] = 0x00;
		wynik[6] = 0x00;
		wynik[7] = 0x00;
		
		//section version
		wynik[8] = 13;
		wynik[9] = 13;
		
		//SCP header
		for(int i=0;i<6;i++) wynik[i+10] = (byte)header[i];
		
		//crc is calculated in createSCP
		return wynik;
	}
	
	/**
	 * Full years from the given birth date to today's date on the device.
	 */
	private int getAge(int year, int month, int day){
	    GregorianCalendar cal = new GregorianCalendar();
	    int y, m, d, ageInt;
	    y = cal.get(Calendar.YEAR);
	    m = cal.get(Calendar.MONTH);
	    d = cal.get(Calendar.DAY_OF_MONTH);
	    // The birth month is converted to Calendar's zero-based month, so it compares directly
	    // with m.
	    cal.set(year, month - 1, day); //Calendar months are zero-based
	    ageInt = y - cal.get(Calendar.YEAR);
	    // One year is taken off while this year's birthday is still ahead. A birthday one day
	    // after today gives the year difference minus one.
	    if(m < cal.get(Calendar.MONTH) || (m == cal.get(Calendar.MONTH) && d < cal.get(Calendar.DAY_OF_MONTH))) --ageInt;
	    return ageInt;
	}
	
	/**
	 * Accepts only text with three dot-separated integers.
	 */
	private boolean validateDate(String s) {
		String[] q = s.split("\\.");
		if(q.length != 3) return false;	
		try {
			int d = Integer.parseInt(q[0]);
			int m = Integer.parseInt(q[1]);
			int y = Integer.parseInt(q[2]);
			// The day is only checked against 1 to 31, not against the length of the month. The
			// year only has to be positive.
			if(d <= 0 || d > 31 || m <= 0 || m > 12 || y <= 0) return false;
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Little-endian, 4 bytes. For example 0x5A, 0, 0, 0 gives 90, the length of section 3.
	 */
	private int toInt(byte d1, byte d2, byte d3, byte d4) {
		return ((d1&0xFF) + ((d2 & 0xFF) << 8) + ((d3 & 0xFF) << 16) + ((d4 & 0xFF) << 24));
	}
	
	/**
	 * Little-endian, 2 bytes, signed. For example 0xF4, 0x01 gives 500, and 0xFE, 0xFF gives -2.
	 */
	private short toShort(byte d1,byte d2){
		return (short) ((short)(d1&0xFF) + (short)((d2&0xFF) << 8));
	}
}

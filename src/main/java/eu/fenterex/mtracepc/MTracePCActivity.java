/*
 * Lists stored patients in a filterable list, opens screens to add, delete, view, import and
 * configure them, and exports every examination as an SCP-ECG file. Patient rows come from
 * GlobalState's database through a SimpleCursorAdapter; fillData swaps in a fresh cursor on resume
 * and after each change. Import parses an XML file into 15-slot string arrays passed to
 * addPatient. Export builds sections 3, 6, 1 and 0 in that order, because section 6 may abort the
 * file and section 0's table needs the lengths of the others. It then concatenates them behind a
 * six-byte header and checksums the whole file.
 */
package eu.fenterex.mtracepc;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import eu.fenterex.mtracepc.tools.ConfigManager;
import eu.fenterex.mtracepc.tools.RequestPermissions;
import eu.fenterex.mtracepc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The public static fields are process-wide and outlive any one activity instance, so other
 * screens can read the connection and output settings kept here.
 */
public class MTracePCActivity extends LoggingEventsActivity {
	/**
	 * Column names and row view ids pair up by position, so both arrays must keep the same length
	 * and order.
	 */
	public static String[] from = new String[] {"name", "surname", "patient_id"};
	public static int[] to = new int[] { R.id.name, R.id.surname, R.id.patientid };
	private SimpleCursorAdapter adapter;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * whether to refresh the list, open a patient or import a file.
	 */
	private static final int ACTIVITY_ADDNEW = 0;
	private static final int ACTIVITY_DELETE = 1;
	private static final int ACTIVITY_PATIENTTAB = 2;
	private static final int ACTIVITY_IMPORT = 6;
	private static final int ACTIVITY_MANUAL = 7;
	/**
	 * Menu item ids. The context-menu ids and the options-menu ids are checked in separate
	 * handlers, so a shared numeric value between the two groups does not clash.
	 */
	private static final int DELETE_ID = 4;
	private static final int DELETE_ID_CTX = 1;
	private static final int IMPORT_ID = 8;
	private static final int EXPORT_ID = 9;
	private static final int CANCEL_ID_CTX = 6;
	private static final int ABOUT_ID = 5;
	private static final int BLUETOOTH_ID = 3;
	private static final int SETTINGS_ID = 10; // preferences
	private static final int SEND_CONF_ID = 7;
	public static final String CONNECTION_MODE_BLUETOOTH = "BT";
	public static final String CONNECTION_MODE_USB = "USB";
	/**
	 * Volatile so a write from one thread is seen by others without locking.
	 */
	public static volatile String connectionMode = CONNECTION_MODE_BLUETOOTH;
	public static String btDeviceName;
	public static String mPortablePrinterAddress;
	public static String btDeviceAdress;
	public static BluetoothAdapter mBtAdapter = null;	
	private AlertDialog noBtalert;
	private ListView listview;
	private EditText edtxt;
	/**
	 * Output settings for JPG and PDF are kept as plain ints with no range checks here.
	 */
	public static int JPG_orientation;
	public static int JPG_sendtimescale;
	public static int JPG_sendamplitude;
	public static int JPG_channelsperpage;
	public static int PDF_orientation;
	public static int PDF_sendtimescale;
	public static int PDF_sendamplitude;
	public static int PDF_channelsperpage;
	public static int PDF_brightness;
	public static volatile boolean configRead=false;	// true once the stored configuration has been read
	private ImageButton addbtn;
	private SharedPreferences mPrefs;
	private TextView emptylist;
	public static volatile boolean autosave=true;
	public static int sortbyoption;
	public static int sortasc;
	private Context mCtx;
	private AlertDialog.Builder aboutalert_builder;
	private AlertDialog aboutalert;
	private AlertDialog emptyalert;
	private AlertDialog.Builder emptyalert_builder;
	public static int format;
	public static int additional_lead;
	public static String operator="";
	/**
	 * Shared stream that onDestroy closes if one has been set.
	 */
	public static FileOutputStream debugOut;

	/**
	 * Passes the result to the base class first, then to RequestPermissions so it can react to the
	 * grant outcome.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RequestPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before anything else so that file URIs handed to other apps later in this activity
		// are not rejected.
		disableDeathOnFileUriExposure();

		// Permissions are requested at startup, before any import or export needs the storage.
		RequestPermissions.forActivity(this);

		setContentView(R.layout.main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		mCtx=this;
		mPrefs = getSharedPreferences("settings", 0);
		// configRead is static, so the stored configuration is read only once per process even
		// when the activity is recreated.
		if(configRead==false){
			ConfigManager.readStandardMTraceConfig(mPrefs);		
			configRead=true;
		}
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		emptylist=(TextView)findViewById(R.id.emptylist);
		emptylist.setVisibility(View.GONE);
		edtxt=(EditText)findViewById(R.id.findedit);
		// Only onTextChanged does work; each keystroke re-filters the list through the adapter's
		// FilterQueryProvider.
		edtxt.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			   
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The adapter is created further down in onCreate, so the null check covers text
				// events that arrive before it exists.
				if (adapter != null) {
					adapter.getFilter().filter(s);				  
				}

			}

		});

		listview= (ListView)findViewById(R.id.patientlistview);
		registerForContextMenu(listview);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				patientTabAct(id);

			}

		});

		// Created with no cursor; fillData supplies the first one in onResume.
		adapter = new SimpleCursorAdapter(this, R.layout.patientlistview_row,null, from, to);
		// Each filter request runs a new database query with the typed text instead of filtering
		// rows in memory; the returned cursor replaces the adapter's current one.
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = GlobalState.INSTANCE .getDB(mCtx).fetchFilteredPatient(constraint);
				System.out.println( "--debug cursor instance opened runQuery: "+cursor );
			    return cursor;
            	}
        	});
		addbtn = (ImageButton) findViewById(R.id.plusbtn);
		addbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				addNewPatientAct();

			}

		});
	}

	/**
	 * Calls the StrictMode method through reflection, and invoke(null) works because the method is
	 * static. Any failure, including the method not existing, is printed and ignored so startup
	 * continues.
	 */
	private void disableDeathOnFileUriExposure() {
		try {
			StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
		} catch (Exception e) {
			System.out.println( "--debug "+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(){
		super.onStart();
	}	
	@Override
	public void onResume(){
		super.onResume();
		// The list is reloaded on every resume, so rows changed by other screens show up without
		// any callback from them.
		fillData();
		// Clearing the search box after the reload also resets any filter typed before the
		// activity was left.
		edtxt.setText("");
		listview.requestFocus();
		edtxt.clearFocus();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onStop(){
		super.onStop();
		// Settings are written in onStop, so changes made while this screen was visible persist
		// even if the process is later killed.
		ConfigManager.saveCurrentSettings(mPrefs);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			if (debugOut != null) debugOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//connect adapter to data 
	private void fillData(){

		// Runs a fresh query of all patients; called after every change that could alter the list.
		Cursor cursor = GlobalState.INSTANCE .getDB(this).fetchAllPatient();

		// changeCursor closes the adapter's previous cursor, so repeated refreshes do not leave
		// old cursors open.
		adapter.changeCursor(cursor);
		
		// An empty result hides the list and shows the empty-list text. The adapter is only
		// attached to the ListView when at least one row exists.
		if(cursor.moveToFirst() == false){
			listview.setVisibility(View.GONE);
			emptylist.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			emptylist.setVisibility(View.GONE);
			listview.setAdapter(adapter);
		}

	}
	/**
	 * Results from the manual and settings screens both use code 7 and match no case, so they
	 * cause no refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ACTIVITY_ADDNEW:

			// A new patient with a valid row id opens straight into its tab screen. Otherwise,
			// whether there is no intent, no extras or an id of -1, the list is reloaded.
			if(intent!=null){
				if(intent.getExtras()!=null){

					if(intent.getExtras().getLong("rowId")!=-1){
						patientTabAct(intent.getExtras().getLong("rowId"));
					}else{
						fillData();
					}
				}else{
					fillData();
				}
			}else{
				fillData();
			}


			break;
		case ACTIVITY_DELETE:

			fillData();
			break;
		case ACTIVITY_PATIENTTAB:
			break;
		case ACTIVITY_IMPORT:
			// Import runs only when the picker returns RESULT_OK with extras; a cancelled picker
			// leaves the database untouched.
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String xmlname = extras.getString("xmlname");
					String xmlpath = extras.getString("xmlpath");
					// Only xmlpath is opened as the file; xmlname is used for the debug print
					// alone.
					importFromFile(xmlname, xmlpath);
				} else {
					Log.i("onActivityImportResult","intent extras are empty (null) so it will not be imported");
				}
			}
			break;	
		}
	}

	//patient import from xml file:
	private void importFromFile(String xmlname, String xmlpath){
		// Pull-parses the file and adds one patient per Patient element. A parse or IO error stops
		// the loop, but patients already added stay in the database and the list is still
		// refreshed.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			String tag=null;
			String pom="";
			boolean nowypacjent=false;
			System.out.println( "--debug222 "+xmlpath+" "+xmlname);

			File dir = new File(xmlpath);
			FileInputStream fis= new FileInputStream(dir);

			xpp.setInput(fis, null);

			int eventType = xpp.getEventType();
			String[] data=null;
			// A single cursor over the existing patients is fetched before parsing and reused to
			// look for duplicates at each Patient end tag.
			Cursor c=GlobalState.INSTANCE .getDB(this).fetchAllPatient();

			c.moveToFirst();
			while (eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
				} else if(eventType == XmlPullParser.START_TAG) {

					// A Patient start tag begins a new record: all 15 slots are reset to empty
					// strings, so any field missing from the XML is stored as "".
					if(xpp.getName().equals("Patient")){
						System.out.println("--debug 799 nowy pacjent TAG");
						nowypacjent=true;
						pom="";
						tag=pom;
						data=new String[15];
						for(int x=0;x<15;x++){
							data[x]="";
						}
					}
					else if(nowypacjent==true){	
						// Inside a patient, each child start tag becomes the current tag, which
						// decides the slot the next text event fills.
						pom=xpp.getName();	
						tag=pom;	
					}

				} else if(eventType == XmlPullParser.END_TAG) {
					// Every end tag resets the current tag to "", so whitespace text between child
					// elements matches no field and is ignored.
					if(xpp.getName().equals("Patient")){
						nowypacjent=false;
						// A record is stored only if first name, surname or id was filled. It
						// replaces a stored row whose columns 1, 2 and 3 equal first name, surname
						// and id, and is added as new when none matches.
						if(data[0]!="" || data[1]!="" || data[2]!=""){
							// an existing patient with the same names and id is replaced
							boolean found=false;
							if(c.moveToFirst()){
								do{
									System.out.println(data[0]+" "+c.getString(1)+" "+data[1]+" "+c.getString(2)+" "+data[2]+" "+c.getString(3)+" ");
									// Slot 0 is compared with column 1, slot 1 with column 2 and
									// slot 2 with column 3, all by exact string equality; the
									// first match is deleted and the loop stops.
									if(data[0].equals(c.getString(1))&&data[1].equals(c.getString(2))&&data[2].equals(c.getString(3))){
										GlobalState.INSTANCE .getDB(this).deletePatient(c.getLong(0));
										GlobalState.INSTANCE .getDB(this).addPatient(data); 
										found=true;
										break;
									}
								}while(c.moveToNext());
							}
							if(!found){
								GlobalState.INSTANCE .getDB(this).addPatient(data); 
							}
						}
					}
					pom="";
					tag=pom;
				} else if(eventType == XmlPullParser.TEXT) {
					// Slots used: 0 first name, 1 surname, 2 id, 3 age, 4 insurance, 5 phone, 6
					// street, 7 number, 8 postal code, 9 city, 10 country, 11 sex, 12 height, 13
					// weight, 14 birth date. An unknown tag name fills nothing.
					if(nowypacjent==true){
						if(tag.equals("Id")){
							data[2]=xpp.getText();
						}else if(tag.equals("Surname")){
							data[1]=xpp.getText();
						}else if(tag.equals("FirstName")){
							data[0]=xpp.getText();
						}else if(tag.equals("BornDate")){
							data[14]=xpp.getText();
						}else if(tag.equals("Sex")){
							data[11]=xpp.getText();
						}else if(tag.equals("Insurance")){
							data[4]=xpp.getText();
						}else if(tag.equals("PhoneNumber")){
							data[5]=xpp.getText();
						}else if(tag.equals("Height")){
							data[12]=xpp.getText();
						}else if(tag.equals("Weight")){
							data[13]=xpp.getText();
						}else if(tag.equals("City")){
							data[9]=xpp.getText();
						}else if(tag.equals("PostalCode")){
							data[8]=xpp.getText();
						}else if(tag.equals("Street")){
							data[6]=xpp.getText();
						}else if(tag.equals("Number")){
							data[7]=xpp.getText();
						}else if(tag.equals("Country")){
							data[10]=xpp.getText();
						}
						else if(tag.equals("Age")){
							data[3]=xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException | IOException e) {
			Log.w("Patient import", "Issue with parsing file will not be processed", e);
		}
		System.out.println("End document");
		fillData();
	}
	private void addNewPatientAct(){
		Intent i = new Intent(this, AddNewPatientActivity.class);
		startActivityForResult(i, ACTIVITY_ADDNEW);
	}
	private void deletePatientAct(){
		// With no rows in the adapter, a dialog is shown instead of opening the delete screen. The
		// dialog is kept in a field so its button can dismiss it.
		if(adapter.isEmpty()){

			emptyalert_builder =  new AlertDialog.Builder(this);
			emptyalert_builder.setMessage(R.string.nopatients).setCancelable(true)
			.setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
					emptyalert.dismiss();
				}
			});
	
			emptyalert=emptyalert_builder.create();
			emptyalert.show();
		}else{
			Intent i = new Intent(this, DeletePatientActivity.class);

			startActivityForResult(i, ACTIVITY_DELETE);
		}
	}
	/**
	 * The database row id is passed as the "id" extra; the tab screen's result triggers no refresh
	 * here.
	 */
	private void patientTabAct(long l){
		Intent i = new Intent(this, PatientTabActivity.class);
		i.putExtra("id", l);
		startActivityForResult(i, ACTIVITY_PATIENTTAB);
	}
	private void importAct(){
		Intent i = new Intent(this, PatientDataFileImportActivity.class);

		startActivityForResult(i, ACTIVITY_IMPORT);
	}
	private void userManualAct(){
		Intent i = new Intent(this, UserManualActivity.class);

		startActivityForResult(i, ACTIVITY_MANUAL);
	}
	/**
	 * Writes one SCP file per examination of every patient, using examination column 4 as the
	 * duration string for createSCP. The confirmation dialog is shown afterwards whether or not
	 * any file was written.
	 */
	private void exportAll(){
		Cursor cursorpatient = GlobalState.INSTANCE .getDB(this).fetchAllPatient();
		startManagingCursor(cursorpatient);
		if(cursorpatient.moveToFirst()){
			do{
				// The patient id is converted to a string because fetchAllExamination takes its
				// key in that form.
				Cursor examcursor = GlobalState.INSTANCE .getDB(this).fetchAllExamination(cursorpatient.getLong(0)+"");
				startManagingCursor(examcursor);

				if(examcursor.moveToFirst()){
					do{
						createSCP(cursorpatient.getLong(0), examcursor.getLong(0), examcursor.getString(4));	
					}while(examcursor.moveToNext());

				}
			}while(cursorpatient.moveToNext());
		}
		aboutalert_builder =  new AlertDialog.Builder(this);
		aboutalert_builder.setMessage(getString(R.string.savedin)).setCancelable(true)
		.setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int id) {
				aboutalert.dismiss();
			}
		});

		aboutalert=aboutalert_builder.create();
		aboutalert.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE_ID_CTX, 0, R.string.deletebtn);
		menu.add(0, CANCEL_ID_CTX,0,R.string.cancelbtn);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Deletes the long-pressed row by its adapter id and reloads the list. Without a break it
		// falls through to the cancel case, so both return true.
		case DELETE_ID_CTX:
			AdapterView.AdapterContextMenuInfo infodel = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			GlobalState.INSTANCE .getDB(this).deletePatient(infodel.id);

			fillData();
		case CANCEL_ID_CTX:
			return true;
		}

		return super.onContextItemSelected(item);

	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, IMPORT_ID, 0, R.string.menu_import);
		menu.add(0, EXPORT_ID, 0, R.string.menu_export);
		menu.add(0, DELETE_ID, 0, R.string.menu_delete);
		menu.add(0, SETTINGS_ID, 0, R.string.menu_settings);
		menu.add(0, ABOUT_ID, 0, R.string.menu_about);
		return true;
	}
	/**
	 * Items not handled here go to the base class. The about item opens the user manual, and
	 * settings reuse request code 7.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		/// Handle item selection
		switch (item.getItemId()) {

		case IMPORT_ID:
			importAct();
			return true;
		case EXPORT_ID:
			exportAll();
			return true;
		case DELETE_ID:
			deletePatientAct();
			return true;
		case ABOUT_ID:
			userManualAct();
			return true;
		case SETTINGS_ID:
			SettingsActivity.startActivityForResult(this, ACTIVITY_MANUAL);
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	//export one examination as an SCP-ECG file
	private void createSCP(long patientId, long examId, String extime){

		// The duration string loses its last character and the number is multiplied by 500 to give
		// samples per lead; for example "10s" gives 10 × 500 = 5000.
		int time=Integer.parseInt(extime.substring(0, extime.length()-1))*500;

		// Section 6 is built before sections 1 and 0 so that a missing data file ends the export
		// of this examination before anything else is queried or written.
		byte[] section3 = createSection3(time);
		byte[] section6 = createSection6(patientId,examId,time);
		if(section6==null) return;
		byte[] section1 = createSection1(patientId,examId);
		byte[] section0 = createSection0();
		// length holds the one-based position where the next section starts. Six header bytes come
		// first, so section 0 starts at 7. Each section's size, read from bytes 4 to 7 of its
		// header, is then added to it.
		int length=7;
		int l=16;
		int s=0;
		// Fills section 0's table: 12 entries of 10 bytes from byte 16, giving 16 + 120 = 136
		// bytes. Each entry holds a two-byte section id, a four-byte length and a four-byte start
		// position, all little-endian.
		for(int x=0;x<12;x++){	//sections in section0
			section0[l]=(byte)(x&255);
			section0[l+1]=(byte)0;
			// Section 0 describes itself: its own length bytes are copied and its start is 7. Its
			// size of 136 moves length to 143, which becomes section 1's start.
			if(x==0){
				section0[l+2]=section0[4];
				section0[l+3]=section0[5];
				section0[l+4]=section0[6];
				section0[l+5]=section0[7];
				section0[l+6]=7;
				section0[l+7]=0;
				section0[l+8]=0;
				section0[l+9]=0;
				s=toInt(section0[4],section0[5],section0[6],section0[7]);
				length+=s;
			}else if(x==1){
				section0[l+2]=section1[4];
				section0[l+3]=section1[5];
				section0[l+4]=section1[6];
				section0[l+5]=section1[7];
				// Example: if section 1 is 200 bytes, section 3 starts at 143 + 200 = 343, and
				// section 6 at 343 + 90 = 433.
				section0[l+6]=(byte)(length&255);
				section0[l+7]=(byte)((length>>8)&255);
				section0[l+8]=(byte)((length>>16)&255);
				section0[l+9]=(byte)((length>>24)&255);
				s=toInt(section1[4],section1[5],section1[6],section1[7]);
				length+=s;
			}
			else if(x==3){
				section0[l+2]=section3[4];
				section0[l+3]=section3[5];
				section0[l+4]=section3[6];
				section0[l+5]=section3[7];
				section0[l+6]=(byte)(length&255);
				section0[l+7]=(byte)((length>>8)&255);
				section0[l+8]=(byte)((length>>16)&255);
				section0[l+9]=(byte)((length>>24)&255);
				s=toInt(section3[4],section3[5],section3[6],section3[7]);
				length+=s;
			}
			else if(x==6){	//my ekg data
				section0[l+2]=section6[4];
				section0[l+3]=section6[5];
				section0[l+4]=section6[6];
				section0[l+5]=section6[7];
				section0[l+6]=(byte)(length&255);
				section0[l+7]=(byte)((length>>8)&255);
				section0[l+8]=(byte)((length>>16)&255);
				section0[l+9]=(byte)((length>>24)&255);
				s=toInt(section6[4],section6[5],section6[6],section6[7]);
				length+=s;
			}else{
				section0[l+2]=0;
				section0[l+3]=0;
				section0[l+4]=0;
				section0[l+5]=0;
				section0[l+6]=0;
				section0[l+7]=0;
				section0[l+8]=0;
				section0[l+9]=0;
			}
			l=l+10;

		}
		short crc=0;
		// Section 0's checksum can only be taken once its table is complete, because the table
		// bytes are covered by it.
		crc=CRCCITT(section0);
		section0[1]=(byte)((crc>>8)&255);
		section0[0]=(byte)(crc&255);
		//combine all sections:
		byte[] SCPdata =  new byte[length];
		SCPdata[0]=0;
		SCPdata[1]=0;
		// Bytes 2 to 5 hold the total length little-endian; bytes 0 and 1 are left for the file
		// checksum.
		SCPdata[2]=(byte)(length&255);
		SCPdata[3]=(byte)((length>>8)&255);
		SCPdata[4]=(byte)((length>>16)&255);
		SCPdata[5]=(byte)((length>>24)&255);
		l=6;
		int z=0;
		for(z=0;z<section0.length;z++){
			SCPdata[l]=section0[z];
			l++;
		}
		for(z=0;z<section1.length;z++){
			SCPdata[l]=section1[z];
			l++;
		}
		for(z=0;z<section3.length;z++){
			SCPdata[l]=section3[z];
			l++;
		}
		for(z=0;z<section6.length;z++){
			SCPdata[l]=section6[z];
			l++;
		}
		//calculate second CRC
		crc=CRCCITT(SCPdata);
		// The file checksum is computed last because it covers every section, including their own
		// already-set checksums.
		SCPdata[1]=(byte)((crc>>8)&255);
		SCPdata[0]=(byte)(crc&255);

		//get patient in order to create custom filename
		Cursor myPatientCursor = GlobalState.INSTANCE .getDB(this).fetchPatient(patientId);
		startManagingCursor(myPatientCursor);
		Cursor myExamCursor = GlobalState.INSTANCE .getDB(this).fetchExamination(examId);
		startManagingCursor(myExamCursor);

		// The file name joins first name, surname and id from the patient row with the examination
		// date and time. Dots in the date and colons in the time become dashes.
		String filename = myPatientCursor.getString(1)+myPatientCursor.getString(2)+myPatientCursor.getString(3)+"_"+myExamCursor.getString(2).replace('.', '-')+"_"+myExamCursor.getString(3).replace(':', '-');

		// FileUtils supplies both the target URI and an open stream for a file with the "scp"
		// extension.
		Pair<Uri, OutputStream> uriFos = FileUtils.getUriOutputStreamPair(getContentResolver(), filename, "scp");
		OutputStream fos = uriFos.second;
		try {
			System.out.println( "--debug2 "+uriFos.first.getPath());
			fos.write(SCPdata);
		} catch (IOException e) {
			System.out.println( "--debug E read error" );
			e.printStackTrace();
		}
		// Flush and close are attempted even after a failed write, so the stream is released
		// either way.
		try {
			fos.flush();
			fos.close();
		} catch (IOException e2) {
			System.out.println( "--debug P cant close file" );
			e2.printStackTrace();
		}
	}
	/**
	 * Computes a 16-bit checksum over every byte from index 2 onward, so a buffer's own two
	 * checksum bytes never affect the result. Callers store the low byte at index 0 and the high
	 * byte at index 1.
	 */
	private short CRCCITT(byte[] section){
		byte[] myDataSection=new byte[section.length-2];
		int l=2,i=0,j=0;
		short jd1=0;
		// The register starts with all 16 bits set; an empty data range returns 65535 unchanged.
		int CRC=65535;
		for(l=2;l<section.length;l++){
			myDataSection[i]=section[l];
			i++;
		}
		int datalen=myDataSection.length;
		for(i=0;i<datalen;i++){
			// Bytes are sign-extended into jd1, but only bits 7 down to 0 are read, so negative
			// bytes behave like their unsigned values.
			jd1=myDataSection[i];
			for(j=0;j<8;j++){
				// Each data bit is taken most-significant first and compared with bit 15 of the
				// register before the shift.
				int bit=((jd1>>(7-j))&1)==1?1:0;
				int top=((CRC>>15)&1)==1?1:0;
				CRC=CRC<<1;
				if((bit^top)!=0){
					// The register is XORed with 4129 only when the incoming bit and the old top
					// bit differ.
					CRC=CRC^4129;
				}
			}
		}
		// Bits shifted above bit 15 never flow back into the lower 16, so masking once at the end
		// gives the same result as masking each step.
		CRC=CRC&0xffff;
		return (short) CRC;
	}
	/**
	 * Builds a fixed 90-byte section 3: a 16-byte header, two bytes 8 and 4, then eight 9-byte
	 * entries. The length argument is the samples per lead from createSCP.
	 */
	byte[] createSection3(int length){
		int i=0;
		byte[] send = new byte[90];
		//SCP Section 3 creation
		for(i=0;i<90;i++){
			send[i]=0;
		}
		// Header layout shared by every section here: checksum in bytes 0 and 1, section id in
		// byte 2, length from byte 4, bytes 8 and 9 set to 13, and zeros through byte 15.
		send[2]=3;
		send[4]=90;
		send[8]=(byte)13;
		send[9]=13;
		for(i=0;i<8;i++){
			send[i+10]=0;
		}
		// The 8 in byte 16 matches the eight entries written by the loop below.
		send[16]=8;
		send[17]=4;
		// i steps by 9, so entries start at bytes 18, 27, … 81. Each holds a four-byte 1, the
		// four-byte sample count and an id from 1 to 8, computed as (i/9) + 1.
		for(i=0;i<72;i+=9){
			send[18+i]=1;
			send[19+i]=0;
			send[20+i]=0;
			send[21+i]=0;
			send[22+i]=(byte)(length%256);
			send[23+i]=(byte)((length>>8)%256);
			send[24+i]=(byte)((length>>16)%256);
			send[25+i]=(byte)((length>>24)%256);
			send[26+i]=(byte)((i/9)+1);
		}
		short crc=0;
		crc=CRCCITT(send);
		send[1]=(byte)((crc>>8)&255);
		send[0]=(byte)(crc&255);
		return send;
	}
	/**
	 * Reads the raw recording and builds section 6 with eight channels stored one after another.
	 * Returns null, which makes createSCP skip the examination, when the data file is missing.
	 */
	byte[] createSection6(long patientId,long examId,int time){

		String sdcardfile=this.getFilesDir().getAbsolutePath();	//data path 
		// The recording for an examination lives in the app's internal files directory as
		// patientId_examId.dat.
		File datfile = new File (sdcardfile,patientId+"_"+examId+".dat");
		FileInputStream is=null;
		try {
			is = new FileInputStream(datfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		// The buffer must hold at least time × 16 bytes: each sample is a 16-byte frame, and the
		// loop below reads every frame up to that count.
		byte[] buffer = new byte[(int)datfile.length()];
		try {
			// A single read call may return fewer bytes than the file length.
			is.read(buffer);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//creating channels from datfile:
		short[][] myChannel = new short[time][12];

		int i=0,j=0;
		int start=0;

		// Each frame has eight little-endian shorts. Bytes 0 to 3 fill channels 0 and 1, and bytes
		// 4 to 15 fill channels 6 to 11.
		for(i=0;i<time;i++){
			myChannel[i][0]=toShort(buffer[start],buffer[start+1]);
			myChannel[i][1]=toShort(buffer[start+2],buffer[start+3]);
			// Channels 2 to 5 are computed from channels 0 and 1 with integer arithmetic and
			// stored as shorts, so results outside 16 bits wrap. None of the four is written to
			// the section.
			myChannel[i][2]=(short) (myChannel[i][1]-myChannel[i][0]);
			myChannel[i][3]=(short) (-(myChannel[i][0]+myChannel[i][1])/2);
			myChannel[i][4]=(short) (myChannel[i][0]-(myChannel[i][1]/2));
			myChannel[i][5]=(short) (myChannel[i][1]-(myChannel[i][0]/2));

			myChannel[i][6]=toShort(buffer[start+4],buffer[start+5]);
			myChannel[i][7]=toShort(buffer[start+6],buffer[start+7]);
			myChannel[i][8]=toShort(buffer[start+8],buffer[start+9]);
			myChannel[i][9]=toShort(buffer[start+10],buffer[start+11]);
			myChannel[i][10]=toShort(buffer[start+12],buffer[start+13]);
			myChannel[i][11]=toShort(buffer[start+14],buffer[start+15]);

			start=start+16;
		}

		//SCP Section 6 creation
		byte[] send;
		try {
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		int section6length=38+time*16;	//38 is header size, 8 stored channels of 2 bytes per sample
		send = new byte[section6length];

		for(i=0;i<10;i++){
			send[i]=0;
		}
		// Byte 2 holds section id 6, and bytes 4 to 7 hold the total length little-endian; for
		// 5000 samples this is 38 + 80000 = 80038.
		send[2]=6;
		send[4]=(byte)(section6length%256);
		send[5]=(byte)((section6length>>8)%256);
		send[6]=(byte)((section6length>>16)%256);
		send[7]=(byte)((section6length>>24)%256);
		send[8]=(byte)13;
		send[9]=13;
		for(i=10;i<16;i++){
			send[i]=0;
		}
		send[16]=(byte)244;
		send[17]=1;
		send[18]=(byte)208;
		send[19]=7;
		send[20]=0;	
		send[21]=0;
		// Eight two-byte entries at bytes 22 to 37 each hold 2 × time, the byte count of one
		// channel. For 5000 samples that is 10000, stored as bytes 16 and 39.
		for(i=0;i<16;){
			send[i+22]=(byte)((2*(time))%256);
			send[i+23]=(byte)(((2*(time))>>0x08)%256);
			i+=2;
		}
		// Samples are written channel by channel from byte 38, each little-endian: every sample of
		// channel 0, then channel 1, then channels 6 to 11.
		int n=38;
		for(j=0;j<12;j++){
			if((j<2)||(j>5)){
				for(i=0;i<time;i++){
					send[n]=(byte) (myChannel[i][j]&255);
					send[n+1]=(byte) ((myChannel[i][j]>>8)&255);
					n+=2;
				}
			}
		}

		//calculate section 6 CRC
		short crc=0;
		// The checksum goes in last because bytes 0 and 1 are excluded from its own calculation
		// but everything else must be final.
		crc=CRCCITT(send);
		send[1]=(byte)((crc>>8)&255);
		send[0]=(byte)(crc&255);	

		return send;
	}

	/**
	 * Builds section 1 from up to 20 pole records, where only entries with jest set are emitted,
	 * in array order. Each becomes a tag byte, a two-byte length and its value bytes, followed by
	 * a terminator, and the buffer is sized from the entries first.
	 */
	byte[] createSection1(long patientId, long examId){
		int i=0;
		// In each pole, wyroznik is the tag byte, jest decides whether the entry is written, and
		// var holds the value bytes; dlugosc is never read.
		class pole{
			public byte wyroznik;
			public boolean jest;
			public byte[] var;
			public short dlugosc;
			/**
			 * Returns wyroznik, the length of var as two little-endian bytes, then var itself; var
			 * must be set before this is called.
			 */
			public byte[] gotowe(){
				byte[] gotowe=new byte[this.var.length+3];
				gotowe[0]=this.wyroznik;
				gotowe[1]=(byte) (this.var.length&255);
				gotowe[2]=(byte) ((this.var.length>>8)&255);
				for(int i=0;i<var.length;i++){
					gotowe[i+3]=this.var[i];
				}
				return gotowe;
			}
		}
		// All 20 slots start with jest false, so the unused slots 14 to 19 are never written.
		pole pola[] = new pole[20];
		for(int po=0;po<20;po++){
			pola[po]=new pole();
			pola[po].jest=false;
		}
		//get patient from his ID/index
		Cursor myPatientCursor = GlobalState.INSTANCE .getDB(this).fetchPatient(patientId);
		// Patient column 15 holds the birth date as day.month.year; columns 1, 2 and 3 hold first
		// name, surname and patient number.
		startManagingCursor(myPatientCursor);
		Cursor myExamCursor = GlobalState.INSTANCE .getDB(this).fetchExamination(examId);
		startManagingCursor(myExamCursor);

		//check if date is proper and write age and date of birth accordingly:
		boolean validatedate=validateDate(myPatientCursor.getString(15));

		//LAST NAME
		pola[0].wyroznik=0;
		// Names keep only the low 8 bits of each char and get a trailing zero byte. An empty
		// surname or first name leaves the entry out.
		String lastname=myPatientCursor.getString(2);
		if(lastname.length()==0){
			pola[0].jest=false;
		}else{
			pola[0].jest=true;
			pola[0].var=new byte[lastname.length()+1];
			for(i=0;i<lastname.length();i++){
				pola[0].var[i]=(byte) lastname.charAt(i);
			}
			pola[0].var[lastname.length()]=0;
		}

		//FIRST NAME
		pola[1].wyroznik=1;
		String firstname=myPatientCursor.getString(1);
		if(firstname.length()==0){
			pola[1].jest=false;
		}else{
			pola[1].jest=true;
			pola[1].var=new byte[firstname.length()+1];
			for(i=0;i<firstname.length();i++){
				pola[1].var[i]=(byte) firstname.charAt(i);
			}
			pola[1].var[firstname.length()]=0;
		}

		//PATIENT NUMBER
		pola[2].wyroznik=2;
		// The patient number is always written: an empty one becomes a single zero byte.
		String patientnumber=myPatientCursor.getString(3);
		pola[2].jest=true;
		pola[2].var=new byte[patientnumber.length()+1];
		for(i=0;i<patientnumber.length();i++){
			pola[2].var[i]=(byte) patientnumber.charAt(i);
		}
		pola[2].var[patientnumber.length()]=0;


		//AGE
		pola[3].wyroznik=4;
		String age="";
		String[] datepart;
		// The age is written only when the birth date passes validateDate and getAge is not
		// negative. A date in the future leaves the age entry out.
		if(validatedate){
			datepart=myPatientCursor.getString(15).split("\\.");
			if(getAge(Integer.parseInt(datepart[2]),Integer.parseInt(datepart[1]),Integer.parseInt(datepart[0]))>=0)
				age=""+getAge(Integer.parseInt(datepart[2]),Integer.parseInt(datepart[1]),Integer.parseInt(datepart[0]));
			else age="";
		}
		if(age.length()==0){
			pola[3].jest=false;
		}else{
			pola[3].jest=true;
			// Age is stored as two little-endian bytes plus a zero byte; for example 42 becomes
			// 42, 0, 0.
			pola[3].var=new byte[3];
			int agedata=Integer.valueOf(age).intValue();
			pola[3].var[0]=(byte) (agedata&255);
			pola[3].var[1]=(byte) ((agedata>>8)&255);
			pola[3].var[2]=0;
		}


		//BIRTH DATE

		pola[4].wyroznik=0x05;
		// The birth date entry is always written, as four zero bytes when the date is invalid.
		// Otherwise it holds the year as two little-endian bytes, then month, then day; for
		// example 05.03.1980 gives 188, 7, 3, 5.
		pola[4].jest=true;
		String myBirthDate;
		myBirthDate=(validatedate?myPatientCursor.getString(15):"");
		if(myBirthDate.length()==0){
			pola[4].var=new byte[4];
			pola[4].var[0]=0;
			pola[4].var[1]=0;
			pola[4].var[2]=0;
			pola[4].var[3]=0;
		}else{
			String[] birthdate = myBirthDate.split("\\.");
			if(birthdate.length!=3){
				pola[4].var=new byte[4];
				pola[4].var[0]=0;
				pola[4].var[1]=0;
				pola[4].var[2]=0;
				pola[4].var[3]=0;
			}
			else{
				pola[4].var=new byte[4];
				pola[4].var[0]=(byte)(Integer.parseInt(birthdate[2])&255);				
				pola[4].var[1]=(byte)((Integer.parseInt(birthdate[2])>>8)&255);
				pola[4].var[2]=(byte)(Integer.parseInt(birthdate[1])&255);
				pola[4].var[3]=(byte)(Integer.parseInt(birthdate[0])&255);
			}
		}		


		//SEX
		pola[5].jest=false;

		//BLOOD TYPE
		pola[6].jest=false;

		//DIAGNOSIS
		pola[7].jest=false;
		// The tag and value are set, but jest stays false, so this entry is not written.
		pola[7].wyroznik=0x08;
		pola[7].var=new byte[1];
		pola[7].var[0]=0;

		//DEVICE ID
		pola[8].wyroznik=(byte) 0x0e;
		pola[8].jest=true;
		pola[8].var=new byte[50];
		pola[8].var[0]=0;
		pola[8].var[1]=0;
		pola[8].var[2]=0;
		pola[8].var[3]=0;
		pola[8].var[4]=0;
		pola[8].var[5]=0;
		pola[8].var[6]=0;
		pola[8].var[7]=-1;
		pola[8].var[8]=77;
		pola[8].var[9]=84;
		pola[8].var[10]=82;
		pola[8].var[11]=65;
		pola[8].var[12]=67;
		pola[8].var[13]=0;
		pola[8].var[14]=13;
		pola[8].var[15]=-96;
		pola[8].var[16]=-1;
		pola[8].var[17]=-16;
		pola[8].var[18]=0;
		pola[8].var[19]=0;
		pola[8].var[20]=0;
		pola[8].var[21]=0;
		pola[8].var[22]=0;
		pola[8].var[23]=0;
		pola[8].var[24]=0;
		pola[8].var[25]=0;
		pola[8].var[26]=0;
		pola[8].var[27]=0;
		pola[8].var[28]=0;
		pola[8].var[29]=0;
		pola[8].var[30]=0;
		pola[8].var[31]=0;
		pola[8].var[32]=0;
		pola[8].var[33]=0;
		pola[8].var[34]=0;
		pola[8].var[35]=5;
		pola[8].var[36]=49;
		pola[8].var[37]=48;
		pola[8].var[38]=0;
		pola[8].var[39]=0;
		pola[8].var[40]=0;
		pola[8].var[41]=0;
		pola[8].var[42]=77;
		pola[8].var[43]=45;
		pola[8].var[44]=84;
		pola[8].var[45]=82;
		pola[8].var[46]=65;
		pola[8].var[47]=67;
		pola[8].var[48]=69;
		pola[8].var[49]=0;

		//EXAMINATION DATE
		pola[9].wyroznik=(byte) 0x19;
		pola[9].jest=true;
		pola[9].var=new byte[4];
		// Examination column 2 is read as two-digit day, dot, two-digit month, dot, year, and
		// stored as year little-endian, month, day, the same layout as the birth date. Other
		// shapes throw during parsing.
		String examdate=myExamCursor.getString(2);
		System.out.println("--debug66 "+examdate+"    "+examdate.substring(6));
		int pom3=Integer.valueOf(examdate.substring(0, 2));
		pola[9].var[3]=(byte)pom3;
		int pom2=Integer.valueOf(examdate.substring(3, 5));
		pola[9].var[2]=(byte)pom2;
		int pom=Integer.valueOf(examdate.substring(6));
		pola[9].var[0]=(byte)(pom&255);
		pola[9].var[1]=(byte)((pom>>8)&255);

		//EXAMINATION TIME
		pola[10].wyroznik=(byte) 0x1a;
		pola[10].jest=true;
		pola[10].var=new byte[3];
		// Examination column 3 is read as hh:mm:ss by fixed positions and stored as one byte each
		// for hour, minute and second.
		String examtime=myExamCursor.getString(3);
		int hour=Integer.valueOf(examtime.substring(0, 2));
		pola[10].var[0]=(byte)hour;
		int minute=Integer.valueOf(examtime.substring(3, 5));
		pola[10].var[1]=(byte)minute;
		int second=Integer.valueOf(examtime.substring(6));
		pola[10].var[2]=(byte)second;

		//examination settings, one character of column 5 each
		pola[11].wyroznik=(byte) 0x1b;
		pola[11].jest=true;
		pola[11].var=new byte[2];
		// Column 5 must have at least three characters. Each of the first three maps '0', '1' or
		// '2' to a fixed code for entries 0x1b, 0x1c and 0x1d, and any other character maps to
		// 255.
		String pdf=myExamCursor.getString(5);

		if(pdf.charAt(0)=='0'){
			pola[11].var[0]=0x05;
		}else if(pdf.charAt(0)=='1'){
			pola[11].var[0]=0xC;
		}else if(pdf.charAt(0)=='2'){
			pola[11].var[0]=25;
		}else{
			pola[11].var[0]=(byte) 255;
		}
		pola[11].var[1]=0;

		pola[12].wyroznik=(byte) 0x1c;
		pola[12].jest=true;
		pola[12].var=new byte[2];

		pdf=myExamCursor.getString(5);
		if(pdf.charAt(1)=='0'){
			pola[12].var[0]=25;
		}else if(pdf.charAt(1)=='1'){
			pola[12].var[0]=35;
		}else if(pdf.charAt(1)=='2'){
			pola[12].var[0]=(byte) 150;
		}else{
			pola[12].var[0]=(byte) 255;
		}
		pola[12].var[1]=0;

		pola[13].wyroznik=(byte) 0x1d;
		pola[13].jest=true;
		pola[13].var=new byte[2];

		pdf=myExamCursor.getString(5);
		if(pdf.charAt(2)=='0'){
			pola[13].var[0]=0x0;
		}else if(pdf.charAt(2)=='1'){
			pola[13].var[0]=0x2;
		}else if(pdf.charAt(2)=='2'){
			pola[13].var[0]=0x1;
		}else{
			pola[13].var[0]=(byte) 255;
		}

		//calculate length
		int length=0;
		// Each written entry takes its value plus three bytes. The extra 20 cover the 16-byte
		// header, the three-byte 255 terminator and one final zero byte.
		for(int j=0;j<20;j++){
			if(pola[j].jest==true)
				length=length+pola[j].var.length+3;
		}
		length=length+17+3;
		//SCP Section 1 creation
		int wskaznik=0;
		byte[] send = new byte[length];
		send[0]=0;
		send[1]=0;
		// Byte 2 holds section id 1, and the length bytes mirror what createSCP later copies into
		// section 0's table.
		send[2]=1;
		send[4]=(byte)(length&255);
		send[5]=(byte)((length>>8)&255);
		send[6]=(byte)((length>>16)&255);
		send[7]=(byte)((length>>24)&255);
		send[8]=(byte)13;
		send[9]=13;
		for(i=10;i<16;i++){
			send[i]=0;
		}
		// Entries are copied in array order from byte 16; wskaznik counts the bytes written after
		// the header.
		for(int j=0;j<20;j++){
			if(pola[j].jest==true){
				final byte[] table=pola[j].gotowe();
				for(int ba=0;ba<table.length;ba++){
					send[16+wskaznik]=table[ba];
					wskaznik++;
				}
			}
		}
		//add only at the end due to checksum/length
		send[16+wskaznik]=(byte)255;	//mark end of data
		send[17+wskaznik]=0;
		send[18+wskaznik]=0;
		wskaznik=wskaznik+3;
		// This final byte is the last of the 20 reserved bytes, so the buffer ends exactly at
		// length.
		send[wskaznik+16]=0;

		//calculate section 1 CRC
		short crc=0;
		// The checksum covers the finished section, terminator included, so it is computed after
		// every byte is in place.
		crc=CRCCITT(send);
		send[1]=(byte)((crc>>8)&255);
		send[0]=(byte)(crc&255);	

		return send;
	}
	/**
	 * Creates section 0 with only its header filled: the ASCII text SCPECG in bytes 10 to 15 and a
	 * length of 136. createSCP fills in the 12-entry table and the checksum afterwards.
	 */
	byte[] createSection0(){
		byte[] send = new byte[136];

		int i=0;
		char[] magicmtrace = {'S','C','P','E','C','G'};
		for(i=0;i<6;i++){
			send[i+10]=(byte) magicmtrace[i];
		}
		send[0]=0; //crc
		send[1]=0;
		send[2]=0;
		send[3]=0;	//length
		send[4]=(byte) (136&255);
		send[5]=0;
		send[6]=0;
		send[7]=0;
		send[8]=13;
		send[9]=13;	

		return send;
	}
	/**
	 * Returns whole years from the given birth date to today, one less when this year's birthday
	 * has not yet come. For example, birth month 6 and current month 3, 40 years apart, gives 39.
	 */
	private int getAge(int year, int month, int day){
		GregorianCalendar cal = new GregorianCalendar();
		int y, m, d, noofyears;

		y = cal.get(Calendar.YEAR);// current year
		m = cal.get(Calendar.MONTH);// current month
		d = cal.get(Calendar.DAY_OF_MONTH);// current day
		cal.set(year, month - 1, day);// Calendar months are zero-based
		noofyears = y - cal.get(Calendar.YEAR);
		// Both month values are zero-based here, so they compare directly. The calendar is lenient
		// by default, so a day beyond the month's end rolls into the next month before the
		// comparison.
		if ((m < cal.get(Calendar.MONTH))
				|| ((m == cal.get(Calendar.MONTH)) && (d < cal
						.get(Calendar.DAY_OF_MONTH)))) {
			--noofyears;
		}
		return noofyears;
	}
	/**
	 * Accepts exactly three dot-separated integers with day 1 to 31, month 1 to 12 and year above
	 * 0. It does not check day counts per month, so 31.02.2000 passes.
	 */
	private boolean validateDate(String date){
		String[] datetemp=date.split("\\.");
		if(datetemp.length!=3){
			return false;
		}else{
			try {
				int dayint=Integer.parseInt(datetemp[0]);
				int monthint=Integer.parseInt(datetemp[1]);
				int yearint=Integer.parseInt(datetemp[2]);
				if((dayint<=0)||(dayint>31)||(monthint<=0)||(monthint>12)||(yearint<=0)){
					return false;
				}else{
					return true;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}
	public static void DEBUGwrite(String data) {
	}

	/**
	 * Joins four bytes, least significant first, into an int; masking with 0xFF stops sign
	 * extension, so bytes 136, 0, 0, 0 give 136 rather than -120.
	 */
	private int toInt(byte b1,byte b2,byte b3,byte b4){
		return (b1&0xFF)|((b2&0xFF)<<8)|((b3&0xFF)<<16)|((b4&0xFF)<<24);
	}
	private short toShort(byte b1,byte b2){	//two little-endian bytes to a 16-bit value
		// Masking the low byte matters: b1 = -1 and b2 = 0 give 255, where an unmasked b1 would
		// set all 16 bits.
		return (short) (((b2&0xFF)<<8)|(b1&0xFF));
	}
		
}

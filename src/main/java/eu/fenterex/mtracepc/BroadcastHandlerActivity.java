/*
 * Receives patient details and a file location as Intent extras from a calling app, validates
 * them, and runs a new examination on that app's behalf. On first use in the process, onCreate
 * loads saved settings into static fields of MTracePCActivity, NewExaminationActivity and
 * ViewExaminationActivity. getIntentData then either reports a byte error code through sendError
 * or, via NewExaminationActPrep, checks Bluetooth and starts NewExaminationActivity.
 * onActivityResult turns that activity's outcome into RESULT_OK or RESULT_CANCELED for the caller.
 * The received values sit in public static fields, so other classes can read them without the
 * Intent.
 */
package eu.fenterex.mtracepc;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

public class BroadcastHandlerActivity extends Activity{
	public static String name,surname,ID,birth,filename,filepath;
	/**
	 * -124 is the default when an extra is missing, and checkData accepts it as "not supplied".
	 */
	public static short age,height,weight;
	/**
	 * sex defaults to -1 when absent; filetype defaults to 0.
	 */
	public static byte sex,filetype;
	
	private AlertDialog noBtalert;
	private AlertDialog.Builder noBtalert_builder;
	private AlertDialog emptyalert;
	private AlertDialog.Builder emptyalert_builder;
	/**
	 * Set by sendError so getIntentData does not launch an examination after a failed check; reset
	 * in onCreate because the static value outlives earlier instances.
	 */
	public static boolean test=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // The activity is being created.
	  if (NewExaminationActivity.zrobione_broad==true){
			NewExaminationActivity.zrobione_broad=false;
		}
	  SharedPreferences mPrefs = getSharedPreferences("settings", 0);
	  // configRead is static, so the preferences are read once per process rather than on every
	  // broadcast; the second argument of each getter is the default used when the key was never
	  // saved.
	  if (!MTracePCActivity.configRead){
			MTracePCActivity.btDeviceAdress = mPrefs.getString("devAdr", null);
			MTracePCActivity.btDeviceName = mPrefs.getString("devName", null);
			MTracePCActivity.format = mPrefs.getInt("sendFormat", 0);
			MTracePCActivity.JPG_orientation = mPrefs.getInt("JPG_sendOrien", 0);
			MTracePCActivity.JPG_sendamplitude = mPrefs.getInt("JPG_sendAmp", 2);
			MTracePCActivity.JPG_sendtimescale = mPrefs.getInt("JPG_sendTsc", 2);
			MTracePCActivity.JPG_channelsperpage = mPrefs.getInt("JPG_sendChperpage", 3);
			MTracePCActivity.PDF_orientation = mPrefs.getInt("PDF_sendOrien", 0);
			MTracePCActivity.PDF_sendamplitude = mPrefs.getInt("PDF_sendAmp", 2);
			MTracePCActivity.PDF_sendtimescale = mPrefs.getInt("PDF_sendTsc", 2);
			MTracePCActivity.PDF_channelsperpage = mPrefs.getInt("PDF_sendChperpage", 3);
			MTracePCActivity.PDF_brightness= mPrefs.getInt("PDF_brightness", 80);
			MTracePCActivity.operator=mPrefs.getString("operator","");
			MTracePCActivity.sortbyoption  = mPrefs.getInt("sortbyoption", 0);
			MTracePCActivity.sortasc = mPrefs.getInt("sortasc", 0);
			MTracePCActivity.additional_lead=mPrefs.getInt("additional_lead", 0);
			
			NewExaminationActivity.ile_ch = mPrefs.getInt("ileCh", 3);
			NewExaminationActivity.ktore_ch = mPrefs.getInt("ktoreCh", 0);
			NewExaminationActivity.isoline_user = mPrefs.getInt("isolineCheck", 0);
			NewExaminationActivity.lowpass_user = mPrefs.getInt("lowpassCheck", 2);
			NewExaminationActivity.powerline_user = mPrefs.getInt("powerlineCheck", 0);
			NewExaminationActivity.mnoznik_ts = mPrefs.getFloat("mnoznikTS", 0.2f);
			NewExaminationActivity.mnoznik_am = mPrefs.getFloat("mnoznikAM", 1f);
			ViewExaminationActivity.show_ch = mPrefs.getInt("showCh", 6);
			ViewExaminationActivity.show_ktore = mPrefs.getInt("showKtore", 0);
			ViewExaminationActivity.show_mnoznik_ts = mPrefs.getFloat("showMnoznikTS", 0.02f);
			ViewExaminationActivity.show_mnoznik_am = mPrefs.getFloat("showMnoznikAM", 1f);
			
			MTracePCActivity.configRead=true;
		}	
	  // Null on a device without Bluetooth, which NewExaminationActPrep reports with a dialog.
	  MTracePCActivity.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	  test=false;
	  getIntentData();
	}
	
	private void getIntentData(){
	       	Intent intent=getIntent();
	    	surname=intent.getStringExtra("surname");
	    	name=intent.getStringExtra("name");
	    	ID=intent.getStringExtra("ID");
	    	age=intent.getShortExtra("age",(short)-124);
	    	birth=intent.getStringExtra("birth");
	    	height=intent.getShortExtra("height",(short)-124);
	    	weight=intent.getShortExtra("weight",(short)-124);
	    	sex=intent.getByteExtra("sex",(byte)-1);
	    	filename=intent.getStringExtra("filename");
	    	filepath=intent.getStringExtra("filepath");
	    	filetype=intent.getByteExtra("filetype",(byte)0);
	    	
	    	// Missing names become empty strings, but a missing ID, filename or filepath is an
	    	// error (codes 2, 3, 4).
	    	if (surname==null) surname="";
	    	if (name==null) name="";
	    	// sendError does not return, so the remaining checks still run after a failure; the
	    	// test flag is what stops the examination from starting.
	    	if (ID==null) sendError((byte)2);
	    	if (filename==null) sendError((byte)3);
	    	if (filepath==null) sendError((byte)4);
	    	if (!checkData()){
	    		sendError((byte)5);
	    	}
	    	// The null guard avoids building a File from a null path, which was already reported
	    	// as error 4. canWrite is also false when the path does not exist.
	    	if (filepath!=null && !checkWritePermissions()){
	    		sendError((byte)6);
	    	}
	    	
	    	if (!test){
	    		NewExaminationActPrep();
	    	}
	}
	
	/**
	 * Finishes with RESULT_CANCELED; the reason goes in the byte extra "error".
	 */
	private void sendError(byte err){
		test=true;
		Intent mIntent=new Intent();
		mIntent.putExtra("error", err);
		setResult(RESULT_CANCELED,mIntent);
		finish();
	   }
	
	private void sendOk(){
		Intent mIntent=new Intent();
		setResult(RESULT_OK,mIntent);
		finish();
	   }
	
	/**
	 * birth is optional, but if given it must split on dots into exactly three parts with day 1–31
	 * and month 1–12; the year part is not parsed. For example, "15.07.1980" passes, while
	 * "15-07-1980" gives one part and fails. Numeric fields must be non-negative or the -124
	 * default, and sex must be 0, 1, 2 or the -1 default.
	 */
	private boolean checkData(){
		boolean correct=false;
		if (birth!=null){
			String data[];
			data=birth.split("\\.");
			if (data.length!=3) return correct;
			try {
				if (Integer.parseInt(data[0])<1 || Integer.parseInt(data[0])>31) return correct;
				if (Integer.parseInt(data[1])<1 || Integer.parseInt(data[1])>12) return correct;
			} catch (NumberFormatException e) {
				return correct;
			}
		}
		if ((age>=0 || age==-124) && (height>=0 || height==-124)&& (weight>=0 || weight==-124) && (sex==0 || sex==1 || sex==2 || sex==-1)){
			correct=true;
		}
				
				
		return correct;
	}
	
	private boolean checkWritePermissions(){
		File f = new File(filepath);
		return f.canWrite();
	}
	
	/**
	 * Checks run in order: a saved device name and address, then a Bluetooth adapter, then whether
	 * the adapter is enabled. The examination starts only when all three pass, or later from
	 * onActivityResult if the user enables Bluetooth.
	 */
	private void NewExaminationActPrep(){

		if(MTracePCActivity.btDeviceName==null || MTracePCActivity.btDeviceAdress==null){
			emptyalert_builder  = new AlertDialog.Builder(this);
	    	emptyalert_builder .setMessage(R.string.nodevice)
	    	       .setCancelable(true)
	    	       .setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   emptyalert.dismiss();
	    	           }
	    	       });
	    	emptyalert = emptyalert_builder.create();
	    	emptyalert.show();
		}else{
			if (MTracePCActivity.mBtAdapter==null){
				noBtalert_builder  = new AlertDialog.Builder(this);
		    	noBtalert_builder.setMessage(R.string.nobtsupport)
		    	       .setCancelable(false)
		    	       .setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	        	   noBtalert.dismiss();
		    	           }
		    	       });
		    	noBtalert = noBtalert_builder.create();
		    	noBtalert.show();		
			}else{
				if (!MTracePCActivity.mBtAdapter.isEnabled()) {
			        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        // The answer arrives in onActivityResult under ACTIVITY_REQUEST_ENABLE_BT.
			        startActivityForResult(enableIntent, ACTIVITY_REQUEST_ENABLE_BT);
			    }else{
					NewExaminationAct();
				}
			}
		}
	}
	
	private void NewExaminationAct(){
		Intent i = new Intent(BroadcastHandlerActivity.this, NewExaminationActivity.class);
		i.putExtra("id", (long)-123);
    	startActivityForResult(i, ACTIVITY_NEWEXAMINATION);
	}
	
	 /**
	  * Request codes that let onActivityResult tell the Bluetooth prompt apart from the
	  * examination.
	  */
	 private static final int ACTIVITY_REQUEST_ENABLE_BT = 2;	
	 private static final int ACTIVITY_NEWEXAMINATION = 1;
	 
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode){
		case ACTIVITY_NEWEXAMINATION:
			// Only RESULT_CANCELED counts as failure; any other result code is reported to the
			// caller as success.
			if (resultCode==RESULT_CANCELED){
				sendError((byte)1);
			}else{
				sendOk();
			}
			break;
		case ACTIVITY_REQUEST_ENABLE_BT:
			// Bluetooth was switched on, so the examination proceeds.
			if (resultCode==RESULT_OK){
				 NewExaminationAct();
			}else{
				// The user declined to enable Bluetooth. The dialog cannot be cancelled, and error
				// 1 is sent to the caller only when its button is pressed.
				noBtalert_builder  = new AlertDialog.Builder(this);
		    	noBtalert_builder.setMessage(R.string.nobtenable)
		    	       .setCancelable(false)
		    	       .setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	        	   noBtalert.dismiss();
		    	        	   sendError((byte)1);
		    	           }
		    	       });
		    	noBtalert = noBtalert_builder.create();
		    	noBtalert.show();
			}
			break;
		}
	 }
	
}

/*
 * Lets the user edit one stored patient record. It builds a scrolling form of 15 labelled
 * single-line fields in code and fills them from the database row for the id passed in the intent.
 * On save it validates the fields and writes them back with updatePatient. The age field (index 3)
 * is created and filled but not shown, so its stored value is written back unchanged.
 */
package eu.fenterex.mtracepc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class EditDataActivity extends LoggingEventsActivity {
	private Context mCtx;
	private Button okbtn,cancelbtn;
	private LinearLayout vert,vert2,hort;
	private ScrollView scroll;
	private TextView[] txvtab;
	private EditText[] etxtab;
	private LinearLayout.LayoutParams llparam1,llparam3;
	private LinearLayout[] lltab;
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private long ID=0;
	private AlertDialog noBt_alert;
	private AlertDialog.Builder noBt_alertbuilder;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{

				ID = extras.getLong("id");
		}

		// Shared by every row: llparam1 for the fields and buttons, llparam3 for the labels.
		llparam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		llparam3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,3);
		llparam1.setMargins(0, 5, 3,0);

		vert=new LinearLayout(this);
		scroll=new ScrollView(this);
		vert.setOrientation(LinearLayout.VERTICAL);

		vert2=new LinearLayout(this);
		vert2.setOrientation(LinearLayout.VERTICAL);

		hort=new LinearLayout(this);
		hort.setOrientation(LinearLayout.HORIZONTAL);


		txvtab=new TextView[15];
		etxtab=new EditText[15];
		lltab=new LinearLayout[16];

		// The order of the labels fixes what each index means below: 0 surname, 1 name, 2 id, 3
		// age, 14 birth date.
		String [] txvstringtab = new String[]{this.getString(R.string.add_surname),this.getString(R.string.add_name),this.getString(R.string.add_id),this.getString(R.string.age),
				this.getString(R.string.insurancenumber),this.getString(R.string.phonenumber),this.getString(R.string.street),this.getString(R.string.streetnumber),this.getString(R.string.postalcode),
				this.getString(R.string.city),this.getString(R.string.country),this.getString(R.string.sex),this.getString(R.string.height),this.getString(R.string.weight),this.getString(R.string.borndate)};

		for (int i=0;i<15;i++)
		{
			txvtab[i]=new TextView(this);
			txvtab[i].setText(txvstringtab[i]);
			txvtab[i].setPadding(5, 0, 0, 0);
			txvtab[i].setLayoutParams(llparam3);

			etxtab[i]=new EditText(this);
			etxtab[i].setLayoutParams(llparam1);
			etxtab[i].setSingleLine();
			// The birth date is plain text because it is typed as day.month.year and checked by
			// validateDate.
			if (i == 14)
			{
				etxtab[i].setInputType(InputType.TYPE_CLASS_TEXT);
			}
			if (i == 3)
			{
				etxtab[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			lltab[i]=new LinearLayout(this);
			lltab[i].setOrientation(LinearLayout.HORIZONTAL);
			lltab[i].setBackgroundResource(R.drawable.gradient);
			// The age row is built but left out of the layout.
			if(i != 3){
				lltab[i].addView(txvtab[i]);
				lltab[i].addView(etxtab[i]);
				vert2.addView(lltab[i]);
			}	
		}	

		okbtn=new Button(this);
		okbtn.setText(R.string.savebtn);
		okbtn.setLayoutParams(llparam1);
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A birth date is optional; only a non-empty one must pass validateDate.
				if(!etxtab[14].getText().toString().equals("")){	
					if(!validateDate(etxtab[14].getText().toString())){
						noBt_alertbuilder = new AlertDialog.Builder(EditDataActivity.this);
						noBt_alertbuilder.setMessage(R.string.wrongdate)
						.setCancelable(true)							
						.setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								noBt_alert.dismiss();
							}
						});
						noBt_alert = noBt_alertbuilder.create();
						noBt_alert.show();

						return;
					}
				}

				// At least one of surname, name or id must be filled before anything is saved.
				if(etxtab[0].getText().toString().equals("") && etxtab[1].getText().toString().equals("") && etxtab[2].getText().toString().equals("")){
					noBt_alertbuilder = new AlertDialog.Builder(EditDataActivity.this);
					noBt_alertbuilder.setMessage(R.string.mustfill)
					.setCancelable(true)							
					.setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							noBt_alert.dismiss();
						}
					});
					noBt_alert = noBt_alertbuilder.create();
					noBt_alert.show();

				}

				else
				{

					String[] eds = new String[15];
					// Name and surname swap places here: eds[0] is the name and eds[1] the
					// surname, matching fillData's columns 1 and 2. From index 2 on, eds[i] holds
					// the field that fillData reads from column i+1.
					eds[0]=etxtab[1].getText().toString();
					eds[1]=etxtab[0].getText().toString();
					for(int i=2;i<15;i++)
					{
						eds[i]=etxtab[i].getText().toString(); 
					}						
					GlobalState.INSTANCE.getDB(mCtx).updatePatient(ID, eds);

					Intent mIntent = new Intent();				
					setResult(RESULT_OK, mIntent);
					finish();
				}	
			}
		});
		cancelbtn=new Button(this);
		cancelbtn.setText(R.string.cancelbtn);
		cancelbtn.setLayoutParams(llparam1);
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports RESULT_OK just like saving, but writes nothing.
				Intent mIntent = new Intent();				
				setResult(RESULT_OK, mIntent);
				finish();					
			}
		});

		hort.addView(okbtn);
		hort.addView(cancelbtn);

		vert.addView(hort);	
		scroll.addView(vert2);
		vert.addView(scroll);
		setContentView(vert);
		fillData();
	}	

	/**
	 * Accepts day.month.year with the day from 1 to 31, the month from 1 to 12 and a positive
	 * year. For example, "15.03.1980" gives {15, 3, 1980} and passes, while "15/03/1980" splits
	 * into one part and fails.
	 */
	private boolean validateDate(String date){
		String[] parameters = date.split("\\.");
		if(parameters.length != 3)   return false; // date is wrong

		// parse date to int array and check if all parameters are correct
		int[] date_int=new int[3];
		for(int i=0;i<3;i++){
			try{
				date_int[i] = Integer.parseInt(parameters[i]);
			}catch(NumberFormatException e){
				return false;
			}
		}

		if(	(date_int[0]>0) && (date_int[0]<=31) &&	(date_int[1]>0) && (date_int[1]<=12) && (date_int[2]>0)){
			return true;
		}
		return false;
	}

	/**
	 * Field i is filled from cursor column i+1 for i from 2 on, while columns 1 and 2 are crossed
	 * into the name and surname fields.
	 */
	private void fillData() {
		Cursor patient = GlobalState.INSTANCE.getDB(this).fetchPatient(ID);		
		etxtab[0].setText(patient.getString(2));
		etxtab[1].setText(patient.getString(1));	
		for(int i=2;i<15;i++)
		{
			etxtab[i].setText(patient.getString(i+1));
		}			
	}




}

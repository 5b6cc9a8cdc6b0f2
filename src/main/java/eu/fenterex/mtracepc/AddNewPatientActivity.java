/*
 * Collects a new patient's details, checks them and stores them through the shared database,
 * returning the new row id to the caller. onCreate wires the fixed fields, builds a hidden panel
 * of ten extra label-and-field rows toggled by the more/less button, and installs the button
 * handlers. The OK handler checks the day.month.year text in the age field with validateDate,
 * turns it into whole years with getAge, and packs everything into a fifteen-slot array for
 * addPatient. Alert dialogs are held in fields so their close buttons can dismiss them.
 */
package eu.fenterex.mtracepc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;

public class AddNewPatientActivity extends LoggingEventsActivity {

	private EditText name;
	private EditText sur;
	private EditText id_2;
	private EditText age;
	private LinearLayout lay;
	private LinearLayout sclay;
	private Button morebtn;
	private Button okbtn;
	private Button cancelbtn;
	private Context mCtx;
	private boolean more = false;
	private AlertDialog.Builder noBt_alertbuilder;
	private AlertDialog noBt_alert;
	
	/**
	 * Widgets of the extra panel's rows; the arrays have 15 slots but onCreate fills only indices
	 * 0 to 9.
	 */
	private TextView[] txvtab;
	private EditText[] etxtab;
	private LinearLayout[] lltab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addnewpatient);
		mCtx = this;
		name = (EditText)this.findViewById(R.id.name_edit);
		sur = (EditText)this.findViewById(R.id.surname_edit);
		id_2 = (EditText)this.findViewById(R.id.id_edit);
		age = (EditText)this.findViewById(R.id.age_edit);
		lay = (LinearLayout)findViewById(R.id.vert_lay);
		
		sur.setInputType(android.text.InputType.TYPE_CLASS_TEXT |android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		name.setInputType(android.text.InputType.TYPE_CLASS_TEXT |android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		id_2.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		age.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		
		morebtn = (Button) findViewById(R.id.moredatabtn);
		// The listener uses sclay, which is assigned further down; clicks arrive only after
		// onCreate returns, so sclay must stay assigned within onCreate.
		morebtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(!more)
					{
						more = true;
						morebtn.setText(R.string.lessdata);
						sclay.setVisibility(View.VISIBLE);
					}
					else
					{
						more = false;
						morebtn.setText(R.string.moredata);
						sclay.setVisibility(View.GONE);
					}				
				}
		});
		
		sclay = new LinearLayout(this);
		sclay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(sclay);
		sclay.setVisibility(View.GONE);
		
		txvtab = new TextView[15];
		etxtab = new EditText[15];
		lltab = new LinearLayout[15];
		
		// Label order fixes which etxtab index holds which value; the OK handler copies etxtab 0
		// to 9 into stored slots 4 to 13 in the same order.
		String[] tab = new String[11];
		tab[0] = getString(R.string.insurancenumber);
		tab[1] = getString(R.string.phonenumber);
		tab[2] = getString(R.string.street);
		tab[3] = getString(R.string.streetnumber);
		tab[4] = getString(R.string.postalcode);
		tab[5] = getString(R.string.city);
		tab[6] = getString(R.string.country);
		tab[7] = getString(R.string.sex);
		tab[8] = getString(R.string.height);
		tab[9] = getString(R.string.weight);
		tab[10] = getString(R.string.age);
		
		
		LinearLayout.LayoutParams etxparams;
		etxparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        	    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		etxparams.setMargins(0, 5, 3, 0);
		
		for(int i=0; i<10; i++)
		{
			txvtab[i] = new TextView(this);
			txvtab[i].setText(tab[i]);
			txvtab[i].setPadding(5, 0, 0, 0);
			txvtab[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        	    LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
			
			etxtab[i] = new EditText(this);
			etxtab[i].setSingleLine();
			etxtab[i].setLayoutParams(etxparams);
			if(i == 10)
				etxtab[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			
			lltab[i] = new LinearLayout(this);
			lltab[i].setOrientation(LinearLayout.HORIZONTAL);
			lltab[i].setBackgroundResource(R.drawable.gradient);
			
			lltab[i].addView(txvtab[i]);
			lltab[i].addView(etxtab[i]);
			sclay.addView(lltab[i]);
		}
		
		okbtn = (Button) findViewById(R.id.okbtn);
		okbtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// A blank date is allowed; a non-empty one that fails validateDate shows the
					// wrongdate alert and saves nothing.
					if(!age.getText().toString().equals(""))
					{
						if(!validateDate(age.getText().toString()))
						{
							noBt_alertbuilder = new AlertDialog.Builder(AddNewPatientActivity.this);
							noBt_alertbuilder.setMessage(R.string.wrongdate).setCancelable(true)
							.setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int id) 
								{
									noBt_alert.dismiss();
								}
							});
							noBt_alert = noBt_alertbuilder.create();
							noBt_alert.show();
							return;
						}
					}
					// Saving needs at least one of first name, surname or id; if all three are
					// blank the mustfill alert is shown instead.
					if(!(name.getText().toString().equals("") && sur.getText().toString().equals("") && id_2.getText().toString().equals("")))
					{
						// Slots: 0 name, 1 surname, 2 id, 3 computed age, 4 to 13 the extra
						// fields, 14 the raw date text.
						String[] tab = new String[15];
						tab[0] = name.getText().toString();
						tab[1] = sur.getText().toString();
						tab[2] = id_2.getText().toString();			
						tab[14] = age.getText().toString();
						
						for(int j=4; j<14; j++)
						{
							tab[j] = etxtab[j-4].getText().toString();
						}
						// Age stays blank unless the date is valid and getAge is not negative; a
						// date in a later year than today gives a negative result and leaves it
						// blank.
						tab[3] = "";
						
						if(validateDate(tab[14]))
						{
							String[] split = tab[14].split("\\.");
							if(getAge(Integer.parseInt(split[2]), Integer.parseInt(split[1]), Integer.parseInt(split[0]))>=0)
							{
								tab[3] = getAge(Integer.parseInt(split[2]), Integer.parseInt(split[1]), Integer.parseInt(split[0]))+"";
							}
						}
						
						// The id from addPatient goes back to the calling activity under the
						// "rowId" extra.
						long rowId = GlobalState.INSTANCE.getDB(mCtx).addPatient(tab);				
	 
						Intent mIntent = new Intent();
						mIntent.putExtra("rowId", rowId);
						setResult(RESULT_OK, mIntent);
						finish();
					}
					else
					{
						noBt_alertbuilder = new AlertDialog.Builder(AddNewPatientActivity.this);
						noBt_alertbuilder.setMessage(R.string.mustfill).setCancelable(true)
						.setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								noBt_alert.dismiss();
							}
						});
						noBt_alert = noBt_alertbuilder.create();
						noBt_alert.show();
					}						
				}
		});
		
		cancelbtn = (Button) findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
						
					// Cancel also reports RESULT_OK but sets no rowId extra, which is what sets it
					// apart from a save.
					Intent mIntent = new Intent();
					setResult(RESULT_OK, mIntent);
					finish();
				}
		});		
	}
	
	/**
	 * Whole years from the given date to today: the year difference, less one if today's month is
	 * earlier, or the month is the same and today's day is earlier. E.g. a date later in the
	 * current month gives the year difference minus 1.
	 */
	private int getAge(int year, int month, int day) 
	{
		/* Calculate difference between current date and the other one */
        GregorianCalendar curr = new GregorianCalendar();
        int currYear = curr.get(GregorianCalendar.YEAR);
        int currMonth = curr.get(GregorianCalendar.MONTH);
        int currDay = curr.get(GregorianCalendar.DAY_OF_MONTH);

        // The calendar starts at now and set replaces only year, month and day; a day past the
        // month's end rolls into the next month because GregorianCalendar is lenient by default.
        GregorianCalendar dob = new GregorianCalendar();
        // month is 1-based, calendar months are 0-based
        dob.set(year, month - 1, day);
        int dobYear = dob.get(GregorianCalendar.YEAR);
        
        int age = currYear - dobYear;

        if (currMonth < dob.get(GregorianCalendar.MONTH))
        {
            age--;
        } 
        else if ((currMonth == dob.get(GregorianCalendar.MONTH))&&(currDay < dob.get(GregorianCalendar.DAY_OF_MONTH)))
        {
            age--;
        }
        
        return age;
	}
	
	/**
	 * Accepts exactly three dot-separated integers with day 1 to 31, month 1 to 12 and year above
	 * 0, so 1.2.3 passes while 1.2 and 1.13.3 fail; day is not checked against month length.
	 */
	private boolean validateDate(String toTest)
	{	
		// split drops trailing empty strings, so text like 1.2. gives two parts and is rejected.
		String[] splitDate = toTest.split("\\.");
		if(splitDate.length == 3)
		{
			try
			{
				int day = Integer.parseInt(splitDate[0]);
				int month = Integer.parseInt(splitDate[1]);
				int year = Integer.parseInt(splitDate[2]);
				
				if(day<=0 || day>31 || month<=0 || month>12 || year<=0)
				{
					return false;
				}					
			}
			catch(NumberFormatException e)
			{
				/* If one of the elements could not be parsed correctly */
				return false;
			}			
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Focus goes to the OK button, so the surname field does not hold it when the screen
        // returns.
        okbtn.requestFocus();
        sur.clearFocus();
	}
}

/*
 * Lets the user pick one of three options for each of three filter settings: isoline, low-pass and
 * power line. The choices are held in static fields of NewExaminationActivity. The nine radio
 * buttons are kept in one array, three per setting. Each click writes its option index, 0 to 2, to
 * the matching field at once, so the choice holds even when the screen is left with Back. The set
 * button finishes with RESULT_OK and a "return" extra of 0, while Back finishes with
 * RESULT_FIRST_USER.
 */
package eu.fenterex.mtracepc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class FiltersEditActivity extends LoggingEventsActivity
{
   private RadioButton[] rb;
   private Button mSet;
   
   @Override 
   protected void onCreate(Bundle icicle) 
   { 
      super.onCreate(icicle);
      setContentView(R.layout.filtersedit);
        	   
      // The array is laid out as index = 3 * group + option. Group 0 is isoline, 1 is low-pass and
      // 2 is power line.
      rb = new RadioButton[9];
      
      rb[0] = (RadioButton)findViewById(R.id.filtersedit_isoopt1);
      rb[1] = (RadioButton)findViewById(R.id.filtersedit_isoopt2);
      rb[2] = (RadioButton)findViewById(R.id.filtersedit_isoopt3);
      
      rb[3] = (RadioButton)findViewById(R.id.filtersedit_lowpopt1);
      rb[4] = (RadioButton)findViewById(R.id.filtersedit_lowpopt2);
      rb[5] = (RadioButton)findViewById(R.id.filtersedit_lowpopt3);
      
      rb[6] = (RadioButton)findViewById(R.id.filtersedit_powerlopt1);
      rb[7] = (RadioButton)findViewById(R.id.filtersedit_powerlopt2);
      rb[8] = (RadioButton)findViewById(R.id.filtersedit_powerlopt3);
      
      // Each field must hold 0, 1 or 2, because the group offset plus the value picks the button.
      // For example, lowpass_user 2 selects rb[5].
      rb[NewExaminationActivity.isoline_user].toggle();
      rb[3+NewExaminationActivity.lowpass_user].toggle();
      rb[6+NewExaminationActivity.powerline_user].toggle();
      
      rb[0].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.isoline_user = 0;
			}
      });
      
      rb[1].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.isoline_user = 1;
			}
      });
      
      rb[2].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.isoline_user = 2;
			}
      });
      
      rb[3].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.lowpass_user = 0;
			}
      });
      
      rb[4].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.lowpass_user = 1;
			}
      });
      
      rb[5].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.lowpass_user = 2;
			}
      });
      
      rb[6].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.powerline_user = 0;
			}
      });
      
      rb[7].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.powerline_user = 1;
			}
      });
      
      rb[8].setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NewExaminationActivity.powerline_user = 2;
			}
      });    
      
      mSet = (Button)findViewById(R.id.filtersedit_setflbtn);
      mSet.setOnClickListener(new View.OnClickListener() 
      {
         public void onClick(View view)
         {                 
            Bundle bundle = new Bundle();

			// The caller receives this fixed value in the result bundle.
			bundle.putInt("return", 0);
            
            Intent mIntent = new Intent();
            mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);
            finish();               
         }
      });
   }
   
   @Override
   public boolean onKeyDown(int keyCode,KeyEvent event)
   {
      // The result is set before finishing, and the key event is still passed on to super
      // afterwards.
      if(keyCode == KeyEvent.KEYCODE_BACK)
      {               
         Intent mIntent = new Intent();
         setResult(RESULT_FIRST_USER, mIntent);
         finish();
      }
     
      return super.onKeyDown(keyCode, event);
   }   
}

/*
 * Builds a two-tab screen for one patient. The patient id from the launching intent is passed to
 * both the examinations list tab and the data-editing tab, each of which hosts its own activity.
 * The examinations tab is shown first.
 */
package eu.fenterex.mtracepc;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class PatientTabActivity extends TabActivity
{
   /**
    * The field stays 0 when the intent has no extras, and that 0 is passed on to both tabs.
    */
   private long ID;
   
   @Override 
   public void onCreate(Bundle savedInstanceState) 
   {
	   
      super.onCreate(savedInstanceState); 
      {
         final Bundle extras = getIntent().getExtras();
         if (extras != null)
         	ID = extras.getLong("id");
      }
      setContentView(R.layout.tabwidget);
        
      Resources res = getResources();
      TabHost tabHost = getTabHost();
      TabHost.TabSpec spec;
      Intent intent;
      
      // ExaminationsListActivity reads this "id" extra into its static ID.
      intent = new Intent().setClass(this, ExaminationsListActivity.class);
      intent.putExtra("id" ,ID);
      spec = tabHost.newTabSpec("examinations").setIndicator(getString(R.string.examinationstab),
    		  res.getDrawable(R.drawable.tab_ekg))
                  .setContent(intent);
      tabHost.addTab(spec);

      intent = new Intent().setClass(this, EditDataActivity.class);
      intent.putExtra("id", ID);
      spec = tabHost.newTabSpec("data")
              .setIndicator(getString(R.string.datatab),
    		  res.getDrawable(R.drawable.tab_data))
              .setContent(intent);
      tabHost.addTab(spec);
              
      tabHost.setCurrentTab(0);
   }
}

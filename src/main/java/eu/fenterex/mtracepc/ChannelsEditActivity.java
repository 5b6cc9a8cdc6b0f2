/*
 * Lets the user pick either a channel count (1, 3, 6 or 12) or one entry from a count-specific
 * spinner list, and returns the choice to the caller as "ile_ch" and "ktore_ch" extras. onCreate
 * reads the current values from the launching intent, checks the matching radio button, loads the
 * matching string array into the spinner and selects the current entry. Every choice finishes the
 * activity at once: a radio button returns its count with entry 0, a spinner change returns -1 as
 * the count with the chosen position, and tapping the background or pressing back returns
 * RESULT_CANCELED.
 */
package eu.fenterex.mtracepc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

public class ChannelsEditActivity extends LoggingEventsActivity {

	private RadioButton mCh1;
	private RadioButton mCh2;
	private RadioButton mCh3;
	private RadioButton mCh4;
	
	private ArrayAdapter adapter;
	private RelativeLayout rel;
	
	/**
	 * Current channel count and spinner position from the intent; tmp2 is also read by the spinner
	 * listener to skip the initial selection.
	 */
	int tmp;
	int tmp2;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channelsedit);
        
        mCh1 = (RadioButton)findViewById(R.id.channelsedit_chanopt1);
        mCh2 = (RadioButton)findViewById(R.id.channelsedit_chanopt2);
        mCh3 = (RadioButton)findViewById(R.id.channelsedit_chanopt3);
        mCh4 = (RadioButton)findViewById(R.id.channelsedit_chanopt4);
        
        Bundle extras = getIntent().getExtras(); 
		if(extras != null)
		{
			// Missing keys fall back to 3 channels and entry 0.
			tmp = extras.getInt("ile_ch", 3);
			tmp2 = extras.getInt("ktore_ch", 0);
		}
		
		if(tmp == 1) mCh1.toggle();
		else if(tmp == 3) mCh2.toggle();
		else if(tmp == 6) mCh3.toggle();
		else if(tmp == 12) mCh4.toggle();
			
		Spinner spinnerek = (Spinner) findViewById(R.id.channelsedit_chspinner);
		// Each count maps to its own array resource (1 to channel1, 3 to channel2, 6 to channel3,
		// 12 to channel4), matching the radio button toggled above.
		if(tmp == 1) adapter = ArrayAdapter.createFromResource(this, R.array.channel1, android.R.layout.simple_spinner_item);
		else if(tmp == 3) adapter = ArrayAdapter.createFromResource(this, R.array.channel2, android.R.layout.simple_spinner_item);
		else if(tmp == 6) adapter = ArrayAdapter.createFromResource(this, R.array.channel3, android.R.layout.simple_spinner_item);
		else if(tmp == 12) adapter = ArrayAdapter.createFromResource(this, R.array.channel4, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerek.setAdapter(adapter);
		// The selection is set before the listener is attached; the spinner still reports this
		// initial position, which onItemSelected skips because it equals tmp2.
		spinnerek.setSelection(tmp2);		
		spinnerek.setOnItemSelectedListener(new myOnItemSelectedListener(this, adapter));
        
		rel = (RelativeLayout)findViewById(R.id.channelsedit_rel);
		rel.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				Intent mIntent = new Intent();
				setResult(RESULT_CANCELED, mIntent);
				finish();					
			}
		});
		
		mCh1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Picking a count resets the entry to 0, because the spinner list changes with the
                // count.
                Bundle bundle = new Bundle();
                bundle.putInt("ile_ch", 1);
                bundle.putInt("ktore_ch", 0);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
		
		mCh2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("ile_ch", 3);
                bundle.putInt("ktore_ch", 0);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
		
		mCh3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("ile_ch", 6);
                bundle.putInt("ktore_ch", 0);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
		
		mCh4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("ile_ch", 12);
                bundle.putInt("ktore_ch", 0);
                
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }
	
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		Activity mLocalContext;
		ArrayAdapter<CharSequence> mLocalAdapter;
		
		public myOnItemSelectedListener(Activity currentContext, ArrayAdapter<CharSequence> myLocalAdapter) 
		{
			mLocalContext = currentContext;	
			mLocalAdapter = myLocalAdapter;
		}

		/**
		 * Only a position different from the one passed in counts as a change; -1 is sent in place
		 * of a count, setting this result apart from a radio-button pick, which sends 1, 3, 6 or
		 * 12.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			if(pos!=tmp2)
			{
				Bundle bundle = new Bundle();
                bundle.putInt("ile_ch", -1);
                bundle.putInt("ktore_ch", pos);
            			
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
    
		public void onNothingSelected(AdapterView<?> parent) 
		{
			// Do nothing.
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {        
        // Back reports RESULT_CANCELED before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
        	Intent mIntent = new Intent();
			setResult(RESULT_CANCELED, mIntent);
			finish();
	    }
        return super.onKeyDown(keyCode, event);
    }
}

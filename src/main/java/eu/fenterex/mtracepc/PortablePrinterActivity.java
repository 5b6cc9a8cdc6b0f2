/*
 * Lets the user pick a Bluetooth printer from paired and newly discovered devices, and on
 * selection renders the current examination as printer bit-image bytes before starting or reusing
 * a PortablePrinter. Discovery runs through doDiscovery and the broadcast receiver registered
 * between onStart and onStop; both append to m_devices, which the adapter displays. createJPGs
 * reads shared static state from ViewExaminationActivity and MTracePCActivity (samples, scale
 * multipliers, analysis results). It stores two buffers back into ViewExaminationActivity,
 * portableprinter_data and portableprinter_names, and writes intermediate PNGs and data.bin to
 * external storage. The seconds and copies texts outlive the activity through static strings.
 */
package eu.fenterex.mtracepc;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.fenterex.mtracepc.tools.FilePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class PortablePrinterActivity extends LoggingEventsActivity{
	/**
	 * Rows shown in the list. m_adapter holds this same list object, so after adding here, setting
	 * the adapter again redraws the rows.
	 */
	private ArrayList<deviceClass> m_devices=null;
	private myAdapter m_adapter;
	private ListView listview;
	private EditText seconds;
	private EditText copies;
	private Button scanButton;
	/**
	 * Seconds text kept across activity instances. createJPGs rewrites it with the last value
	 * used, and onCreate puts it back into the field.
	 */
	public static String sec_save="4";
	/**
	 * Seconds of signal that set the strip width in createJPGs. It falls back to sec_save when the
	 * field does not parse.
	 */
	private int secs=4;
	/**
	 * Copies text kept across instances. createJPGs changes it only when the field holds a valid
	 * integer.
	 */
	public static String copies_save="2";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portableprinter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        seconds=(EditText)findViewById(R.id.seconds_edit);
        seconds.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        seconds.setText(sec_save);
        seconds.clearFocus();
        copies=(EditText)findViewById(R.id.copies_edit);
        copies.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        copies.setText(copies_save);
        copies.clearFocus();
        scanButton=(Button)findViewById(R.id.portableprinter_button_scan);
    	scanButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			doDiscovery();
    		}});
    	
    	m_devices = new ArrayList<deviceClass>();
    	m_adapter = new myAdapter(this,R.layout.portableprinterlistview_row, m_devices);
    	listview=(ListView)findViewById(R.id.portableprinter_devicesL);
    	listview.setAdapter(m_adapter);
    	listview.setItemsCanFocus(false);
    	listview.setOnItemClickListener(mDeviceClickListener);
	
        	// The Bluetooth adapter shared in MTracePCActivity is filled in only if it is still
        	// unset. Paired devices are listed at once, before any scan.
        	if(MTracePCActivity.mBtAdapter==null)MTracePCActivity.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = MTracePCActivity.mBtAdapter.getBondedDevices();
            if (pairedDevices.size() > 0)
            for (BluetoothDevice device : pairedDevices) 
            {
            	
            	deviceClass dc = new deviceClass();
            	dc.devName=device.getName();
                dc.devAdress=device.getAddress();
                // getName can return null. is_ecg then stays false and the row gets the
                // other-device icon.
                if (device.getName() != null)
                {
                	dc.is_ecg = device.getName().startsWith("M_ECG");
        	    }
                m_devices.add(dc);
            }
    
    }
    //-----BLUETOOTH-----
    public void onResume()
	{
		super.onResume();
		// Focus moves to the scan button so that neither numeric field holds focus when the screen
		// comes back.
		scanButton.requestFocus();
		seconds.clearFocus();
	}
	
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener(){
    public void onItemClick(AdapterView<?> av, View v, int position, long id){
    	// Cancel discovery because it's costly and we're about to connect
    	MTracePCActivity.mBtAdapter.cancelDiscovery();
    	// Get the device MAC address of the selected list entry
    	MTracePCActivity.mPortablePrinterAddress = m_devices.get(position).devAdress;
    	// createJPGs runs before connectToPrinter. The two print buffers are therefore rebuilt
    	// from the current seconds field every time a device is tapped.
    	createJPGs();
    	connectToPrinter();
  }};
  private PortablePrinter mPortablePrinter;  
    	private void connectToPrinter()
    	{
    			// The printer is created and started only on the first selection. Later selections
    			// reuse the same instance, and when it is not connected they only show a connecting
    			// dialog.
    			if(mPortablePrinter==null)
    			{
    				mPortablePrinter=new PortablePrinter(this);
    				mPortablePrinter.start();
    			}
    			else if(mPortablePrinter.STATE!=PortablePrinter.STATE_CONNECTED)
    				{
    				PortablePrinter.dialog = ProgressDialog.show(mPortablePrinter.mCtx, "", "Connecting...", true);
    				PortablePrinter.dialog.setCancelable(true);
    				}
    	}
    
	 @Override
	    public void onStop() {
	    	super.onStop();
	    	// Unregisters the receiver that onStart registered; an exception from it is ignored.
	    	if (MTracePCActivity.mBtAdapter != null && MTracePCActivity.mBtAdapter.isDiscovering()) MTracePCActivity.mBtAdapter.cancelDiscovery();
	    	try {this.unregisterReceiver(mReceiver);}
	    	catch (Exception e) {}
	 }

	 @Override
	    public void onStart() {
	    	super.onStart();
	    	// The receiver is registered while the screen is started; onStop unregisters it.
	    	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    	filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    	this.registerReceiver(mReceiver, filter);
	    	// The label is reset only when no scan is running. A scan that finished while the
	    	// receiver was unregistered would otherwise leave the scanning text shown.
	    	if (MTracePCActivity.mBtAdapter != null && !MTracePCActivity.mBtAdapter.isDiscovering()) scanButton.setText(R.string.button_scan);
	 }
	  
	  /**
	   * Rebuilds the list from bonded devices, then starts a fresh scan. mReceiver appends
	   * unbonded devices as they are found.
	   */
	  private void doDiscovery() 
	  {
	        // If we're already discovering, stop it
	        if (MTracePCActivity.mBtAdapter.isDiscovering()) {
	            MTracePCActivity.mBtAdapter.cancelDiscovery();
	        }

	    	Set<BluetoothDevice> pairedDevices = MTracePCActivity.mBtAdapter.getBondedDevices();
	    	// Clearing first drops devices found by an earlier scan, so only paired ones remain
	    	// until new results arrive.
	    	m_devices.clear();
            if (pairedDevices.size() > 0)
            for (BluetoothDevice device : pairedDevices) 
            {
            	
            	deviceClass dc = new deviceClass();
            	dc.devName=device.getName();
                dc.devAdress=device.getAddress();
                if (device.getName() != null)
                {
                	dc.is_ecg = device.getName().startsWith("M_ECG");
        	    }
                m_devices.add(dc);
            }
            // Setting the same adapter again makes the ListView redraw from the changed list.
            listview.setAdapter(m_adapter);
	        
	        MTracePCActivity.mBtAdapter.startDiscovery();
	        // mReceiver restores the normal label when it gets ACTION_DISCOVERY_FINISHED.
	        scanButton.setText(R.string.button_scanning);
	    }
	  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) 
	        {
	            String action = intent.getAction();

	            // When discovery finds a device
	            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	                // Get the BluetoothDevice object from the Intent
	                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                // Bonded devices are skipped here because doDiscovery has already listed them.
	                if(device.getBondState()!=BluetoothDevice.BOND_BONDED)
	                	{
	                	 
	                    deviceClass dc = new deviceClass();
	                    dc.devName=device.getName();
	                    dc.devAdress=device.getAddress();
	                    if (device.getName() != null)
	                   	 dc.is_ecg = device.getName().startsWith("M_ECG");
	                    // ok becomes 1 when an existing entry has the same address and the same
	                    // name, with two null names counting as equal. A device reported twice
	                    // with the name "P1" is added once. If it reports a null name first and
	                    // "P1" later, it appears twice.
	                    int ok=0;
	                    for(int i=0;i<m_devices.size();i++)
	                    	{
	                    	if(m_devices.get(i).devAdress.equals(dc.devAdress))
	                    		{
	                    		if(m_devices.get(i).devName==null ? dc.devName==null : m_devices.get(i).devName.equals(dc.devName))
	                        		{
	                        		ok=1;
	                        		}
	                    		}
	                    	}
	                    if(ok==0)
	                    	{
	                    	m_devices.add(dc);
	                    	listview.setAdapter(m_adapter);
	                    	}
	                    
	                	}
	            } 
	            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
	            	 scanButton.setText(R.string.button_scan);
	        }
	    };
	    
	    /**
	     * One list row. It holds the device name and address, plus is_ecg, which is set when the
	     * name starts with M_ECG and selects the icon.
	     */
	    private class deviceClass
	    {
	    	public String devName,devAdress;
	    	boolean is_ecg;
	    };

	    private class myAdapter extends ArrayAdapter<deviceClass> {

	        private ArrayList<deviceClass> items;

	        public myAdapter(Context context, int textViewResourceId, ArrayList<deviceClass> objects) {
	                super(context, textViewResourceId, objects);
	                this.items = objects;
	        }
	    	
	        /**
	         * Reuses convertView when one is given and otherwise inflates a row. The text is the
	         * name, a space and the address, so a null name prints as "null".
	         */
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	                View v = convertView;
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.portableprinterlistview_row, null);
	                }
	                deviceClass dc = items.get(position);
	                if (dc != null) {
	                        ImageView iv = (ImageView) v.findViewById(R.id.portableprinter_icon);
	                        TextView tt = (TextView) v.findViewById(R.id.portableprinter_name);
	                        if(iv!=null)
	                        {
	                        if(dc.is_ecg)iv.setImageResource(R.drawable.ecgdevice);
	                        else iv.setImageResource(R.drawable.otherdevice);
	                        }
	                        if (tt != null) 
	                            tt.setText(dc.devName+" "+dc.devAdress);                            
	                }
	                return v;
	        }
	    }
	    
/**
 * Draws the signal as four strips of three channels each, every strip xlength by 384 pixels. Each
 * strip is saved as EKGn.png, decoded back and packed column by column into tempcolumn. A 512 by
 * 384 text panel is then packed into names, and tempcolumn is written to data.bin. Both buffers
 * use 48 bytes per pixel column.
 */
public void createJPGs()
{
	MTracePCActivity.JPG_channelsperpage=1;
	
	// Integer.valueOf throws on empty or non-integer text; in that case the saved values are used.
	try {secs=Integer.valueOf(seconds.getText().toString());}
	catch (NumberFormatException e) {secs=Integer.valueOf(sec_save);}
	try {copies_save=""+Integer.valueOf(copies.getText().toString());}
	catch (NumberFormatException e) {}
	sec_save=""+secs;
	
	
	// Example: secs=4 with a time multiplier of 0.01 gives 4*0.01/0.02 = 2, plus 1 makes 3, and
	// times 80 gives 240 pixels.
	int xlength=(int)(80*(secs*ViewExaminationActivity.show_mnoznik_ts/0.02+1));//width in pixels
		// blocks is xlength/64 rounded up, so 240 gives 4. The four strips sit side by side at 256
		// columns per band, so ceil(4*xlength/256) equals blocks, the number of bands needed.
		int blocks;
		if(xlength%64==0)blocks=xlength/64;
		else blocks=xlength/64+1;
		// The size reduces to 12296 bytes per band plus 2. Each band holds an 8-byte header and
		// 256 columns of 48 bytes (12288 bytes), and the extra 2 bytes take the final CR LF. For
		// blocks=4 that is 49186 bytes.
		byte [] tempcolumn = new byte[98304*blocks/8*4/4+blocks*32/4+2];
		ViewExaminationActivity.portableprinter_data = tempcolumn;
		
		//GS v 0 0 XL XH YL HY d1-dn  	Select Bit-image Mode
		tempcolumn[0]=0x1D;
		tempcolumn[1]=0x76;
		tempcolumn[2]=0x00;
		tempcolumn[3]=0x00;
		// Read as little-endian pairs, 128,1 and 0,1 give 384 and 256. These match the 384-pixel
		// strip height and the 256 columns in one band.
		tempcolumn[4]=(byte)128;
		tempcolumn[5]=(byte)1;
		tempcolumn[6]=0x00;
		tempcolumn[7]=0x01;
		
		// column is the write position inside the current band and starts past the header. It is
		// not reset between strips, so the four strips follow one another through the same bands.
		int column=8,band=0;
		
		for(int row=0;row<4;row++)
		{
			Bitmap another = Bitmap.createBitmap(xlength , 384, Bitmap.Config.ARGB_8888);
		
	        Canvas c = new Canvas(another);

	        c.drawARGB(255, 255, 255, 255);
	        
	        // przygotowanie wykresu
	        Paint p=new Paint();    
	        p.setColor(Color.BLACK); 
	        p.setAntiAlias(false);   
	        p.setStrokeWidth(2);                  
	        
	        p.setColor(Color.BLACK);
	        p.setStrokeWidth(2);

	        // ecg_len is the number of samples that fit after the left margin, using the same
	        // per-sample step as step_x (160*1.27/25.4 is 8, so the step is 8 times the
	        // multiplier). Example: width 240 with multiplier 0.01 gives (240-50-26.67)/0.08,
	        // about 2041 samples, capped at exlen.
	        int ecg_len=(int)((xlength-50-40f/1.5f)/(ViewExaminationActivity.show_mnoznik_ts*160*1.27f/25.4f));
	        
	        if(ecg_len>ViewExaminationActivity.exlen)ecg_len=ViewExaminationActivity.exlen;
	        
	        // wyznaczanie linii zgodnie z sygnalem
	        float [] ecgstart_x = new float[12];
	        float [] ecgstart_y = new float[12];
	        String [] ecgstart_index = new String[12];
	        
	        ecgstart_index[0] = "  I";
	        ecgstart_index[1] = " II";
	        ecgstart_index[2] = "III";
	        ecgstart_index[3] = "aVR";
	        ecgstart_index[4] = "aVL";
	        ecgstart_index[5] = "aVF";
	        ecgstart_index[6] = "V1";
	        ecgstart_index[7] = "V2";
	        ecgstart_index[8] = "V3";
	        ecgstart_index[9] = "V4";
	        ecgstart_index[10] = "V5";
	        ecgstart_index[11] = "V6";
	        
	        float [] ecgzero = new float[12];
	        
	        for(int i=0;i<3;i++)
	        	{
	             // The zero lines fall at 64, 192 and 320, the middles of three equal thirds of
	             // the 384-pixel height.
	             ecgzero[i] = (2*i+1)*(384f/6);
	         if(ecgstart_y[i]==0)ecgstart_y[i] = ecgzero[i];
	        	}
	        
	        for(int i=0;i<3;i++)
	        {
	         if(ecgstart_x[i]==0)
	         {
	        	 // Every trace starts about 66.7 pixels from the left, which leaves room for the
	        	 // label drawn at x=2.
	        	 ecgstart_x[i] = 66.666664f;
	        	 if(i/6==1&&MTracePCActivity.JPG_orientation==0)ecgstart_x[i]+=xlength/2f;
	         }
	        }

	        // Each sample takes 12 floats: three channels times the four coordinates of one line
	        // segment.
	        int lines_c = 12*ecg_len;
	        
	        float [] tab2 = new float[lines_c];
	        float step_x = ViewExaminationActivity.show_mnoznik_ts*160*1.27f/25.4f;
	        // Each segment runs from a channel's last point to a point step_x further right. Strip
	        // row draws ecgdata columns row*3 to row*3+2, so the four strips cover twelve columns.
	        for(int l0=0;l0<lines_c;l0+=12)
	        {	for(int l1=0;l1<12;l1+=4)
	        {
	            	int idx = l0+l1;
	            	int ch = l1/4;
	            	tab2[idx + 0] = ecgstart_x[ch];
	            	tab2[idx + 1] = ecgstart_y[ch];
	            	tab2[idx + 2] = ecgstart_x[ch] + step_x;
	            	// 160*1.27/2.54/2000 is 0.04. With an amplitude multiplier of 1, a sample of
	            	// 500 lands 20 pixels above its zero line, because canvas y grows downward.
	            	tab2[idx + 3] = ecgzero[ch] - ViewExaminationActivity.show_mnoznik_am*160*1.27f/2.54f/2000f*ViewExaminationActivity.ecgdata[l0/12][row*3 + ch];
	            	ecgstart_x[ch] += step_x;
	            	ecgstart_y[ch] = ecgzero[ch] - ViewExaminationActivity.show_mnoznik_am*160*1.27f/2.54f/2000f*ViewExaminationActivity.ecgdata[l0/12][row*3 + ch];
				}

			}
	        
	        p.setTextSize(25);
	        for(int e=0;e<3;e++)
	        {
	        	// Each label for channel row*3+e is drawn with its baseline on that channel's zero
	        	// line.
	        	c.drawText(ecgstart_index[row*3+e], 2f, ecgzero[e], p);
	        }
	        
	        // The count is in floats, not segments, so lines_c/4 segments are drawn.
	        c.drawLines(tab2, 0, lines_c,p);
			
			//WRITE TO FILE
			File storageDir = Environment.getExternalStorageDirectory();
			File filesDir = new File(storageDir,FilePaths.getFilesDir());
			filesDir.mkdirs();
			File myDataFile = new File(filesDir,"EKG"+row+".png");
			FileOutputStream myOutWriter;
			try {
				myOutWriter = new FileOutputStream(myDataFile);
			} catch (FileNotFoundException e1) {
				System.out.println("--debug P cant open file");
				e1.printStackTrace();
				myOutWriter = null;
			}
			// The pixels are packed from the decoded file copy rather than from the drawn bitmap,
			// so the compress has to finish first.
			another.compress(Bitmap.CompressFormat.PNG, 100, myOutWriter);
			
			try {
				myOutWriter.flush();
				myOutWriter.close();
				
			} catch (IOException e) {
				System.out.println("--debug P cant close file");
				e.printStackTrace();
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    Bitmap newbit = BitmapFactory.decodeFile(myDataFile.getPath(), options);
		    // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is not marked for density scaling.
		    newbit.setDensity(0);
			
			for(int xi=0;xi<xlength;xi++)
			{
				// every 12296 bytes a new bit-image block with its own header starts
				int offset=column%12296;
				// column reaches 12296 after 256 columns (8 + 256*48), so an offset of 0 means the
				// band is full. The header is written at the start of the next band, and column
				// restarts at 8.
				if(offset==0)
				{
					band++;
					int base=band*12296;
					tempcolumn[base+offset]=0x1D;
					tempcolumn[base+offset+1]=0x76;
					tempcolumn[base+offset+2]=0x00;
					tempcolumn[base+offset+3]=0x00;
					tempcolumn[base+offset+4]=(byte)128;
					tempcolumn[base+offset+5]=(byte)1;
					tempcolumn[base+offset+6]=0x00;
					tempcolumn[base+offset+7]=0x01;
					column=offset+8;
				}
				// pack 8 vertical pixels into one byte, from the bottom row upwards
				int y=383;
				// y steps 383, 375, ... 7, which writes 48 bytes per column. Anti-aliasing is off,
				// so every drawn pixel differs from Color.WHITE and maps to a 1 bit.
				while(y>0)
				{
					tempcolumn[band*12296+column]=(byte)((newbit.getPixel(xi,y)!=Color.WHITE?1:0)<<7
							|(newbit.getPixel(xi,y-1)!=Color.WHITE?1:0)<<6
							|(newbit.getPixel(xi,y-2)!=Color.WHITE?1:0)<<5
							|(newbit.getPixel(xi,y-3)!=Color.WHITE?1:0)<<4
							|(newbit.getPixel(xi,y-4)!=Color.WHITE?1:0)<<3
							|(newbit.getPixel(xi,y-5)!=Color.WHITE?1:0)<<2
							|(newbit.getPixel(xi,y-6)!=Color.WHITE?1:0)<<1
							|(newbit.getPixel(xi,y-7)!=Color.WHITE?1:0));
					y-=8;
					column++;
				}
			}
		}
		// CR LF goes into the two spare bytes after the last packed byte. Unused columns in a
		// partly filled last band stay zero.
		tempcolumn[band*12296+column]=(byte)13;
		tempcolumn[band*12296+column+1]=(byte)10;
        
		String[] PDF_timescales={"2,5","5","10","25","50","100"};
		String[] PDF_amplitudes={"2,5","5","10","20","40"};
		String[] ecg_filters_H_labels = {"0,05","0,12","0,25"};
		String[] ecg_filters_L_labels = {"25","35","150"};
		String[] ecg_filters_power_labels = {getString(R.string.offpowerline),"50","60"};
		
		String analysis_HR="";
		String analysis_P="";
		String analysis_PR="";
		String analysis_QT="";
		String analysis_QTc="";
		String analysis_QRS="";
		
		Cursor c=GlobalState.INSTANCE.getDB(this).fetchPatient(ViewExaminationActivity.patid);
		startManagingCursor(c);
		
		Cursor cc=GlobalState.INSTANCE.getDB(this).fetchExamination(ViewExaminationActivity.exid);
		startManagingCursor(cc);
		
		int H,L,powerline;
		// Column 5 holds three digit characters that index the high-pass, low-pass and mains label
		// arrays. For example, "120" gives 0,12 / 150 with powerline 0, meaning off.
		H=cc.getString(5).charAt(0)-'0';
		L=cc.getString(5).charAt(1)-'0';
		powerline=cc.getString(5).charAt(2)-'0';
		
		String[] printerfooter={getString(R.string.print_ekgexam),getString(R.string.date)+" "+cc.getString(2)+"    "+cc.getString(3), "",
	    		getString(R.string.add_surname)+c.getString(2)+"     "+getString(R.string.add_name)+c.getString(1)+"     ID:"+c.getString(3)+"     "+getString(R.string.operatorname)+" "+MTracePCActivity.operator, "",
	    		getString(R.string.menu_timescale)+": "+PDF_timescales[MTracePCActivity.PDF_sendtimescale]+" mm/s\n"+
               	getString(R.string.menu_amplitude)+": "+PDF_amplitudes[MTracePCActivity.PDF_sendamplitude]+" mm/mV\n"+
               	getString(R.string.menu_filters)+": "+ecg_filters_H_labels[H]+"/"+ecg_filters_L_labels[L]+"", ""};
		
		String surname_line=getString(R.string.add_surname)+c.getString(2);
		String name_line=getString(R.string.add_name)+c.getString(1);
		String date_line=getString(R.string.date)+" "+cc.getString(2)+"   "+cc.getString(3);
		
		float show_mnoznik_ts=ViewExaminationActivity.show_mnoznik_ts;
		float show_mnoznik_am=ViewExaminationActivity.show_mnoznik_am;
		int PDF_sendtimescale_position=0;
		// Finds the position of the current multiplier by exact float equality, and the last match
		// wins. If nothing matches, index 0 is used and the "2,5" label is printed.
		for(int pom=0;pom<6;pom++)
			if(ViewExaminationActivity.show_mnozniki_ts[pom]==show_mnoznik_ts) 
			{
				PDF_sendtimescale_position=pom;
			}
		int PDF_sendamplitude_position=0;
		for(int pom=0;pom<5;pom++)
			if(ViewExaminationActivity.show_mnozniki_am[pom]==show_mnoznik_am) 
			{
				PDF_sendamplitude_position=pom;
			}
               
		String filters_line=getString(R.string.menu_filters)+": "+ecg_filters_H_labels[H]+"/"+ecg_filters_L_labels[L];
		String scale_line="ECG: "+PDF_timescales[PDF_sendtimescale_position]+" mm/s - "+PDF_amplitudes[PDF_sendamplitude_position]+" mm/mV";
		String version_line=getString(R.string.fullappname)+" v3.18";
		String filters_power_line;
		// With powerline 0 the mains label is left out ("...: 0,12/150 Hz"). With 1 the line reads
		// "...: 0,12/150/50 Hz".
		if(powerline>0)filters_power_line=filters_line+"/"+ecg_filters_power_labels[powerline]+" Hz";
		else filters_power_line=filters_line+" Hz";
		
		// A negative analysisError prints only "error". The other analysis strings stay empty and
		// draw nothing.
		if(ViewExaminationActivity.analysisError<0)
			{
			analysis_HR="error";
			}
		else
		{
			analysis_HR="HR:     "+ViewExaminationActivity.analysisHR+"/min";
			analysis_P="P:        "+ViewExaminationActivity.analysisP+" ms";
			analysis_PR="PR:     "+ViewExaminationActivity.analysisPR+" ms";
			analysis_QRS="*QRS: "+ViewExaminationActivity.analysisQRS+" ms";
			analysis_QT="QT:     "+ViewExaminationActivity.analysisQT+" ms";
			analysis_QTc="QTc:   "+ViewExaminationActivity.analysisQTc+" ms";
		}
		// Both cursors are released only after every column has been read. stopManagingCursor
		// comes first so the activity no longer tracks a closed cursor.
		stopManagingCursor(c);
		c.close();
		stopManagingCursor(cc);
		cc.close();

		// Text panel with baselines 25 pixels apart. The version line uses smaller text near the
		// bottom edge.
		Bitmap namesBitmap = Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888);
		Canvas cc2 = new Canvas(namesBitmap);
		cc2.drawARGB(255, 255, 255, 255);
		Paint p2 = new Paint();
		p2.setColor(Color.BLACK);
		p2.setAntiAlias(false);
		p2.setStrokeWidth(2);
		p2.setTextSize(25);
		cc2.drawText(surname_line, 0f, 25f, p2);
		cc2.drawText(name_line, 0f, 50f, p2);
		cc2.drawText(date_line, 0f, 75f, p2);
		cc2.drawText(analysis_HR, 0f, 125f, p2);
		cc2.drawText(analysis_P, 0f, 150f, p2);
		cc2.drawText(analysis_PR, 0f, 175f, p2);
		cc2.drawText(analysis_QRS, 0f, 200f, p2);
		cc2.drawText(analysis_QT, 0f, 225f, p2);
		cc2.drawText(analysis_QTc, 0f, 250f, p2);
		cc2.drawText(filters_power_line, 0f, 300f, p2);
		cc2.drawText(scale_line, 0f, 325f, p2);
		p2.setTextSize(15);
		cc2.drawText(version_line, 0f, 380f, p2);
		
		// 24586 is the 8-byte header plus 512 columns of 48 bytes plus 2 for CR LF. The last
		// header byte is 2 instead of 1, so the pair 0,2 gives 512, matching the panel width.
		byte[] names = new byte[24586];
		ViewExaminationActivity.portableprinter_names = names;
		names[0]=0x1D;
		names[1]=0x76;
		names[2]=0x00;
		names[3]=0x00;
		names[4]=(byte)128;
		names[5]=(byte)1;
		names[6]=0x00;
		names[7]=0x02;
		int names_pos=8;
		for(int xi=0;xi<512;xi++)
		{
			// pack 8 vertical pixels into one byte, from the bottom row upwards
			int y=383;
			while(y>0)
			{
				names[names_pos]=(byte)((namesBitmap.getPixel(xi,y)!=Color.WHITE?1:0)<<7
						|(namesBitmap.getPixel(xi,y-1)!=Color.WHITE?1:0)<<6
						|(namesBitmap.getPixel(xi,y-2)!=Color.WHITE?1:0)<<5
						|(namesBitmap.getPixel(xi,y-3)!=Color.WHITE?1:0)<<4
						|(namesBitmap.getPixel(xi,y-4)!=Color.WHITE?1:0)<<3
						|(namesBitmap.getPixel(xi,y-5)!=Color.WHITE?1:0)<<2
						|(namesBitmap.getPixel(xi,y-6)!=Color.WHITE?1:0)<<1
						|(namesBitmap.getPixel(xi,y-7)!=Color.WHITE?1:0));
				y-=8;
				names_pos++;
			}
		}
		names[names_pos]=(byte)13;
		names[names_pos+1]=(byte)10;
		
		File storageDir = Environment.getExternalStorageDirectory();
		File filesDir = new File(storageDir,FilePaths.getFilesDir());
		filesDir.mkdirs();
		// Only portableprinter_data goes to data.bin. names is kept in memory only.
		File myDataFile = new File(filesDir,"data.bin");
		FileOutputStream myOutWriter;
		try {
			myOutWriter = new FileOutputStream(myDataFile);
		} catch (FileNotFoundException e1) {
			System.out.println("--debug P cant open file");
			e1.printStackTrace();
			myOutWriter = null;
		}
		try {
			System.out.println("--debug2 inBuf "+ViewExaminationActivity.portableprinter_data.length);
			myOutWriter.write(ViewExaminationActivity.portableprinter_data);
		} catch (IOException e) {
			System.out.println("--debug E read error");
			e.printStackTrace();
		}
		try {
			myOutWriter.flush();
			myOutWriter.close();
		} catch (IOException e) {
			System.out.println("--debug P cant close file");
			e.printStackTrace();
		}
}
}

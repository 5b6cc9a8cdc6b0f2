/*
 * Shows the examinations stored for one patient and lets the user open, delete or export them, or
 * record a new one. The patient id comes from the launching intent's "id" extra and is kept in the
 * static ID. fillData queries the database for that id and binds the date, time and length columns
 * to list rows, or shows the empty-list label instead. Starting a new examination depends on the
 * connection mode: USB goes through UsbSourceRunner, Bluetooth needs a present and enabled
 * adapter, and otherwise a no-device dialog is shown. The USB permission receiver is registered in
 * onResume and unregistered in onPause or onStop, depending on the API level.
 */
package eu.fenterex.mtracepc;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import eu.fenterex.mtracepc.broadcast.UsbPermissionReceiver;
import eu.fenterex.mtracepc.datasource.EcgConnectionHolder;
import eu.fenterex.mtracepc.tools.AlertFactory;
import eu.fenterex.mtracepc.tools.IntentUtils;
import eu.fenterex.mtracepc.tools.UsbSourceRunner;

public class ExaminationsListActivity extends LoggingEventsActivity
{         
   /**
    * Options menu ids work out to 4 and 5, since Menu.FIRST is 1. They never collide with the
    * context menu ids 1 to 3, so onMenuItemSelected can tell the two menus apart.
    */
   private static final int             DELETE_ID             = Menu.FIRST+3;
   private static final int             EXPORT_ID             = Menu.FIRST+4;
   /**
    * Request codes passed to startActivityForResult; onActivityResult switches on them.
    */
   private static final int             ACTIVITY_EXPORT       = 3;
   private static final int             ACTIVITY_NEWEXAMINATION    = 1;
   private static final int             ACTIVITY_DELETE       = 0;
   private static final int             ACTIVITY_REQUEST_ENABLE_BT  = 2;
   
   private static final int             EXPORT_ID_CTX = 1;
   private static final int             DELETE_ID_CTX = 2;
   private static final int             CANCEL_ID_CTX = 3;
   
   /**
    * A value of -1 means no patient, and fillData does nothing while ID is negative. Because the
    * field is static, it keeps the last patient id across instances of this activity.
    */
   public static long ID = -1;  
   private ListView listview; 
   private TextView emptylist;
   private Button newbtn;
   private SimpleCursorAdapter adapter;
   /**
    * These dialogs are held in fields so that their button listeners can dismiss them. Each time a
    * dialog is shown, the previous one in the field is replaced.
    */
   private AlertDialog emptyalert,noBtalert;
   private AlertDialog.Builder emptyalert_builder,noBtalert_builder;          

   @Override 
   public void onCreate(Bundle savedInstanceState) 
   { 
   	super.onCreate(savedInstanceState); 

      setContentView(R.layout.examinationslist);
        
      {
         // Bundle.getLong returns 0 when the "id" key is absent. With no extras at all, ID keeps
         // whatever value it already had.
         final Bundle extras = getIntent().getExtras();
         if (extras != null)
            ID = extras.getLong("id");              
      }
      
      listview = (ListView)findViewById(R.id.examinationslist_examination_list);
      listview.setOnItemClickListener(mPatientClickListener);            
      
      // A long press on a row opens the menu built in onCreateContextMenu.
      this.registerForContextMenu(listview);
      
      emptylist = (TextView)findViewById(R.id.examinationslist_emptylist);
      // The label stays hidden until fillData finds no rows.
      emptylist.setVisibility(View.GONE);
   
      newbtn = (Button)findViewById(R.id.examinationslist_addexbtn);
      newbtn.setOnClickListener(
         new Button.OnClickListener() 
         {                 
            public void onClick(View view) {prepareNewExaminationActivity();}
         }
               
      );
   }
   
	@Override
	public void onResume()
   {
		super.onResume();
        // The receiver is registered on every resume, so each registration must be matched by the
        // unregister call below.
        IntentUtils.registerUsbBroadcastFilters(usbReceiver, this);
        fillData();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Below API 33 (TIRAMISU) the receiver is dropped on pause; from API 33 on, it stays
        // registered until onStop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            unregisterReceiver(usbReceiver);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            unregisterReceiver(usbReceiver);
        }
    }

    @Override
    protected void onDestroy()
    {
        // changeCursor(null) closes the cursor left by the last fillData, since the activity no
        // longer manages it.
        if (adapter != null) adapter.changeCursor(null);
        super.onDestroy();
    }

    private void fillData() {
	  // Without a patient id the list and adapter are left as they are.
	  if (ID<0) return;    	
      // Closes the cursor of the previous fill before a new one is fetched.
      if (adapter != null) adapter.changeCursor(null);
      // The patient id is passed as text, so ID 7 becomes "7".
      Cursor c = GlobalState.INSTANCE.getDB(this).fetchAllExamination(ID+"");
      System.out.println("--debug cursor instance opened ELA FillData: "+c);
      startManagingCursor(c);
      // Each column name maps to the view id at the same index in to. The names must match the
      // columns returned by fetchAllExamination, spelling included.
      String[] from = new String[] { "date", "time", "lenght" };
      int[] to = new int[] { R.id.examinationslist_date_ex,
                                 R.id.examinationslist_time_ex,
                                 R.id.examinationslist_lenght_ex };
            
      adapter = new SimpleCursorAdapter(this,R.layout.examinationslistlistview_row, c, from, to);
      adapter.changeCursor(c);
      // moveToFirst returns false only when the query found no rows. In that case the adapter is
      // not attached and the empty label shows instead.
      if (!c.moveToFirst())
      {
         listview.setVisibility(View.GONE);
         emptylist.setVisibility(View.VISIBLE);    
      }
      else
      {
         listview.setVisibility(View.VISIBLE); 
         emptylist.setVisibility(View.GONE);
                    
         listview.setAdapter(adapter);         
      }
      // After this call the activity no longer tracks the cursor. Closing it is left to
      // changeCursor in the next fillData or in onDestroy.
      stopManagingCursor(c);
   }
           
   private AdapterView.OnItemClickListener mPatientClickListener = new AdapterView.OnItemClickListener()
   {
      public void onItemClick(AdapterView<?> parent,View view,int position,long id)
      {
         // id is the row id that the cursor adapter takes from the query's _id column.
         startShow(id);
      }         
   };
   
   private void startShow(long id)
   {
      // For example, patient 7 and examination 42 give "7_42.dat".
      String filename = ID+"_"+id+".dat";
      
      Intent i = new Intent(this, ViewExaminationActivity.class);
      
      i.putExtra(IntentApi.filename, filename);
      i.putExtra("patid", ID);
      i.putExtra("exid", id);
        
      startActivity(i);
   }      

    private void prepareNewExaminationActivity() {
        // Writing the comparison this way round means a null connectionMode simply falls through
        // to the Bluetooth check.
        if ("USB".equals(MTracePCActivity.connectionMode)) {
            // The method reference and a prepared no-USB-device dialog are both handed to
            // UsbSourceRunner.
            UsbSourceRunner.handleUSBModeCase(this,
                    this::runNewExaminationAct, AlertFactory.createStandardNoUSBDeviceDialog(this));
        }
        else if ((MTracePCActivity.btDeviceName != null) && (MTracePCActivity.btDeviceAdress != null) ) {
            // A null adapter means the device has no Bluetooth at all.
            if (MTracePCActivity.mBtAdapter == null) {
                noBtalert_builder = new AlertDialog.Builder(this);
                noBtalert_builder.setMessage(R.string.nobtsupport)
                        .setCancelable(false)
                        .setPositiveButton(R.string.closebtn, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                noBtalert.dismiss();
                            }
                        });
                noBtalert = noBtalert_builder.create();
                noBtalert.show();
            } else {
                if (!MTracePCActivity.mBtAdapter.isEnabled()) {
                    // The system asks the user to turn Bluetooth on. The answer arrives in
                    // onActivityResult under ACTIVITY_REQUEST_ENABLE_BT.
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, ACTIVITY_REQUEST_ENABLE_BT);
                } else {
                    runNewExaminationAct();
                }
            }
        } else {
            // This branch is reached when the mode is not USB and no Bluetooth device name and
            // address are stored.
            emptyalert_builder = new AlertDialog.Builder(this);
            emptyalert_builder.setMessage(R.string.nodevice)
                    .setCancelable(true)
                    .setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            emptyalert.dismiss();

                        }
                    });
            emptyalert = emptyalert_builder.create();
            emptyalert.show();

        }
    }

    private void runNewExaminationAct() {
        Intent i = new Intent(this, NewExaminationActivity.class);
        i.putExtra("id", ID);
        // The same flag is looked for in the returned intent; EcgConnectionHolder is reset only if
        // it comes back true.
        i.putExtra("resetUBSInterface", true);
        startActivityForResult(i, ACTIVITY_NEWEXAMINATION);
    }

    /**
     * The receiver gets this activity and runNewExaminationAct, and is registered in onResume.
     */
    private final BroadcastReceiver usbReceiver = new UsbPermissionReceiver(this, this::runNewExaminationAct);
    
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {         
      super.onCreateContextMenu(menu, v, menuInfo);
      System.out.println("--debug onCreateContextMenu");
     
      menu.add(Menu.NONE,EXPORT_ID_CTX,Menu.NONE,R.string.exportbtn);
      menu.add(Menu.NONE,DELETE_ID_CTX,Menu.NONE,R.string.deletebtn);
      menu.add(Menu.NONE,CANCEL_ID_CTX,Menu.NONE,R.string.cancelbtn);
      System.out.println("--debug onCreateContextMenu end : "+menu.size());
   }
         
   @Override
   public boolean onContextItemSelected(MenuItem item) 
   {
      switch(item.getItemId()) 
      {
      case DELETE_ID_CTX:
         // info.id is the row id of the long-pressed row. That examination is deleted and the list
         // is queried again.
         AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
         GlobalState.INSTANCE.getDB(this).deleteExamination(info.id);
         fillData();
         return true;
      case CANCEL_ID_CTX:
    	  // Cancel only closes the menu, so the selection is still reported as handled.
    	  return true;
      case EXPORT_ID_CTX:
         // Export ignores the pressed row and opens the export screen for the whole patient.
         exportExaminationAct();
         return true;
      }
      return super.onContextItemSelected(item);
   }
      
   @Override
   public boolean onCreateOptionsMenu(Menu menu) 
   {
      super.onCreateOptionsMenu(menu);
      menu.add(Menu.NONE,EXPORT_ID,Menu.NONE,R.string.exportbtn);
      menu.add(Menu.NONE, DELETE_ID, Menu.NONE, R.string.menu_delete);
      return true;
   }
      
   @Override
   public boolean onMenuItemSelected(int featureId, MenuItem item) 
   {
      switch(item.getItemId()) 
      {
      case DELETE_ID:
         deleteExaminationAct();
         return true;
      case EXPORT_ID:
         exportExaminationAct();
         return true;
      }
      return super.onMenuItemSelected(featureId, item);
   }
        
   @Override 
   protected void onActivityResult(int requestCode,int resultCode,Intent intent)
   { 
      super.onActivityResult(requestCode, resultCode, intent);
      switch(requestCode)
      {
      case ACTIVITY_NEWEXAMINATION:
          // The intent is null when the child activity finished without setting a result.
          if (intent != null && intent.getBooleanExtra("resetUBSInterface", false)) {
              EcgConnectionHolder.reset();
          }
          break;
      case ACTIVITY_DELETE:
         // The list is refreshed whatever result code the delete screen returned.
         fillData();
         break;
      case ACTIVITY_REQUEST_ENABLE_BT:
         // RESULT_OK means the user agreed to turn Bluetooth on, so the new-examination screen
         // opens straight away.
         if (resultCode == RESULT_OK)
         {               
            runNewExaminationAct();
         }
         else
         {                  
            noBtalert_builder = new AlertDialog.Builder(this);
            noBtalert_builder.setMessage(R.string.nobtenable)
                             .setCancelable(false)
                             .setPositiveButton(R.string.closebtn,new DialogInterface.OnClickListener()
                             {
                                public void onClick(DialogInterface dialog,int id)
                                {
                                   noBtalert.dismiss();
                                }
                             }
                             );
            noBtalert = noBtalert_builder.create();
            noBtalert.show();
         }
         break;
      }
   }
      
   private void deleteExaminationAct()   
   {
	   // The check uses the rows loaded by the last fillData; with none, a dialog replaces the
	   // delete screen.
	   if (adapter.isEmpty())
       {
		  emptyalert_builder = new AlertDialog.Builder(this);
	      emptyalert_builder.setMessage(R.string.noexaminations)
	                        .setCancelable(true)
	                        .setPositiveButton(R.string.okbtn,
	                        new DialogInterface.OnClickListener()
	                        {
	                           public void onClick(DialogInterface dialog,int id)
	                           {                     
	                              emptyalert.dismiss();                           
	                           }
	                        }); 
	         
	         emptyalert = emptyalert_builder.create();
	         emptyalert.show();
       }
      else
      {
		 Intent i = new Intent(this, DeleteExaminationActivity.class);
         i.putExtra("id", ID);
         startActivityForResult(i, ACTIVITY_DELETE);
      }
   }     
      
   private void exportExaminationAct()
   {
		 System.out.println("--debug about to call ExportExaminationActivity");
		 Intent i = new Intent(this, ExportExaminationActivity.class);
         i.putExtra("id", ID);  
         startActivityForResult(i, ACTIVITY_EXPORT);
   }
   
   @Override 
   public void onBackPressed()
   {
      super.onBackPressed();
      finish();
   }
}

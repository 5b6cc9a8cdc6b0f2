/*
 * Shows one patient's examinations as a checklist and deletes the ones that are checked. onCreate
 * reads the patient row id from the "id" extra, loads that patient's examinations into m_patients
 * through initList, and wires the list and three buttons to the toggled flags in that list. Both
 * the row click handler and the check-all button keep checkedall, the check-all label and the
 * delete button's enabled state in step with those flags. Pressing delete removes each checked
 * examination through the shared database and closes the screen.
 */
package eu.fenterex.mtracepc;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class DeleteExaminationActivity extends LoggingEventsActivity {

    private Button deletebtn;
    private Button cancelbtn;
    private Button checkallbtn;

    private ListView listview;
    private myAdapter m_adapter;

    /**
     * Backing list for the adapter; each entry's toggled flag is the checked state shown in its
     * row.
     */
    private ArrayList<examinationClass> m_patients = null;
    /**
     * True when every entry is checked; it decides whether the check-all button checks or unchecks
     * everything.
     */
    private boolean checkedall = false;

    /**
     * Patient row id from the intent; it stays -1 if no extras were passed.
     */
    private long ID =-1;
    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deleteexamination);
        mCtx = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ID = extras.getLong("id");
        }

        listview = (ListView) findViewById(R.id.deleteexamination_list);
        m_patients = new ArrayList<>();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // ArrayAdapter uses the position as the item id, so id indexes m_patients
                // directly.
                m_patients.get((int) id).toggled = !m_patients.get((int) id).toggled;
                m_adapter.notifyDataSetChanged();
                checkedall = isAllChecked();
                if(!checkedall) {checkallbtn.setText(R.string.checkallbtn);}
                else {checkallbtn.setText(R.string.uncheckallbtn);}
                if(isSomeChecked()) {deletebtn.setEnabled(true);}
                else {deletebtn.setEnabled(false);}
            }
        });
        // initList runs before the buttons are looked up; this works because the row click handler
        // that uses them can only fire after onCreate returns.
        initList();

        deletebtn = (Button)findViewById(R.id.deleteexamination_button_delete);
        // Stays disabled until at least one row is checked.
        deletebtn.setEnabled(false);
        deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes each checked examination, which also removes its data file, and then
                // closes the screen.
                for(int i=0; i<m_patients.size(); i++){
                    if(m_patients.get(i).toggled) {
                        GlobalState.INSTANCE.getDB(mCtx).deleteExamination(m_patients.get(i).rowID);
                    }
                }
                finish();
            }
        });

        cancelbtn = (Button)findViewById(R.id.deleteexamination_button_cancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkallbtn = (Button)findViewById(R.id.deleteexamination_button_checkall);
        checkallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sets every entry to the opposite of checkedall and then flips checkedall, so
                // delete ends up enabled exactly when everything is now checked.
                for(int i=0; i<m_patients.size(); i++){
                    m_patients.get(i).toggled = (!checkedall);
                }

                checkedall = !checkedall;
                m_adapter.notifyDataSetChanged();
                if(!checkedall) {
                    checkallbtn.setText(R.string.checkallbtn);
                    deletebtn.setEnabled(false);
                }
                else {
                    checkallbtn.setText(R.string.uncheckallbtn);
                    deletebtn.setEnabled(true);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        listview.requestFocus();
    }


    private void initList(){
        // ID is converted to text to fit fetchAllExamination's string parameter;
        // startManagingCursor ties the cursor's lifetime to this activity.
        Cursor c = GlobalState.INSTANCE.getDB(this).fetchAllExamination(ID+"");
        startManagingCursor(c);
        if (c.moveToFirst()){
            do {
                // Cursor columns follow fetchAllExamination's projection: 0 _id, 1 patientid, 2
                // date, 3 time, 4 length.
                examinationClass e = new examinationClass(c.getString(1),
                        c.getString(2), c.getString(3),c.getString(4),c.getLong(0));
                e.toggled = false;
                m_patients.add(e);
            } while (c.moveToNext());
        }
        m_adapter = new myAdapter(this, R.layout.deleteexaminationlistview_row,
                m_patients);
        listview.setAdapter(m_adapter);
    }


    private void updateList(){
        m_adapter = new myAdapter(this, R.layout.deleteexaminationlistview_row,
                m_patients);
        listview.setAdapter(m_adapter);
    }

    /**
     * Returns true for an empty list, since no entry is unchecked.
     */
    private boolean isAllChecked(){
        for(int i=0; i<m_patients.size(); i++){
            if(!m_patients.get(i).toggled) {return false;}
        }
        return true;
    }

    /**
     * Returns false for an empty list.
     */
    private boolean isSomeChecked(){
        for(int i=0; i<m_patients.size(); i++){
            if(m_patients.get(i).toggled) {return true;}
        }
        return false;
    }


    /**
     * Binds each examinationClass to a row that shows its date, time and length, plus a checkbox
     * that mirrors toggled.
     */
    private class myAdapter extends ArrayAdapter<examinationClass> {
        private ArrayList<examinationClass> items;

        public myAdapter(Context context, int textViewResourceId, ArrayList<examinationClass> p) {
            super(context, textViewResourceId, p);
            this.items = p;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.deleteexaminationlistview_row, null);
            }
            examinationClass o = items.get(position);
            if (o != null) {
                ImageView icon = (ImageView) v.findViewById(R.id.deleteexamination_icon);
                TextView ln1 = (TextView)v.findViewById(R.id.deleteexamination_date_ex);
                TextView ln2 = (TextView)v.findViewById(R.id.deleteexamination_time_ex);
                TextView ln3 = (TextView)v.findViewById(R.id.deleteexamination_lenght_ex);
                CheckBox cb = (CheckBox)v.findViewById(R.id.deleteexamination_radio);

                if (icon != null) {
                    icon.setImageResource(R.drawable.ecgimg);
                }
                if(ln1 != null) {ln1.setText(o.eDate);}
                if(ln2 != null) {ln2.setText(o.eTime);}
                if(ln3 != null) {ln3.setText(o.eLenght);}
                if(cb != null) {
                    // The checkbox is set from toggled on every bind, so a recycled view always
                    // shows the current entry's state.
                    cb.setChecked(o.toggled);
                }
            }
            return v;
        }
    }

    /**
     * Holds one examination's display values, its row id used for deletion, and its checked flag.
     */
    private class examinationClass {

        public long rowID;
        public String ePID;
        public String eDate;
        public String eTime;
        public String eLenght;
        public boolean toggled;

        examinationClass(String epid, String edate, String etime, String elenght, long erowid){
            ePID = epid;
            eDate = edate;
            eTime = etime;
            eLenght = elenght;
            rowID = erowid;
        }

    }
}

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

/**
 * Lists all patients with checkboxes and deletes the checked ones, with their examinations and
 * data files, through DatabaseAdapter.
 */
public class DeletePatientActivity extends LoggingEventsActivity {

    private Button deletebtn;
    private Button cancelbtn;
    private Button checkallbtn;

    private ListView listview;
    private myAdapter m_adapter;

    private ArrayList<patientClass> m_patients = null;
    private boolean checkedall = false;
    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deletepatient);
        mCtx = this;

        listview = (ListView) findViewById(R.id.deletepatient_list);
        m_patients = new ArrayList<>();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                m_patients.get((int) id).toggled = !m_patients.get((int) id).toggled;
                m_adapter.notifyDataSetChanged();
                checkedall = isAllChecked();
                if(!checkedall) {checkallbtn.setText(R.string.checkallbtn);}
                else {checkallbtn.setText(R.string.uncheckallbtn);}
                if(isSomeChecked()) {deletebtn.setEnabled(true);}
                else {deletebtn.setEnabled(false);}
            }
        });
        initList();

        deletebtn = (Button)findViewById(R.id.deletepatient_button_delete);
        deletebtn.setEnabled(false);
        deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0; i<m_patients.size(); i++){
                    if(m_patients.get(i).toggled) {
                        GlobalState.INSTANCE.getDB(mCtx).deletePatient(m_patients.get(i).rowID);
                    }
                }
                finish();
            }
        });

        cancelbtn = (Button)findViewById(R.id.deletepatient_button_cancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkallbtn = (Button)findViewById(R.id.deletepatient_button_checkall);
        checkallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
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
        // Same order as the main list: columns _id, name, surname, patient_id, age, ...
        Cursor c = GlobalState.INSTANCE.getDB(this).fetchAllPatient();
        startManagingCursor(c);
        if (c.moveToFirst()){
            do {
                patientClass p = new patientClass(c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getLong(0));
                p.toggled = false;
                m_patients.add(p);
            } while (c.moveToNext());
        }
        m_adapter = new myAdapter(this, R.layout.deletepatientlistview_row, m_patients);
        listview.setAdapter(m_adapter);
    }

    private boolean isAllChecked(){
        for(int i=0; i<m_patients.size(); i++){
            if(!m_patients.get(i).toggled) {return false;}
        }
        return true;
    }

    private boolean isSomeChecked(){
        for(int i=0; i<m_patients.size(); i++){
            if(m_patients.get(i).toggled) {return true;}
        }
        return false;
    }

    private class myAdapter extends ArrayAdapter<patientClass> {
        private ArrayList<patientClass> items;

        public myAdapter(Context context, int textViewResourceId, ArrayList<patientClass> p) {
            super(context, textViewResourceId, p);
            this.items = p;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.deletepatientlistview_row, null);
            }
            patientClass o = items.get(position);
            if (o != null) {
                ImageView icon = (ImageView) v.findViewById(R.id.deletepatient_icon);
                TextView ln1 = (TextView)v.findViewById(R.id.deletepatient_name);
                TextView ln2 = (TextView)v.findViewById(R.id.deletepatient_surname);
                TextView ln3 = (TextView)v.findViewById(R.id.deletepatient_patientid);
                TextView ln4 = (TextView)v.findViewById(R.id.deletepatient_age);
                CheckBox cb = (CheckBox)v.findViewById(R.id.deletepatient_radio);

                if (icon != null) {
                    icon.setImageResource(R.drawable.patientimg);
                }
                if(ln1 != null) {ln1.setText(o.pName);}
                if(ln2 != null) {ln2.setText(o.pSurname);}
                if(ln3 != null) {ln3.setText(o.pID);}
                if(ln4 != null) {ln4.setText(o.pAge);}
                if(cb != null) {
                    cb.setChecked(o.toggled);
                }
            }
            return v;
        }
    }

    private class patientClass {

        public long rowID;
        public String pName;
        public String pSurname;
        public String pID;
        public String pAge;
        public boolean toggled;

        patientClass(String pname, String psurname, String pid, String page, long prowid){
            pName = pname;
            pSurname = psurname;
            pID = pid;
            pAge = page;
            rowID = prowid;
        }

    }
}

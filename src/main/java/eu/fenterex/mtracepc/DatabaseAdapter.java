/*
 * Wraps a SQLite database with a patients table and an examinations table. It turns string arrays
 * into inserted or updated rows, and turns query cursors back into Patient and Examination
 * objects. Callers must call open before every query except fetchAllPatient, which opens the
 * database itself when needed; close releases the helper. Each examination row points at its
 * patient through the patientid text column, which holds the patient's _id. Each examination also
 * has a .dat file in app private storage named from both row ids, and the delete methods remove
 * that file along with the rows.
 */
package eu.fenterex.mtracepc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.fenterex.mtracepc.data_model.Examination;
import eu.fenterex.mtracepc.data_model.Patient;

public class DatabaseAdapter {

    /**
     * When true, logg prints each query's cursor to standard output; nothing in this class sets
     * it.
     */
    private boolean cursorDebugEnabled = false;

    /**
     * Column names of the patients table; they must match DATABASE_CREATE, since the add, update
     * and fetch methods all build their values and projections from them.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_SURNAME = "surname";
    public static final String KEY_AGE = "age";
    public static final String KEY_PATIENTID = "patient_id";
    public static final String KEY_INSURANCE = "insurance";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_STREET = "street";
    public static final String KEY_HOMENUMBER = "homenumber";
    public static final String KEY_POSTALCODE = "postalcode";
    public static final String KEY_CITY = "city";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_SEX = "sex";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_BORNDATE = "borndate";

    /**
     * Column names of the examinations table, spelled exactly as in DATABASE_CREATE_EX.
     */
    public static final String KEY_PATIENT_ID_EX = "patientid";
    public static final String KEY_DATE_EX = "date";
    public static final String KEY_TIME_EX = "time";
    public static final String KEY_LENGHT_EX = "lenght";
    public static final String KEY_FILTERS_EX = "filters";

    /**
     * Both tables use _id as their autoincrement key, so the two constants hold the same name.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ROWID_EX = "_id";

    private static final String TAG = "DatabaseAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Every patient column is text, including age, height and weight, so these values are stored
     * and compared as strings.
     */
    private static final String DATABASE_CREATE =
            "create table patients (_id integer primary key autoincrement, "
                    + "name text, surname text, age text, patient_id text, insurance text, phone text, street text, homenumber text, " +
                    "postalcode text, city text, country text, sex text, height text, weight text, borndate text);";

    /**
     * patientid holds the _id of the owning patient row as text; nothing in the schema enforces
     * that link.
     */
    private static final String DATABASE_CREATE_EX =
            "create table examinations (_id integer primary key autoincrement, "
                    + "patientid text, date text, time text, lenght text, filters text);";

    private static final String DATABASE_NAME = "MTraceData";
    public static final String DATABASE_TABLE_PATIENT = "patients";
    public static final String DATABASE_TABLE_EXAMINATION = "examinations";
    /**
     * Raising this number makes onUpgrade drop and recreate both tables the next time the database
     * is opened.
     */
    private static final int DATABASE_VERSION = 2;

    private final Context mCtx;

    /**
     * SQLiteOpenHelper creates the schema the first time the database file is opened, and calls
     * onUpgrade when the stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper implements AutoCloseable {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, and creates both tables in the
            // same call.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE_EX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The patients and examinations tables are dropped before onCreate runs again, so
            // every row is lost on upgrade.
            db.execSQL("DROP TABLE IF EXISTS patients");
            db.execSQL("DROP TABLE IF EXISTS examinations");
            onCreate(db);
        }
    }

    public DatabaseAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Builds a new helper on each call and opens a writable database, throwing SQLException if
     * that fails; returning this lets construction and opening be chained.
     */
    public DatabaseAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and with it the open database; open must be called again before further
     * queries.
     */
    public void close() {
        mDbHelper.close();
    }

    public Context getContext() {
        return mCtx;
    }

    // ******* PATIENTS *********
    public long addPatient(String[] myArray)
    {
        // myArray must hold at least 15 values in this fixed order: name, surname, patient id,
        // age, insurance, phone, street, home number, postal code, city, country, sex, height,
        // weight, born date. Note that index 2 is patient id and index 3 is age, the reverse of
        // the order in which the columns are declared.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, myArray[0]);
        initialValues.put(KEY_SURNAME, myArray[1]);
        initialValues.put(KEY_PATIENTID, myArray[2]);
        initialValues.put(KEY_AGE, myArray[3]);
        initialValues.put(KEY_INSURANCE, myArray[4]);
        initialValues.put(KEY_PHONE, myArray[5]);
        initialValues.put(KEY_STREET, myArray[6]);
        initialValues.put(KEY_HOMENUMBER, myArray[7]);
        initialValues.put(KEY_POSTALCODE, myArray[8]);
        initialValues.put(KEY_CITY, myArray[9]);
        initialValues.put(KEY_COUNTRY, myArray[10]);
        initialValues.put(KEY_SEX, myArray[11]);
        initialValues.put(KEY_HEIGHT, myArray[12]);
        initialValues.put(KEY_WEIGHT, myArray[13]);
        initialValues.put(KEY_BORNDATE, myArray[14]);
        // insert returns the new row's _id, or -1 if the insert failed.
        return mDb.insert(DATABASE_TABLE_PATIENT, null, initialValues);
    }

    public boolean updatePatient(long rowId, String[] myArray)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, myArray[0]);
        args.put(KEY_SURNAME, myArray[1]);
        args.put(KEY_PATIENTID, myArray[2]);
        args.put(KEY_AGE, myArray[3]);
        args.put(KEY_INSURANCE, myArray[4]);
        args.put(KEY_PHONE, myArray[5]);
        args.put(KEY_STREET, myArray[6]);
        args.put(KEY_HOMENUMBER, myArray[7]);
        args.put(KEY_POSTALCODE, myArray[8]);
        args.put(KEY_CITY, myArray[9]);
        args.put(KEY_COUNTRY, myArray[10]);
        args.put(KEY_SEX, myArray[11]);
        args.put(KEY_HEIGHT, myArray[12]);
        args.put(KEY_WEIGHT, myArray[13]);
        args.put(KEY_BORNDATE, myArray[14]);
        // Takes the same 15-value array layout as addPatient and overwrites every column; it
        // returns true only if a row with that _id was matched.
        return mDb.update(DATABASE_TABLE_PATIENT, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deletePatient(long rowId) {
        // The patient row is removed first; its examination rows are then looked up by the
        // patient's _id so their data files can be found before those rows are deleted.
        mDb.delete(DATABASE_TABLE_PATIENT, KEY_ROWID + "=" + rowId, null);
        //Delete examination data from flash
        Cursor mCursorex =
                mDb.query(DATABASE_TABLE_EXAMINATION, new String[] {KEY_ROWID},
                        KEY_PATIENT_ID_EX + "=" + rowId, null,
                        null, null, null);
        logg(mCursorex, "deletePatient");
        if (mCursorex.moveToFirst()) {
        	do {
        		// Each examination file is named patientRowId_examinationRowId.dat, e.g. patient 4
        		// with examination 17 gives 4_17.dat, the same name deleteExamination builds.
        		mCtx.deleteFile(rowId + "_" + mCursorex.getString(0) + ".dat");
        	} while (mCursorex.moveToNext());
        }
        mCursorex.close();
        // The result reports only whether examination rows were deleted, so a patient with no
        // examinations yields false even though its own row was removed.
        return mDb.delete(DATABASE_TABLE_EXAMINATION, KEY_PATIENT_ID_EX + "=" + rowId, null) > 0;
    }
    

    public Cursor fetchAllPatient() {
    	
    	// Unlike the other queries, this one opens the database itself if open has not been
    	// called.
    	if (mDb == null)
    		this.open();
    	
    	// The sort column comes from the activity's static sortbyoption (0 surname, 1 name, 2
    	// patient id). The direction comes from sortasc: 0 means ascending and any other value
    	// descending, so options 1 and 1 give "name DESC".
    	String order = "";
    	if (MTracePCActivity.sortbyoption == 0) { //surname
    		order = DatabaseAdapter.KEY_SURNAME;
    	} else if (MTracePCActivity.sortbyoption == 1) { //name
    		order = DatabaseAdapter.KEY_NAME;
    	} else if (MTracePCActivity.sortbyoption == 2) { //P_ID
    		order = DatabaseAdapter.KEY_PATIENTID;
    	}
    	if (MTracePCActivity.sortasc == 0)
    		order = order + " ASC";
    	else
    		order = order + " DESC";

    	// Returns all patient rows with every column; the cursor is not positioned, so the caller
    	// must move it before reading.
    	Cursor mCursor = mDb.query(DATABASE_TABLE_PATIENT, new String[]{
                KEY_ROWID, KEY_NAME, KEY_SURNAME, KEY_PATIENTID, KEY_AGE, KEY_INSURANCE, KEY_PHONE, KEY_STREET,
                KEY_HOMENUMBER, KEY_POSTALCODE, KEY_CITY, KEY_COUNTRY, KEY_SEX, KEY_HEIGHT,
                KEY_WEIGHT, KEY_BORNDATE}, null,
                null, null, null, order);
        logg(mCursor, "fetchAllPatient");
        return mCursor;
    }

    public Cursor fetchPatient(long rowId) throws SQLException {
    	// distinct is set, but _id is unique, so at most one row comes back.
    	Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_PATIENT, new String[]{
                        KEY_ROWID, KEY_NAME, KEY_SURNAME, KEY_PATIENTID, KEY_AGE, KEY_INSURANCE, KEY_PHONE, KEY_STREET,
                        KEY_HOMENUMBER, KEY_POSTALCODE, KEY_CITY, KEY_COUNTRY, KEY_SEX, KEY_HEIGHT,
                        KEY_WEIGHT, KEY_BORNDATE}, 
                        KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
        	// Moving to the first row lets callers read columns straight away; if no row matches,
        	// moveToFirst returns false and there is nothing to read.
        	mCursor.moveToFirst();
        }
        logg(mCursor, "fetchPatient");
        return mCursor;
    }
    
    /**
     * Reads columns by position, following fetchPatient's projection order: _id first, then name,
     * surname, patient id, age and so on. It relies on fetchPatient having positioned the cursor,
     * so a row with rowId must exist.
     */
    public Patient fetchPatientPojo(long rowId) {
    	Cursor mCursor = this.fetchPatient(rowId);
    	Patient p = new Patient();
        p.setRowID(mCursor.getString(0));
        p.setName(mCursor.getString(1));
        p.setSurname(mCursor.getString(2));
        p.setPatientId(mCursor.getString(3));
        p.setAge(mCursor.getString(4));
        p.setInsurance(mCursor.getString(5));
        p.setPhone(mCursor.getString(6));
        p.setStreet(mCursor.getString(7));
        p.setHomenumber(mCursor.getString(8));
        p.setPostalCode(mCursor.getString(9));
        p.setCity(mCursor.getString(10));
        p.setCountry(mCursor.getString(11));
        p.setSex(mCursor.getString(12));
        p.setHeight(mCursor.getString(13));
        p.setWeight(mCursor.getString(14));
        p.setBorndate(mCursor.getString(15));
        return p;
    }

    public Cursor fetchFilteredPatient(CharSequence constraint) {
        // the search field passes its Editable, which never equals ""
        if (constraint == null || constraint.length() == 0) {
            return fetchAllPatient();
        }
        // Wraps the text in % wildcards and binds it three times, so a match anywhere in surname,
        // name or patient id qualifies; e.g. "mi" finds both "Smith" and "Kamil".
        String astring = "%"+constraint+"%";
        String[] params = new String[] {astring, astring, astring};
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_PATIENT, new String[] {
                        KEY_ROWID, KEY_NAME, KEY_SURNAME, KEY_PATIENTID, KEY_AGE, KEY_INSURANCE, KEY_PHONE, KEY_STREET,
                        KEY_HOMENUMBER, KEY_POSTALCODE, KEY_CITY, KEY_COUNTRY, KEY_SEX, KEY_HEIGHT,
                        KEY_WEIGHT, KEY_BORNDATE},
                KEY_SURNAME + " LIKE ? OR " + KEY_NAME + " LIKE ? OR " + KEY_PATIENTID + " LIKE ?", params, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        logg(mCursor, "fetchFilteredPatient");
        return mCursor;
    }
    
    
 // ******* EXAMINATIONS ******** 
    public long addExamination(String[] myArray)
    {
        // myArray order is patient row id, date, time, length, filters; the patient row id links
        // the examination to its patients row.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PATIENT_ID_EX, myArray[0]);
        initialValues.put(KEY_DATE_EX, myArray[1]);
        initialValues.put(KEY_TIME_EX, myArray[2]);
        initialValues.put(KEY_LENGHT_EX, myArray[3]);
        initialValues.put(KEY_FILTERS_EX, myArray[4]);

        // Returns the new examination _id, which also forms the second half of its data file name.
        return mDb.insert(DATABASE_TABLE_EXAMINATION, null, initialValues);
    }

    public boolean deleteExamination(long rowId)
    {
    	//Delete examination data from flash
    	Cursor mCursor =
                mDb.query(DATABASE_TABLE_EXAMINATION, new String[] {KEY_ROWID, KEY_PATIENT_ID_EX, KEY_DATE_EX, KEY_TIME_EX, KEY_LENGHT_EX, KEY_FILTERS_EX},
                		KEY_ROWID + "=" + rowId, null,
                        null, null, null);
    	
    	// The row is read before it is deleted because its patientid is needed to build the file
    	// name.
    	mCursor.moveToFirst();
    	logg(mCursor, "deleteExamination");
    	String filename;
    	// The name is patientid_rowId.dat, e.g. patient 4 and examination 17 give 4_17.dat.
    	filename = mCursor.getString(1)+"_"+rowId+".dat";
		mCtx.deleteFile(filename);
		
		mCursor.close();
		
        // The file is deleted before this call; the result is true only if the examination row
        // existed and was removed.
        return mDb.delete(DATABASE_TABLE_EXAMINATION, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllExamination(String constr)
    {
        // constr is appended directly into the selection as the patientid value, e.g. "4" gives
        // patientid=4; the cursor is returned unpositioned.
        Cursor mCursor = mDb.query(DATABASE_TABLE_EXAMINATION, new String[] {
                KEY_ROWID, KEY_PATIENT_ID_EX, KEY_DATE_EX, KEY_TIME_EX, KEY_LENGHT_EX, KEY_FILTERS_EX}, KEY_PATIENT_ID_EX + "=" + constr, null,
                null, null, null);
        logg(mCursor, "fetchAllExamination");
        return mCursor;
    }


    public Cursor fetchExamination(long rowId) throws SQLException
    {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_EXAMINATION, new String[] {
                		KEY_ROWID, KEY_PATIENT_ID_EX, KEY_DATE_EX, KEY_TIME_EX, KEY_LENGHT_EX, KEY_FILTERS_EX},
                		KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        logg(mCursor, "fetchExamination");
        return mCursor;
    }
    
    /**
     * Reads columns in fetchExamination's projection order, taking _id and patientid as longs; it
     * relies on the cursor already sitting on the first row, so the examination must exist.
     */
    public Examination fetchExaminationPojo(long rowId) {
    	Cursor mCursor = this.fetchExamination(rowId);
    	Examination e = new Examination();
        e.setRowID(mCursor.getLong(0));
        e.setPatientId(mCursor.getLong(1));
        e.setDate(mCursor.getString(2));
        e.setTime(mCursor.getString(3));
        e.setLength(mCursor.getString(4));
        e.setFilters(mCursor.getString(5));
        return e;
    }

    /**
     * Prints the method name and the cursor's toString, but only when cursorDebugEnabled is true.
     */
    private void logg(Cursor c, String method) {
        if (cursorDebugEnabled) {
            System.out.println("--debug DatabaseAdapter SqlLite: " + method + ": " + c);
        }
    }

}

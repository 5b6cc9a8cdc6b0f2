/*
 * Exercises adding, listing, sorting, searching, editing and deleting patients on the main screen,
 * checking both what the list shows and what the database holds. Each test starts the app as a
 * fresh process and drives its screens under Robolectric. Screens started by main are taken from
 * getNextStartedActivity and built by hand; back() returns their results to main, and refresh()
 * takes main through a stop and restart before the list is read with shown(). add() writes
 * patients straight to the database to set up a case.
 */
package eu.fenterex.mtracepc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The patient jobs of the main screen, driven through the app's screens and read back from MTraceData. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

    /**
     * Kept so refresh() can move main through its lifecycle.
     */
    private ActivityController<MTracePCActivity> mc;
    private MTracePCActivity main;

    @Before
    public void start() throws Exception {
        mc = launch();
        main = mc.get();
    }

    /** The app started in a new process: no open database, configuration not read yet, permissions granted. */
    static ActivityController<MTracePCActivity> launch() throws Exception {
        // Shared with LauncherTest; the permissions are granted before setup, so main is created
        // with them in place.
        RecordingTest.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return Robolectric.buildActivity(MTracePCActivity.class).setup();
    }

    /** The user comes back to the list. */
    private void refresh() {
        // As when the user leaves and comes back; the looper then runs what these steps posted
        // before the list is read.
        mc.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
    }

    private DatabaseAdapter db() {
        // The database as the app reaches it, through GlobalState for main's context.
        return GlobalState.INSTANCE.getDB(main);
    }

    private long add(String name, String surname, String id) {
        // Fifteen values: name, surname and patient id, the rest empty; returns the new row's id,
        // which the tests use to find the patient.
        return db().addPatient(new String[] {name, surname, id, "", "", "", "", "", "", "", "", "", "", "", ""});
    }

    /** The surnames the list shows, top to bottom; empty when the list is hidden. */
    static List<String> shown(Activity a) {
        List<String> out = new ArrayList<>();
        ListView lv = a.findViewById(R.id.patientlistview);
        // Visibility is tested in the loop condition, so a hidden list yields an empty result
        // without touching the adapter; each row is built fresh from the adapter.
        for (int i = 0; lv.getVisibility() == View.VISIBLE && i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.surname)).getText().toString());
        }
        return out;
    }

    static int count(DatabaseAdapter db) {
        return db.fetchAllPatient().getCount();
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        // Depth first, a parent before its children, so indices such as extra.get(5) follow the
        // layout order.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    private AddNewPatientActivity addScreen() {
        main.findViewById(R.id.plusbtn).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // The plus button must open the add screen.
        assertEquals(AddNewPatientActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(AddNewPatientActivity.class, i).setup().get();
    }

    private void back(Activity from) {
        // Robolectric delivers no results: main gets the finished screen's code and intent,
        // matched by a new intent naming that screen's class.
        shadowOf(main).receiveResult(new Intent(main, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void addPatient() {
        // With no patients the empty-list view is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptylist).getVisibility());

        // no name, surname or patient id: the app's own message, nothing stored
        AddNewPatientActivity add = addScreen();
        ((EditText) add.findViewById(R.id.age_edit)).setText("01.02.1990");
        add.findViewById(R.id.okbtn).performClick();
        // The add screen stays open behind the mustfill alert.
        assertEquals(add.getString(R.string.mustfill), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(add.isFinishing());
        assertEquals(0, count(db()));

        // a wrong birth date is refused too
        ((EditText) add.findViewById(R.id.surname_edit)).setText("Kowalski");
        ((EditText) add.findViewById(R.id.age_edit)).setText("32.01.1990");
        // Day 32 is refused even with a surname typed.
        add.findViewById(R.id.okbtn).performClick();
        assertEquals(add.getString(R.string.wrongdate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, count(db()));

        // filled in, with a further field behind "more data": stored, then the patient's screen opens
        ((EditText) add.findViewById(R.id.name_edit)).setText("Jan");
        ((EditText) add.findViewById(R.id.id_edit)).setText("P-1");
        ((EditText) add.findViewById(R.id.age_edit)).setText("01.02.1990");
        // More data shows the last child of vert_lay, which holds the further fields.
        add.findViewById(R.id.moredatabtn).performClick();
        ViewGroup lay = add.findViewById(R.id.vert_lay);
        ViewGroup more = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
        assertEquals(View.VISIBLE, more.getVisibility());
        List<EditText> extra = views(more, EditText.class, new ArrayList<>());
        // Further fields 1 and 5 are stored in columns 6 and 10, as the check below reads them.
        extra.get(1).setText("555-123");
        extra.get(5).setText("Gdansk");
        add.findViewById(R.id.okbtn).performClick();
        assertTrue(add.isFinishing());
        // Once main gets the add screen's result it starts the new patient's screen, whose id
        // extra names the stored row.
        back(add);
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(PatientTabActivity.class.getName(), tab.getComponent().getClassName());
        Cursor c = db().fetchPatient(tab.getLongExtra("id", -1));
        // Columns 1, 2, 3, 6, 10 and 15 hold name, surname, patient id, the two further fields and
        // the birth date.
        assertEquals("Jan|Kowalski|P-1|555-123|Gdansk|01.02.1990", c.getString(1) + "|" + c.getString(2) + "|"
                + c.getString(3) + "|" + c.getString(6) + "|" + c.getString(10) + "|" + c.getString(15));
        // Column 4 holds a number the app derives; only a lower bound is checked, so the test
        // keeps passing as the current date moves on.
        assertTrue(Integer.parseInt(c.getString(4)) >= 34);

        // Cancel returns to the list without a patient screen
        refresh();
        add = addScreen();
        ((EditText) add.findViewById(R.id.surname_edit)).setText("Nowak");
        // Cancel is pressed with a surname typed, which must not be stored.
        add.findViewById(R.id.cancelbtn).performClick();
        back(add);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(List.of("Kowalski"), shown(main));
        assertEquals(1, count(db()));
    }

    @Test
    public void listSortAndSearch() throws Exception {
        // Added in no particular order; after refresh the default list is by surname ascending.
        add("Anna", "Zielinska", "300");
        add("Piotr", "Adamski", "100");
        add("Zofia", "Nowak", "200");
        refresh();
        assertEquals(View.GONE, main.findViewById(R.id.emptylist).getVisibility());
        assertEquals(List.of("Adamski", "Nowak", "Zielinska"), shown(main));

        // sorted by patient id, descending
        MTracePCActivity.sortbyoption = 2;
        MTracePCActivity.sortasc = 1;
        refresh();
        assertEquals(List.of("Zielinska", "Nowak", "Adamski"), shown(main));

        // the search field filters on surname, name or patient id
        EditText find = main.findViewById(R.id.findedit);
        // "ska" matches one surname by its ending, "zof" a first name regardless of case, and "10"
        // the patient id 100.
        String[][] cases = {{"ska", "Zielinska"}, {"zof", "Nowak"}, {"10", "Adamski"}};
        for (String[] s : cases) {
            find.setText(s[0]);
            assertEquals(s[0], List.of(s[1]), waitForList(List.of(s[1])));
        }
        // Clearing the text shows all three again in the id-descending order.
        find.setText("");
        assertEquals(List.of("Zielinska", "Nowak", "Adamski"), waitForList(List.of("Zielinska", "Nowak", "Adamski")));
    }

    /** The filter runs on its own thread and hands the result to the main looper. */
    private List<String> waitForList(List<String> expected) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; the list is returned even on timeout, so the
        // assertion shows what was displayed.
        for (int i = 0; i < 250 && !shown(main).equals(expected); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return shown(main);
    }

    @Test
    public void openAndEdit() {
        add("Jan", "Kowalski", "P-1");
        long id = add("Ewa", "Nowak", "P-2");
        refresh();
        ListView lv = main.findViewById(R.id.patientlistview);
        // Position 1 of the surname-sorted list is the second patient added; the item id comes
        // from the adapter, no row view needed.
        lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
        Intent i = shadowOf(main).getNextStartedActivity();
        // The patient screen is started with that patient's row id.
        assertEquals(id, i.getLongExtra("id", -1));

        // the patient's screen: its tabs (Robolectric's TabHost keeps each tab's intent) carry the patient's id
        TabHost host = Robolectric.buildActivity(PatientTabActivity.class, i).setup().get().getTabHost();
        Intent exams = shadowOf(shadowOf(host).getSpecByTag("examinations")).getContentAsIntent();
        // Class name and id joined into one string, so a single assertion checks both.
        assertEquals(ExaminationsListActivity.class.getName() + id, exams.getComponent().getClassName() + exams.getLongExtra("id", -1));
        TabHost.TabSpec data = shadowOf(host).getSpecByTag("data");
        assertEquals(main.getString(R.string.datatab), shadowOf(data).getIndicatorLabel());
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, shadowOf(data).getContentAsIntent()).setup().get();

        // fields: surname, name, patient id, then the further data; age is not shown
        List<EditText> f = views(edit.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        assertEquals("Nowak|Ewa|P-2", f.get(0).getText() + "|" + f.get(1).getText() + "|" + f.get(2).getText());
        Button save = views(edit.getWindow().getDecorView(), Button.class, new ArrayList<>()).get(0);
        // Field 13 holds the birth date; a year-first date is refused with wrongdate.
        f.get(13).setText("1990-01-01");
        save.performClick();
        assertEquals(edit.getString(R.string.wrongdate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        f.get(0).setText("Nowakowska");
        // Field 3 is stored in column 5.
        f.get(3).setText("INS-9");
        f.get(13).setText("02.03.1980");
        save.performClick();
        Cursor c = db().fetchPatient(id);
        // The first name is untouched while surname, column 5 and birth date take the new values.
        assertEquals("Ewa|Nowakowska|P-2|INS-9|02.03.1980",
                c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(5) + "|" + c.getString(15));
        refresh();
        // After refresh the renamed patient still sorts second.
        assertEquals(List.of("Kowalski", "Nowakowska"), shown(main));
    }

    @Test
    public void deleteOneAndSeveral() throws Exception {
        // with no patients, the delete item shows the app's alert
        shadowOf(main).clickMenuItem(4);
        assertEquals(main.getString(R.string.nopatients), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        long a = add("Jan", "Adamski", "1");
        add("Ewa", "Bak", "2");
        add("Ola", "Cichy", "3");
        add("Max", "Dudek", "4");
        // An examination for patient a and a file named patientId_examId.dat in the app's files,
        // both of which deleting the patient must remove.
        long ex = db().addExamination(new String[] {"" + a, "01.01.2024", "10:00:00", "10s", "000"});
        File dat = new File(main.getFilesDir(), a + "_" + ex + ".dat");
        assertTrue(dat.createNewFile());
        refresh();

        // one from the row's context menu, with its examinations and .dat files
        ListView lv = main.findViewById(R.id.patientlistview);
        View row = lv.getAdapter().getView(0, null, lv);
        // RoboMenuItem 1 is subclassed to carry the row's AdapterContextMenuInfo, position 0 and
        // patient id a, as a long press would.
        main.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, a);
            }
        });
        assertEquals(List.of("Bak", "Cichy", "Dudek"), shown(main));
        assertEquals(0, db().fetchAllExamination("" + a).getCount());
        assertFalse(dat.exists());

        // several through the options menu
        shadowOf(main).clickMenuItem(4);
        // With patients present, the same item opens the multi-delete screen.
        Intent i = shadowOf(main).getNextStartedActivity();
        DeletePatientActivity del = Robolectric.buildActivity(DeletePatientActivity.class, i).setup().get();
        ListView dl = del.findViewById(R.id.deletepatient_list);
        assertEquals(3, dl.getAdapter().getCount());
        Button delete = del.findViewById(R.id.deletepatient_button_delete);
        // Delete stays disabled until a row is checked.
        assertFalse(delete.isEnabled());
        // Checking positions 0 and 2 of the three left leaves only the middle one.
        dl.performItemClick(null, 0, 0);
        dl.performItemClick(null, 2, 2);
        assertTrue(delete.isEnabled());
        delete.performClick();
        assertTrue(del.isFinishing());
        back(del);
        assertEquals(List.of("Cichy"), shown(main));
        assertEquals(1, count(db()));

        // check all, then uncheck all, disables Delete again; Cancel deletes nothing
        del = Robolectric.buildActivity(DeletePatientActivity.class, i).setup().get();
        Button all = del.findViewById(R.id.deletepatient_button_checkall);
        all.performClick();
        assertTrue(((Button) del.findViewById(R.id.deletepatient_button_delete)).isEnabled());
        all.performClick();
        assertFalse(((Button) del.findViewById(R.id.deletepatient_button_delete)).isEnabled());
        del.findViewById(R.id.deletepatient_button_cancel).performClick();
        assertEquals(1, count(db()));
    }
}

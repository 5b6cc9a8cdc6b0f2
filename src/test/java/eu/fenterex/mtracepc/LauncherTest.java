/*
 * Checks the main screen right after a fresh launch with no stored patients: the search field
 * exists, the add button shows with an image, the patient list is empty and the empty-list view is
 * visible.
 */
package eu.fenterex.mtracepc;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsSearchAddButtonAndEmptyPatientList() throws Exception {
        // PatientsTest.launch starts the activity as in a new process, permissions granted.
        MTracePCActivity activity = PatientsTest.launch().get();

        EditText find = activity.findViewById(R.id.findedit);
        ImageButton add = activity.findViewById(R.id.plusbtn);
        ListView list = activity.findViewById(R.id.patientlistview);
        assertNotNull(find);
        assertTrue(add.isShown());
        assertNotNull(add.getDrawable());
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylist).getVisibility());
    }
}

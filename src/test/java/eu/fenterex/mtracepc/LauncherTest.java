package eu.fenterex.mtracepc;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void freshDatabase() throws Exception {
        // GlobalState keeps one database per process; each test's app has a new one
        Field database = GlobalState.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(GlobalState.INSTANCE, null);
    }

    @Test
    public void launcherShowsSearchAddButtonAndEmptyPatientList() {
        MTracePCActivity activity = Robolectric.buildActivity(MTracePCActivity.class).setup().get();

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

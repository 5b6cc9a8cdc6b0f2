package eu.fenterex.mtracepc.tools;

import android.database.Cursor;

public class FilenameProvider {
    /**
     * Both cursors must already point at a row. The three patient columns are joined with no
     * separator. In the examination columns, '.' and ':' become '-'.
     */
    public static String createFilenameFrom(Cursor patientCursor, Cursor examinationCursor) {
        return patientCursor.getString(1) + patientCursor.getString(2) + patientCursor.getString(3) + "_"
                + examinationCursor.getString(2).replace('.', '-') + "_"
                + examinationCursor.getString(3).replace(':', '-');
    }
}

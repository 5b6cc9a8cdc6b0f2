/*
 * Builds storage subpaths for export, import and files under a common folder.
 * Environment.DIRECTORY_DOWNLOADS is a directory name rather than a full path, so each result is
 * relative. Callers must resolve it against a storage root.
 */
package eu.fenterex.mtracepc.tools;

import android.os.Environment;

public class FilePaths {

    private static final String MTRACE_PC = "/MTracePC";
    private static final String MTRACE_PC_EXPORT = MTRACE_PC + "/export";
    private static final String MTRACE_PC_IMPORT = MTRACE_PC + "/import";
    private static final String MTRACE_PC_FILES = MTRACE_PC + "/files";

    public static String getExportDir() {
        return Environment.DIRECTORY_DOWNLOADS + MTRACE_PC_EXPORT;
    }

    public static String getImportDir() {
        return Environment.DIRECTORY_DOWNLOADS + MTRACE_PC_IMPORT;
    }

    public static String getFilesDir() {
        return Environment.DIRECTORY_DOWNLOADS + MTRACE_PC_FILES;
    }
}

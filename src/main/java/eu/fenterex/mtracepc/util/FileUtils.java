/*
 * Creates new entries in the shared Downloads collection through MediaStore and finds existing
 * ones by display name. Each getUriOutputStreamPair variant inserts an entry named
 * filename.extension under the relative path from FilePaths, then opens a stream to it, so the
 * entry exists before anything is written. The caller receives both the URI and the stream and
 * must close the stream. queryForExistingFile looks up the content URI of an entry already stored
 * there.
 */
package eu.fenterex.mtracepc.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import eu.fenterex.mtracepc.tools.FilePaths;
import eu.fenterex.mtracepc.tools.FilenameProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Optional;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    public static Pair<Uri, OutputStream> getUriOutputStreamPair(ContentResolver contentResolver, Cursor metadataCursor, Cursor recordingCursor, String extension) {

        // The name is built from both cursors, so they must already be positioned on the rows that
        // describe the recording.
        String filename = FilenameProvider.createFilenameFrom(metadataCursor, recordingCursor);

        // The URI from the insert() method, which points to the downloaded file
        Uri result_uri = getUriToFileUsingMediaStore(contentResolver, filename, extension);

        // Write contents
        OutputStream os = null;
        try {
            // On FileNotFoundException the failure is only logged and the pair is still returned
            // with a null stream, so callers must check the second element before writing.
            os = contentResolver.openOutputStream(result_uri);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Can't open file using Media Store, please revisit permissions. ", e);
        }

        return Pair.create(result_uri, os);
    }

    /**
     * Follows the same insert-then-open sequence as the cursor-based variant, but uses a
     * caller-supplied name and also logs the resulting URI.
     */
    public static Pair<Uri, OutputStream> getUriOutputStreamPair(ContentResolver contentResolver, String filename, String extension) {
        Uri result_uri = getUriToFileUsingMediaStore(contentResolver, filename, extension);

        // Write contents
        OutputStream os = null;
        try {
            os = contentResolver.openOutputStream(result_uri);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Can't open file using Media Store, please revisit permissions. ", e);
        }

        Log.i(TAG, "Result URI: " + result_uri);
        return Pair.create(result_uri, os);
    }

    private static File getTargetFile(Cursor metadataCursor, Cursor recordingCursor, String extension) {
        return getTargetFile(FilenameProvider.createFilenameFrom(metadataCursor, recordingCursor), extension);
    }

    /**
     * Builds a path directly under external storage after creating the FilePaths directories. A
     * false result from mkdirs, whether the directories exist or cannot be made, is ignored.
     */
    private static File getTargetFile(String filename, String extension) {
        File extStor = Environment.getExternalStorageDirectory(); // i.e. /storage/emulated/0/
        File filesDir = new File(extStor, FilePaths.getFilesDir());
        filesDir.mkdirs();

        return new File(filesDir, filename + "." + extension);
    }

    private static Uri getUriToFileUsingMediaStore(ContentResolver contentResolver, String filename, String extension) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + "." + extension);
        // The MIME type is derived from the extension; for example, "csv" becomes
        // "application/csv".
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/" + extension);
        values.put(MediaStore.Downloads.RELATIVE_PATH, FilePaths.getFilesDir());

        // Each call inserts a new row, so two calls with the same name produce two inserts rather
        // than reusing one entry.
        return contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The filename is matched exactly against DISPLAY_NAME, so it must include the extension that
     * getUriToFileUsingMediaStore appended.
     */
    public static Optional<Uri> queryForExistingFile(ContentResolver contentResolver, String filename) {
        // Display files in alphabetical order based on their display name.
        String sortOrder = MediaStore.MediaColumns.DISPLAY_NAME + " ASC";

        // Try-with-resources closes the cursor on every exit, including the early return from
        // inside the loop.
        try (Cursor cursor = contentResolver.query(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME}, // the list of columns to return for each row
                MediaStore.MediaColumns.DISPLAY_NAME + " = ? ", // filter declaring which rows to return
                new String[]{filename}, // filter by this value for DISPLAY_NAME
                sortOrder)) {

            int idColumnIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int nameColumnIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);

            // The method returns inside the first iteration, so only the alphabetically first
            // matching row is used; no matching rows yields an empty Optional.
            while (cursor.moveToNext()) {
                // Get values of columns for a given file.
                long id = cursor.getLong(idColumnIdx);
                String name = cursor.getString(nameColumnIdx);

                // Build the content URI of the first matching file.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                return Optional.of(contentUri);
            }
        }
        return Optional.empty();
    }
}

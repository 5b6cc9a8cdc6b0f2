package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Android's MediaStore provider (authority "media"), its Downloads collection only, on the
 * Robolectric host, which keeps no bytes written there. Each inserted entry is the file
 * root/RELATIVE_PATH/DISPLAY_NAME, so what the app writes through util/FileUtils can be read back (through
 * the ContentResolver or as that file). Queries match the DISPLAY_NAME = ? selection that FileUtils uses.
 */
public class MediaStoreDownloads extends ContentProvider {

    private static File root;
    private static final List<ContentValues> rows = new ArrayList<>(); // row id = index + 1

    /** Registers the provider; the entries' files go under root. */
    public static void install(File root) {
        MediaStoreDownloads.root = root;
        rows.clear();
        Robolectric.setupContentProvider(MediaStoreDownloads.class, MediaStore.AUTHORITY);
    }

    /** The file holding the entry a content Uri names. */
    public static File file(Uri uri) {
        ContentValues v = rows.get((int) ContentUris.parseId(uri) - 1);
        return new File(new File(root, v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        Uri item = ContentUris.withAppendedId(uri, rows.size());
        file(item).getParentFile().mkdirs();
        return item;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int id = 1; id <= rows.size(); id++) {
            ContentValues v = rows.get(id - 1);
            if (selectionArgs != null && !selectionArgs[0].equals(v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.MediaColumns._ID.equals(projection[i]) ? (Object) id : v.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}

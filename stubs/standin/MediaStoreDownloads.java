/*
 * Keeps inserted Downloads entries as rows, with id being the list position plus one, each backed
 * by a host file that the entry Uri's streams open.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for Android's MediaStore provider (authority "media"), its Downloads collection only, on the
 * Robolectric host, which keeps no bytes written there. Each inserted entry is the file
 * root/RELATIVE_PATH/DISPLAY_NAME, so what the app writes through util/FileUtils can be read back (through
 * the ContentResolver, whose streams for the entry's Uri Robolectric's ShadowContentResolver opens on that
 * file, or as the file). Queries match the DISPLAY_NAME = ? selection that FileUtils uses.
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

    /** The entry's file is opened for the ContentResolver's openOutputStream and openInputStream of its Uri. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        Uri item = ContentUris.withAppendedId(uri, rows.size());
        File file = file(item);
        file.getParentFile().mkdirs();
        ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(item, () -> open(() -> new FileOutputStream(file)));
        resolver.registerInputStreamSupplier(item, () -> open(() -> new FileInputStream(file)));
        return item;
    }

    private static <T> T open(Callable<T> stream) {
        try {
            return stream.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int id = 1; id <= rows.size(); id++) {
            ContentValues v = rows.get(id - 1);
            // Only selectionArgs[0] is matched against DISPLAY_NAME, and selection and sortOrder
            // are ignored, unlike MediaStore, which applies them.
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
        // Always 0 with no change, unlike MediaStore, which updates matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Likewise deletes nothing, where MediaStore removes matching rows.
        return 0;
    }
}

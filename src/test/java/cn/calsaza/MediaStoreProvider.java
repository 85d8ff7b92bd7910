/*
 * Registers a Robolectric content provider under the authority "media" that keeps image and video
 * rows in an in-memory list. install registers it and sets the root folder where insert places
 * files. The table is the second segment of the URI path, and each row records its table, an _id
 * and a _data file path. query returns one row for an id URI, or filters by table and by the
 * mime_type values in selectionArgs. openFile opens the file named by a row's _data. delete and
 * update change nothing and return 0.
 */
package cn.calsaza;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;

/**
 * The device's media store, which the host lacks: rows of images and videos kept in memory,
 * each with its file under a folder of the test's.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Rows are kept in insertion order. _id is derived from the list size and rows are never
     * removed, so ids start at 1 and are unique across all tables.
     */
    private final List<ContentValues> mRows = new ArrayList<>();
    private File mRoot;

    public static MediaStoreProvider install(File root) {
        // Robolectric runs onCreate during setup. The root is assigned after that, and insert
        // depends on it being set.
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.mRoot = root;
        return provider;
    }

    public List<ContentValues> rows() {
        return mRows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * A row must match both the id and the URI's table. If none matches, the method returns null.
     */
    private ContentValues row(Uri uri) {
        long id = ContentUris.parseId(uri);
        for (ContentValues row : mRows) {
            if (row.getAsLong("_id") == id && table(uri).equals(row.getAsString("table"))) {
                return row;
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The caller's values are copied before the extra keys are added. For example, the third
        // insert gets _id 3 whatever its table.
        ContentValues row = new ContentValues(values);
        row.put("_id", (long) mRows.size() + 1);
        row.put("table", table(uri));
        // Without _data, the path becomes root/DCIM/<display name>. The parent folders are created
        // so the caller can write the file there straight away.
        if (!row.containsKey("_data")) {
            row.put("_data", new File(mRoot, "DCIM/" + row.getAsString("_display_name")).getPath());
        }
        new File(row.getAsString("_data")).getParentFile().mkdirs();
        mRows.add(row);
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>();
        // An id URI is detected by an all-digit last segment. The selection string is never read;
        // a row passes if its mime_type equals any of the selectionArgs, or always passes when
        // selectionArgs is null.
        if (uri.getLastPathSegment().matches("\\d+")) {
            rows.add(row(uri));
        } else {
            for (ContentValues row : mRows) {
                if (table(uri).equals(row.getAsString("table"))
                        && (selectionArgs == null || Arrays.asList(selectionArgs).contains(row.getAsString("mime_type")))) {
                    rows.add(row);
                }
            }
        }
        if (sortOrder != null) {
            // sortOrder is used as the name of one long-valued column and sorts in ascending order
            // only.
            rows.sort(Comparator.comparingLong(row -> row.getAsLong(sortOrder)));
        }
        // Columns come from the projection, or else from the union of all row keys in first-seen
        // order. Keys a row lacks give null cells.
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(Arrays.asList(projection));
        } else {
            rows.forEach(row -> columns.addAll(row.keySet()));
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            cursor.addRow(columns.stream().map(row::get).toArray());
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r" or "rw", is turned into flags by parseMode.
        return ParcelFileDescriptor.open(new File(row(uri).getAsString("_data")), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

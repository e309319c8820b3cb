/*
 * Stand-in for Android's media store provider (authority "media"), which Robolectric, the host
 * here, lacks. It lists the video files found on external storage, as rows of _id and _data; a
 * selection "_data = ?" picks one path, and a uri ending in a row id picks that row. A write or
 * delete request is answered, as Android does, with a PendingIntent for its prompt. The start and
 * the tests register it, as the host's part:
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubhost;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    static final String[] VIDEO_EXT = {"mp4", "m4v", "mov", "3gp", "mkv", "avi", "webm", "ts"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<File> files = new ArrayList<>();
        find(Environment.getExternalStorageDirectory(), files);
        String[] cols = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor c = new MatrixCursor(cols);
        String id = uri.getLastPathSegment();
        for (int i = 0; i < files.size(); i++) {
            String path = files.get(i).getAbsolutePath();
            if (selection != null && args != null && args.length > 0 && !args[0].equals(path))
                continue;
            if (id != null && id.matches("\\d+") && Integer.parseInt(id) != i + 1)
                continue;
            Object[] row = new Object[cols.length];
            for (int k = 0; k < cols.length; k++) {
                if (MediaStore.MediaColumns._ID.equals(cols[k]))
                    row[k] = i + 1;
                else if (MediaStore.MediaColumns.DATA.equals(cols[k]))
                    row[k] = path;
                else if (MediaStore.MediaColumns.DISPLAY_NAME.equals(cols[k]))
                    row[k] = files.get(i).getName();
                else if (MediaStore.MediaColumns.SIZE.equals(cols[k]))
                    row[k] = files.get(i).length();
            }
            c.addRow(row);
        }
        return c;
    }

    static void find(File dir, List<File> out) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null)
            return;
        for (File f : list) {
            if (f.isDirectory()) {
                find(f, out);
                continue;
            }
            String name = f.getName().toLowerCase();
            for (String ext : VIDEO_EXT)
                if (name.endsWith("." + ext))
                    out.add(f);
        }
    }

    /** MediaStore.createWriteRequest and createDeleteRequest: the PendingIntent of the prompt */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle b = new Bundle();
        b.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

/*
 * Lists the playing file's bookmarks from TB_BOOKMARK, found through the rec_key of the file's
 * TB_FILE_INFO row, in a simple list inside the player. refresh() fetches the database through
 * BKBillingActivity.getDB(), resolves the file key with getFileKey(), and refills the one item
 * list the adapter shows. It runs each time the panel turns visible, and after each add or delete.
 * The core and file name are read again from the parent activity on each use, so a player that
 * started after this view was built is still reached. A tap seeks, a long tap asks for
 * confirmation and deletes, and the add button stores the current time.
 */
package kr.velrovio.iclooplayer;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.tools.BKTools;

/**
 * Bookmark panel of the player: the TB_BOOKMARK rows of the playing file. A tap jumps to the
 * position, a long tap deletes the row, the add button stores the current position.
 */
public class BKBookmarkView extends FrameLayout {

    // The player formats these with the file name, single quotes doubled.
    public static String QUERY_GET_RECKEY       = "select rec_key from TB_FILE_INFO where filename='%s'";
    public static String QUERY_SELECT_BOOKMARK  = "select file_key, position, description from TB_BOOKMARK where file_key=(select rec_key from TB_FILE_INFO where filename='%s') order by position";
    /** description of the swing pose bookmarks, followed by the pose number 1..4 */
    public static String BOOKMARK_POSE_PREFIX   = "POSE_D";

    /**
     * The versions used inside this class bind the file name or key as a query argument, so quotes
     * in file names need no escaping here.
     */
    static final String QUERY_GET_RECKEY_P      = "select rec_key from TB_FILE_INFO where filename=?";
    static final String QUERY_SELECT_BOOKMARK_P = "select file_key, position, description from TB_BOOKMARK where file_key=? order by position";

    /**
     * One TB_BOOKMARK row; filekey, position and desc together identify the row when it is
     * deleted.
     */
    public static class ItemBookMark {
        public int filekey;
        public long position;
        public String desc;

        @Override
        public String toString() {
            // The ArrayAdapter shows this text as the row, so a stored description of the time
            // shows the time twice, e.g. "01:23.456  01:23.456".
            return formatTime(position) + "  " + desc;
        }
    }

    BKVideoBaseActivity mParent = null;
    Handler mHandler = null;
    BKCore mBKCore = null;
    String mFilename = null;
    View viewClient = null;
    /**
     * The same list instance is handed to the adapter, so refresh() clears and refills it rather
     * than replacing it.
     */
    ArrayList<ItemBookMark> mItems = new ArrayList<ItemBookMark>();
    ArrayAdapter<ItemBookMark> mAdapter = null;
    /**
     * Visibility seen at the previous layout pass, used to catch only the change from hidden to
     * shown.
     */
    boolean bShown = false;

    public BKBookmarkView(BKVideoBaseActivity context, Handler handler, AttributeSet attrs, BKCore core, String filename) {
        super(context, attrs);
        mParent = context;
        mHandler = handler;
        mBKCore = core;
        mFilename = filename;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        viewClient = inflater.inflate(R.layout.view_bkbookmark, this, false);
        addView(viewClient);

        ListView lv = (ListView) viewClient.findViewById(R.id.bmlistview);
        mAdapter = new ArrayAdapter<ItemBookMark>(getContext(), android.R.layout.simple_list_item_1, mItems);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no core available the tap does nothing.
                BKCore core = getCore();
                if (core != null)
                    core.seekTime(mItems.get(position).position);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is captured now, so the delete acts on it even if the list is reloaded
                // while the dialog is open.
                final ItemBookMark item = mItems.get(position);
                BKTools.AlertConfirmPopup(getContext(), getContext().getString(R.string.bkview_bookmark_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which)
                            deleteBookmark(item);
                    }
                });
                // Consuming the long tap keeps the plain tap handler from also seeking.
                return true;
            }
        });

        viewClient.findViewById(R.id.btnBookmarkAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BKCore core = getCore();
                if (core != null)
                    addBookmark(core.getCurrentTime());
            }
        });
        // the list is read again each time the panel (viewmode_root) is opened
        viewClient.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both this frame and its inflated child must be visible for the panel to count as
                // shown.
                boolean bVisible = getVisibility() == VISIBLE && viewClient.getVisibility() == VISIBLE;
                // Layout passes happen often, so reloading only on the hidden-to-shown edge avoids
                // querying the database on every pass.
                if (bVisible && !bShown)
                    refresh();
                bShown = bVisible;
            }
        });
        viewClient.findViewById(R.id.btnBookmarkClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BKBaseDrawView.showLayerAnim(BKBookmarkView.this, false);
            }
        });
    }

    /**
     * The core given at construction, or the player's current one when it was not running yet.
     */
    BKCore getCore() {
        // A core returned by the parent for index 0 replaces the stored one; otherwise the core
        // from the constructor is kept, possibly null.
        if (mParent != null && mParent.getBKCore(0) != null)
            mBKCore = mParent.getBKCore(0);
        return mBKCore;
    }

    String getFilename() {
        // The parent's main file URL wins whenever it is set and non-empty.
        if (mParent != null && mParent.strFileURLMain != null && mParent.strFileURLMain.length() > 0)
            mFilename = mParent.strFileURLMain;
        return mFilename;
    }

    static String formatTime(long ms) {
        // Minutes are not wrapped into hours: 83456 ms gives "01:23.456", and 3600000 ms gives
        // "60:00.000".
        return String.format("%02d:%02d.%03d", ms / 60000, (ms / 1000) % 60, ms % 1000);
    }

    long getFileKey(SQLiteDatabase db) {
        // -1 means "not registered"; every caller checks for a negative key.
        long key = -1;
        String strFile = getFilename();
        if (strFile == null)
            return key;
        // Only the first matching row is used if a file name appears more than once.
        Cursor cur = db.rawQuery(QUERY_GET_RECKEY_P, new String[] { strFile });
        if (cur != null) {
            if (cur.moveToFirst())
                key = cur.getLong(0);
            cur.close();
        }
        return key;
    }

    public void refresh() {
        // Cleared first, so with no database or an unregistered file the panel shows an empty
        // list.
        mItems.clear();
        SQLiteDatabase db = BKBillingActivity.getDB();
        if (db != null) {
            long key = getFileKey(db);
            if (key >= 0) {
                Cursor cur = db.rawQuery(QUERY_SELECT_BOOKMARK_P, new String[] { String.valueOf(key) });
                while (cur != null && cur.moveToNext()) {
                    ItemBookMark item = new ItemBookMark();
                    // The key is read back from the row, so deleteBookmark() matches the stored
                    // value.
                    item.filekey = cur.getInt(0);
                    item.position = cur.getLong(1);
                    item.desc = cur.getString(2);
                    mItems.add(item);
                }
                if (cur != null)
                    cur.close();
            }
        }
        // Called even when nothing was read, so a cleared list is redrawn as empty.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores a bookmark at the position; the file must be registered in TB_FILE_INFO.
     */
    public boolean addBookmark(long position) {
        SQLiteDatabase db = BKBillingActivity.getDB();
        if (db == null)
            return false;
        long key = getFileKey(db);
        // A file with no TB_FILE_INFO row gets no bookmark; the add button ignores this false.
        if (key < 0)
            return false;

        ContentValues addRowValue = new ContentValues();
        addRowValue.put("file_key", key);
        addRowValue.put("position", position);
        // The formatted time becomes the description, which is also the text the delete matches
        // on.
        addRowValue.put("description", formatTime(position));
        db.insert("TB_BOOKMARK", "", addRowValue);
        refresh();
        return true;
    }

    public void deleteBookmark(ItemBookMark item) {
        SQLiteDatabase db = BKBillingActivity.getDB();
        if (db == null)
            return;
        // All three columns must match, so rows with the same key, position and description are
        // deleted together.
        db.delete("TB_BOOKMARK", "file_key=? and position=? and description=?",
                new String[] { String.valueOf(item.filekey), String.valueOf(item.position), item.desc });
        refresh();
    }

}

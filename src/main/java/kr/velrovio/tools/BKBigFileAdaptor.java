/*
 * Keeps a SQLite table of .big file paths and shows it as a RecyclerView list. addSingleItem
 * upserts a row keyed by the unique filename. reload reads the rows newest first, skips files no
 * longer on disk, and fills mDataSet with path, folder, price and size. Binding opens each file
 * with BKImageList to show its image count and thumbnail, and a tap on a row passes the position
 * and item to the given listener.
 */
package kr.velrovio.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKImageList;
import kr.velrovio.iclooplayer.R;

/**
 * The list of registered ghost (.big) files, newest first. A file is registered with
 * addSingleItem (downloads, server-made ghosts, new ghost files) in TB_BIGFILE_INFO; rows whose
 * file is gone are not listed.
 */
public class BKBigFileAdaptor extends RecyclerView.Adapter<BKBigFileAdaptor.BKViewHolder> {
    public static String TAG = "BKBigFileAdaptor";

    /**
     * filename is unique, so QUERY_INSERT_BIGFILE's insert or replace deletes the old row and
     * inserts a new one, with a new rec_key and date, instead of adding a second row.
     */
    public static String QUERY_CREATE_BIGFILE_INFO = "create table if not exists TB_BIGFILE_INFO (rec_key integer primary key autoincrement, filename text unique, filetype integer, contenttype integer, price integer, added_date text)";
    public static String QUERY_INSERT_BIGFILE      = "insert or replace into TB_BIGFILE_INFO (filename, filetype, contenttype, price, added_date) values (?, ?, ?, ?, ?)";
    /**
     * added_date is text in yyyy-MM-dd HH:mm:ss form, so sorting it as text gives time order;
     * rec_key breaks ties within the same second.
     */
    public static String QUERY_SELECT_BIGFILE      = "select rec_key, filename, price from TB_BIGFILE_INFO order by added_date desc, rec_key desc";

    /**
     * Rebuilt by reload; adapter positions index it directly.
     */
    public ArrayList<BKTools.BKMetaData> mDataSet = new ArrayList<>();

    private Context mContext = null;
    private BKFileFinderAdaptor.OnItemClickListener listener = null;

    public BKBigFileAdaptor(Context context, RecyclerView parent, BKFileFinderAdaptor.OnItemClickListener _listener) {
        mContext = context;
        listener = _listener;
        reload();
    }

    /**
     * The create-if-not-exists runs on every call, so the table exists before any insert or
     * select, whichever comes first.
     */
    static SQLiteDatabase getDB() {
        SQLiteDatabase db = BKBillingActivity.getDB();
        db.execSQL(QUERY_CREATE_BIGFILE_INFO);
        return db;
    }

    /**
     * Registers a .big file; registering it again (an image was appended) moves it to the top.
     */
    public static boolean addSingleItem(File file, int nFileType, int nContentType, int nPrice) {
        // A missing file is not registered and false is returned.
        if (!file.exists())
            return false;
        // Locale.US keeps the digits ASCII, so the stored text sorts by time.
        String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        getDB().execSQL(QUERY_INSERT_BIGFILE, new Object[]{file.getAbsolutePath(), nFileType, nContentType, nPrice, strDate});
        Log.d(TAG, "addSingleItem :" + file.getAbsolutePath() + ", type:" + nContentType + ", price:" + nPrice);
        return true;
    }

    /**
     * Reads the registered files again, with each one's image count and first image.
     */
    public void reload() {
        mDataSet.clear();
        Cursor c = getDB().rawQuery(QUERY_SELECT_BIGFILE, null);
        while (c.moveToNext()) {
            File file = new File(c.getString(1));
            // Rows whose file was deleted stay in the table but are skipped, so list positions
            // count only files that exist.
            if (!file.exists())
                continue;
            BKTools.BKMetaData item = new BKTools.BKMetaData();
            item.rec_key = c.getLong(0);
            item.strFilename = file.getAbsolutePath();
            item.strFolder = file.getParent();
            item.db_price = c.getInt(2);
            item.lFileSize = file.length();
            mDataSet.add(item);
        }
        c.close();
        notifyDataSetChanged();
    }

    public BKTools.BKMetaData getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public BKViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_bigfile_item, parent, false);
        return new BKViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BKViewHolder holder, int position) {
        BKTools.BKMetaData item = mDataSet.get(position);
        holder.txtTitle.setText(BKTools.getOnlyFiletitle(item.strFilename));

        // A new BKImageList is opened for each bind. A return of 0 from open is taken as success,
        // and native_release is called in both branches.
        BKImageList imgList = new BKImageList();
        int nCount = 0;
        if (imgList.open(item.strFilename, "", false) == 0) {
            nCount = imgList.getLength();
            holder.viewThumb.setImageBitmap(BKThumsAdaptor.decodeThumb(imgList.getThumbItemData()));
            imgList.closefiles();
        } else {
            holder.viewThumb.setImageBitmap(null);
        }
        imgList.native_release();
        // Shows the image count (0 if the file could not be opened), then the size text.
        holder.txtCount.setText(nCount + " / " + BKTools.getStringFromSize(item.lFileSize));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class BKViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView viewThumb;
        TextView txtTitle;
        TextView txtCount;

        public BKViewHolder(View view) {
            super(view);
            viewThumb = (ImageView) view.findViewById(R.id.videoImage);
            txtTitle = (TextView) view.findViewById(R.id.videoTitle);
            txtCount = (TextView) view.findViewById(R.id.videoCount);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the row is being removed or rebound, and the
            // check ignores that tap.
            int position = getAdapterPosition();
            if (position >= 0 && listener != null)
                listener.onItemClick(BKBigFileAdaptor.this, position, mDataSet.get(position));
        }
    }
}

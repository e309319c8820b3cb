/*
 * Backs a RecyclerView that lists either groups (media folders or hashtags, with file counts) or
 * the files inside one group, reading everything from the TB_FILE_INFO, TB_HASHTAG_LIST and
 * TB_BOOKMARK SQLite tables. setFolder fills mDataSet with group rows and sets nMode to 1; setPath
 * fills it with event rows followed by file rows and sets nMode to 0. Both post MSG_UPDATE_ROW to
 * a main-looper Handler, which refreshes the list. reload brings the table in line with the device
 * media list, then rebuilds whichever view is showing. Rows without metadata are queued to a
 * background worker that extracts duration and thumbnail, stores them, and posts a row refresh.
 */
package kr.velrovio.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Stack;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.iclooplayer.BKVideoBaseActivity;
import kr.velrovio.iclooplayer.MainActivity;
import kr.velrovio.iclooplayer.R;

public class BKFileFinderAdaptor extends RecyclerView.Adapter<BKFileFinderAdaptor.BKViewHolder>{
    /**
     * Lowercase extensions with a leading dot, kept as public constants so other classes can
     * classify files by suffix.
     */
    public final  static String[] mVideoExt = new String[]{".mp4", ".mkv", ".avi", ".3g2",".3gp", ".3gpp", ".amv",".mpv", ".asf", ".asx", ".divx", ".dmskm",".dpg", ".dsf", ".dts", ".f4v",".flv", ".flv", ".k3g", ".lmp4", ".m2ts", ".m2v",".m3u",".m3u8", ".m4b", ".m4p", ".m4v", ".mka",".mkv", ".mod", ".mov", ".mp2v",".mp4", ".mpc", ".mpe", ".mpeg", ".mpg",".mpv2", ".mqv", ".mts", ".mxf", ".ogm",".ogv", ".opus", ".psb", ".qt", ".ram", ".rm", ".rmvb", ".rpm", ".rt", ".sbv",".skm", ".swf", ".tp", ".tpr", ".ts", ".vob",".wax", ".webm", ".wm", ".wmp", ".wmv",".wmx", ".wtv", ".wv", ".wvx", ".xspf"};
    public final  static String[] mAudioExt = new String[]{".aac", ".ac3", ".amr", ".ass", ".eac3", ".flac", ".m2a", ".tak",".m4a", ".m1a", ".m2t",".mp2", ".mp3", ".mpa", ".ogg", ".ra", ".tta", ".wav", ".wma"};
    public final  static String[] mETCExt   = new String[]{".idx", ".ape", ".cda", ".cue", ".dpl", ".dtshd", "dvr-ms", ".evo", ".ifo",".mpl",".mpls",".nsr",".nsv",".pls",".ttml",".usf",".vtt",};

    public interface OnItemClickListener {
        boolean onItemClick(Object adaptor, int position, BKTools.BKMetaData sts);
    }
    /**
     * When true, reload_async runs reload on a new thread. When false, it runs reload on the
     * caller's thread.
     */
    public boolean USING_ASYNC_RELOAD  = true;
    public static String TAG = "BKFileFinderAdaptor";
    /**
     * Name of the pseudo-tag for files without tags. The second half of QUERY_TAG_COUNT produces
     * it, and setPath and setFolder replace its tag condition with QUERY_WHERE_TAGS_EMPTY.
     */
    public static String TAG_EMPTY                = "#NONAME";
    public static String QUERY_FILE_ADD_CREATEDATE = "insert into TB_FILE_INFO (foldername, filename, size,  playcount, added_date) values (\"%s\", \"%s\", %d, %d, \"%s\")";
    /**
     * Inserts only when no row already holds this exact filename. The match is case-sensitive
     * here, while QUERY_FILE_COUNT compares lowercased names. The alias "thisfile" lets the NOT
     * EXISTS subquery refer to the value being inserted.
     */
    public static String QUERY_FILE_ADD_CREATEDATE2 = "insert into TB_FILE_INFO (foldername, filename, size,  playcount, added_date)  SELECT \"%s\",\"%s\" as thisfile, %d, %d, \"%s\" WHERE NOT EXISTS ( SELECT 1 FROM TB_FILE_INFO WHERE filename=thisfile)";
    public static String QUERY_FILE_COUNT      = "select count(*) from TB_FILE_INFO where lower(filename)==lower(\"%s\")";
    public static String QUERY_FILE_LIST_WHOLE = "select rec_key, filename from TB_FILE_INFO ";
    public static String QUERY_INSERT_TAGLIST = "insert into TB_HASHTAG_LIST (tagname) values (\"%s\")";
    public static String QUERY_SELECT_RECKEY_TAGLIST = "select rec_key from TB_HASHTAG_LIST where tagname=\"%s\"";
    /**
     * Folder match is case-insensitive through lower() on both sides. Aliasing filename as SNAME
     * and added_date as SDATE lets makeSortString's " order by SNAME/SDATE" apply.
     */
    public static String QUERY_FILE_LIST          = "select rec_key, foldername, filename as SNAME, size,duration, minetype,width,height,playcount, added_date as SDATE from TB_FILE_INFO where lower(foldername) is lower(\"%s\")  ";
    /**
     * One row per folder, grouped case-insensitively, with SCAT 0. SNAME is the last path segment:
     * rtrim strips the trailing non-slash characters, leaving the prefix, and replace then removes
     * that prefix. For "/sdcard/movies", the characters to strip are "sdcardmovies", rtrim gives
     * "/sdcard/", and SNAME becomes "movies".
     */
    public static String QUERY_FOLDER_COUNT       = "select max(added_date) as SDATE, foldername, count(foldername), 0 as SCAT, replace(lower(foldername),rtrim(lower(foldername),replace(lower(foldername),'/','')),'') as SNAME  from TB_FILE_INFO group by lower(foldername)";
    /**
     * Here foldername becomes SNAME and filename is column 2, so sorting by name in tag mode
     * orders by folder rather than by file name.
     */
    public static String QUERY_TAGFILE_LIST       = "select rec_key, foldername as SNAME, filename, size,duration, minetype,width,height,playcount, added_date as SDATE from TB_FILE_INFO  where %s ";
    /**
     * The %% become literal % after String.format, so the term "cat" yields lower(tags) like
     * lower("#%cat%#"). That matches any tags text holding '#', then anything, then "cat"
     * anywhere, then a later '#'.
     */
    public static String QUERY_WHERE_TAGS         = "( lower(tags) like lower(\"#%%%s%%#\"))";
    public static String QUERY_WHERE_TAGS_EMPTY   = "(tags is null or tags='')";
    /**
     * Tag rows come from an inner join, so a tag no file carries produces no row. The UNION adds
     * one "#NONAME" row that counts untagged files, with SCAT 1. In this query the tag's rec_key
     * stands in as SDATE, so a date sort orders tags by insertion key.
     */
    public static String QUERY_TAG_COUNT          = "select  TL.rec_key as SDATE, tagname as SNAME, count(*),  0 as SCAT FROM TB_HASHTAG_LIST TL JOIN TB_FILE_INFO FI ON FI.tags like  \"%%#\"||TL.tagname||\"#%%\"  GROUP BY tagname UNION "+
            "select '2','#NONAME', count(*), 1 as SCAT from TB_FILE_INFO where (tags is null or tags='' or tags='####')";
    public static String QUERY_UPDATE_FILEINFO    ="update TB_FILE_INFO set filename=\"%s\" where rec_key=%d";
    public static String QUERY_SELECT_FILETAGS    ="select tags from TB_FILE_INFO where rec_key=%d";
    public static String QUERY_UPDATE_FILETAGS    ="update TB_FILE_INFO set tags=\"%s\" where rec_key=%d";
    public static String QUERY_DELETE_FILE        ="delete from TB_FILE_INFO where rec_key=%d";
    public static String QUERY_DELETE_BOOKMARK    ="delete from TB_BOOKMARK where file_key=%d";
    public static String QUERY_DELETE_TAGITEM     = "delete from TB_HASHTAG_LIST where tagname=\"%s\"";
    public static String QUERY_FILE_THUMB       = "select thumb from TB_FILE_INFO where rec_key=%d and thumb not null";
    public static String QUERY_FILE_THUMB_FROM_FILENAME       = "select thumb from TB_FILE_INFO where filename=\"%s\" and thumb not null";
    public static String QUERY_TAG_INFILE_LAST    ="select rec_key, filename from TB_FILE_INFO where %s  order by added_date desc limit 1";
    public static String QUERY_FOLDER_INFILE_LAST ="select rec_key, filename from TB_FILE_INFO where foldername=\"%s\" order by added_date desc limit 1";

    /**
     * Static bitmap field. The thumbnail code further down uses the separately named mThumnail.
     */
    static Bitmap mThumbnail;

    /**
     * Rows shown by the adapter. Readers and writers lock on this list because the reload and
     * thumbnail threads change it while the UI thread binds.
     */
    public ArrayList<BKTools.BKMetaData> mDataSet = new ArrayList<>();

    private LayoutInflater inflater = null;
    private RecyclerView parentView = null;
    /**
     * 0 while showing files (setPath), 1 while showing groups (setFolder). It selects the row
     * layout and the click behaviour.
     */
    private int nMode = 0;
    private OnItemClickListener listener = null;
    private Context mContext = null;
    private Handler mHandlerEvent = null;
    /**
     * Full path of the selected file. File rows compare it exactly with strFilename, and group
     * rows compare its parent path with the folder.
     */
    public String strSelItem_filename = "";
    public String strSelItem_filename2 = "";
    /**
     * 0 groups by folder, 1 by hashtag, 2 is the favorites list, which also hides btnFileprop.
     * setPath sends type 2 through its default branch, the same folder query as 0.
     */
    int nFilelistType = 0;
    /**
     * Set and tested inside synchronized(this) so two reload runs never overlap. It is volatile
     * because it is cleared without the lock.
     */
    private volatile boolean bRunningReload = false;

    /**
     * Leaves the adapter in folder mode, because setFolder runs at the end of construction. The
     * refresh message it posts is handled later on the main looper.
     */
    public BKFileFinderAdaptor(Context context, RecyclerView parent,int filelistType, Handler mainHandler, OnItemClickListener _listener){
        mDataSet.clear();
        listener = _listener;
        mContext = context;
        nFilelistType = filelistType;
        mHandlerEvent = mainHandler;

        // Return value is not kept. setFolder fetches the database again through the same call.
        BKBillingActivity.getDB();
        Log.d(TAG, "BKFileFinderAdaptor start");
        setFolder();
        Log.d(TAG, "BKFileFinderAdaptor end");
    }

    // Escapes double quotes of a value placed inside a "..." literal of a query
    private static String escapeQuote(String value){
        // Doubling is the SQL escape inside a double-quoted literal, so a"b becomes a""b. A null
        // value passes through, and String.format then prints it as "null".
        return value == null ? null : value.replace("\"", "\"\"");
    }

    public int getFilelistType(){
        return nFilelistType;
    }
    public void setFilelistType(int type){
        nFilelistType = type;
    }

    public boolean isIconMode(){
        // Pref "view_option" defaults to 2, so grid (icon) mode is on unless the pref is set to 0.
        return  MainActivity.getPref("view_option", 2) != 0;
    }
    public boolean isFolderMode(){ return  nMode == 1; }

    public static void UPDATE_TEXT(TextView textView, String html_text) {
        // Hands the string straight to setText, so any markup in it shows as literal text.
        textView.setText(html_text);
    }
    /**
     * Only stores the prefs. The new order appears the next time setPath or setFolder builds a
     * query.
     */
    public void setSort(int column, boolean asc){
        MainActivity.setPref("view_sortcolumn", column);
        MainActivity.setPref("view_sortasc", asc?1:0);
    }
    /**
     * Column 0 sorts by name, and any other value sorts by date. asc 1 gives ascending and
     * anything else descending, so default prefs give name descending. The direction attaches only
     * to the last term: with isForCount the result is e.g. " order by SCAT, SDATE  desc", which
     * keeps SCAT ascending and leaves the #NONAME row (SCAT 1) after all tag rows.
     */
    private String makeSortString(boolean isForCount){
        int column = MainActivity.getPref("view_sortcolumn",0);
        int asc = MainActivity.getPref("view_sortasc",0);


        String strQuery = "";
        switch (column){
            case 0:             // Names
            {
                if(isForCount)
                    strQuery += " order by SCAT, SNAME ";
                else
                    strQuery += " order by SNAME ";
            }
            break;
            default:            // Added Date
            {
                if(isForCount)
                    strQuery += " order by SCAT, SDATE ";
                else
                    strQuery += " order by SDATE ";
            }
            break;
        }
        strQuery += (asc==1)?" asc": " desc";

        return strQuery;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        parentView = recyclerView;
    }

    /**
     * Returns the number of paths processed, or 0 when another reload is already running. It can
     * run on any thread, and view refreshes reach the UI through mHander.
     */
    public int reload(){
        Log.d(TAG,"TIMECHECK0  ");
        long time1 = System.currentTimeMillis();
        // Copy Native db TO DATABASE
        synchronized (this) {
            if(bRunningReload){
                Log.d(TAG,"getContentResolverMedia  reload canceled");
                return 0;
            }
            bRunningReload = true;
        }
        boolean bUpdatedDB = false;
        // Paths from the device media store. Each is inserted with its parent directory as the
        // folder, and files with the lsf extension are skipped.
        ArrayList<String> list = BKMedia.getContentResolverMedia(mContext);
        Log.d(TAG, String.format(" getContentResolverMedia  : %d", list.size() ));

        int nAdded = 0;
        int nDeletedCount = 0;
        SQLiteDatabase db = BKBillingActivity.getDB();
        Log.e(TAG, "getWritableDatabase :" + db.isOpen());
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String filename = list.get(i);
                String only_ext = BKTools.getOnlyFileext(filename);
                if(only_ext != null && only_ext.toLowerCase().equals("lsf")){
                    // lsf 파일은 추가하지 않는다.
                }else {
                    // addSingleItem2 returns true whenever the insert statement runs without
                    // error, including when NOT EXISTS skipped the row. So nAdded counts processed
                    // paths, and any processed path sets bUpdatedDB.
                    if (addSingleItem2(db, BKTools.getOnlyFilepath(filename), filename,0, 0) == true) {
                        nAdded++;
                        bUpdatedDB = true;
                    }
                }
            }
        }
        // 파일을 체크해서 없는 파일에 대해서 DB에서 삭제한다.
        Log.d(TAG,"TIMECHECK1  check FileExist&Delete&Add: "+ (System.currentTimeMillis() - time1) + ", added:" + nAdded);


        Log.e(TAG, "getWritableDatabase2 :" + db.isOpen());
        // Second pass over the whole table. It drops rows whose file no longer exists on disk, and
        // any lsf rows left over.
        Cursor cursor = db.rawQuery(QUERY_FILE_LIST_WHOLE, null);
        while (cursor != null && cursor.moveToNext()) {
            long reckey = cursor.getLong(0);
            String filename = cursor.getString(1);
            File file = new File(filename);
            String only_ext = BKTools.getOnlyFileext(filename);
            if(only_ext != null){
                only_ext = only_ext.toLowerCase();
            }else{
                only_ext = "";
            }
            if(file.exists() == false || only_ext.equals("lsf") == true ) {
                // Bookmarks reference the file by rec_key (file_key), so they are removed together
                // with the file row.
                db.execSQL(String.format(QUERY_DELETE_BOOKMARK, reckey));   // 북마크 삭제
                db.execSQL(String.format(QUERY_DELETE_FILE, reckey));       // 파일 정보 삭제
                bUpdatedDB = true;
                nDeletedCount++;
            }
        }
        if(cursor != null) cursor.close();
        Log.d(TAG,"TIMECHECK2  check 1sf-file&delete: "+ (System.currentTimeMillis() - time1) + ", nDeletedCount:" + nDeletedCount);

        // The visible list is rebuilt only when something changed. In file mode it reloads the
        // last path given to setPath.
        if(bUpdatedDB == true) {
            Log.d(TAG, String.format("DB Updated. file added:%d, deleted:%d", nAdded, nDeletedCount));
            // Update View Data
            if (isFolderMode()) {
                setFolder();
            } else {
                setPath(getPath());
            }
        }
        Log.d(TAG,"TIMECHECK3  setFolder: "+ (System.currentTimeMillis() - time1) + ", added:" + nAdded);
        Log.d(TAG, " getContentResolverMedia  Complete");
        // Cleared without the lock. A thread that then finds the flag false may start a new run.
        bRunningReload = false;
        return nAdded;
    }
    /**
     * Each call in async mode starts a new thread. Overlapping calls are turned away by reload's
     * bRunningReload check and return 0.
     */
    public void reload_async(){
        if(USING_ASYNC_RELOAD) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            }).start();
        }else{
            reload();
        }
    }

    /**
     * Pairs a row's rec_key with the adapter position it had when the request was made. The worker
     * looks the row up again by rec_key and uses the position only to refresh that row.
     */
    class STMetaQueueItem{
        long reckey = 0;
        int position = 0;
        public STMetaQueueItem(long reckey, int position){
            this.reckey = reckey;
            this.position = position;
        }
    }
    /**
     * A stack, so the most recently requested rows are processed first.
     */
    Stack<STMetaQueueItem> queueThumbs = new Stack<>();
    Thread thThumbExtract = null;
    /**
     * Queues one metadata request, then starts a worker only when none exists or the last one has
     * not started or has finished; otherwise the running worker drains the new item too. Call it
     * after onCreateViewHolder has run at least once, because the worker reads the context from
     * inflater.
     */
    public void addReqThumbExtract(int position, long reckey){
        STMetaQueueItem item = new STMetaQueueItem(reckey, position);
        queueThumbs.push(item);
        if(thThumbExtract != null) {
            Thread.State state = thThumbExtract.getState();
            switch (state) {
                case NEW:
                case TERMINATED:
                   break;
                default:
                   return;
            }
        }

        thThumbExtract = new Thread(){
            public void run() {
                Log.d(TAG, "ThumbThread start ");
                while(queueThumbs.size() > 0){
                    STMetaQueueItem item = queueThumbs.pop();
                    // Looked up by key because the list may have been rebuilt since the request. A
                    // row that is gone yields null and ends in the catch below, so that request is
                    // dropped.
                    BKTools.BKMetaData meta = getItemFromReckey(item.reckey);
                    try {
                        // Probing is skipped when a duration is already known. Even then the row
                        // still goes through the nProcess check below.
                        if(meta != null && meta.lDuration <= 0){
                            BKTools.BKMetaData metatmp = BKTools.getMediadata(inflater.getContext(), meta.strFilename);
                            if(metatmp != null){
                                meta.strMineType = metatmp.strMineType;
                                meta.lDuration = metatmp.lDuration;
                                meta.lBitrate = metatmp.lBitrate;
                                meta.lVideoWidth = metatmp.lVideoWidth;
                                meta.lVideoHeight = metatmp.lVideoHeight;
                                meta.lVideoRotation = metatmp.lVideoRotation;
                                meta.nEncType = metatmp.nEncType;
                                meta.nProcess = metatmp.nProcess;
                                meta.lFileSize = metatmp.lFileSize;
                            }
                        }
                        Log.d(TAG,"updateMetaData reckey=" + meta.rec_key + ", "+ meta.nProcess);
                        // nProcess 1 marks metadata that is complete enough to store. A row
                        // refresh is posted only when updateMetaDataToDB produced a usable
                        // thumbnail and wrote it.
                        if(meta.nProcess == 1){
                            if( updateMetaDataToDB(meta)){
                                mHander.sendMessage(Message.obtain(mHander, MSG_UPDATE_ROW, item.position,0 ));
                            }
                        }
                    }catch(Exception e){
                    }
                }
                Log.d(TAG, "ThumbThread end.. ");
            }
        };
        thThumbExtract.start();
    }


    final int MSG_UPDATE_ROW = 0;
    final int MSG_REFRESH_PATH = 1;
    /**
     * Runs on the main looper, so adapter notifications happen on the UI thread even when posted
     * from reload or worker threads. The senders use three shapes: (-1,0) for a full reset,
     * (pos,0) for one row, and (0,-1) for every row.
     */
    Handler mHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg){
            switch(msg.what) {
                case MSG_UPDATE_ROW:
                    Log.d(TAG, "mHandler.MSG_UPDATE_ROW  arg1:"+ msg.arg1 + ", arg2:" + msg.arg1);
                    synchronized (mDataSet) {
                        if(msg.arg1<0){
                            // Setting the adapter again discards existing view holders.
                            // onCreateViewHolder then runs anew and picks the layouts for the
                            // current nMode and icon setting.
                            parentView.setAdapter(getAdaptor());
                        }else if(msg.arg2>= 0){
                            notifyItemChanged(msg.arg1);
                        }else{
                            notifyItemRangeChanged(0, getItemCount());
                        }
                    }
                    break;
            }
        }
    };
    @Override
    public BKViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());

        int nItemHeight = 0;
        View view = null;
        if(isIconMode()) {
            if(isFolderMode()){
                view = inflater.inflate(R.layout.listview_icon_folderitem, parent, false);
            }else {
                view = inflater.inflate(R.layout.listview_icon_item, parent, false);
            }
        } else{
            if(isFolderMode()){
                view = inflater.inflate(R.layout.listview_folderitem, parent, false);
            }else{
                view = inflater.inflate(R.layout.listview_item, parent, false);
            }
        }
        // Favorites lists (type 2) hide the file-property button.
        if(getFilelistType() == 2){
            View viewCheck = view.findViewById(R.id.btnFileprop);
            if(viewCheck != null){
                viewCheck.setVisibility(View.GONE);
            }
        }
        // Grid cells are made square: height equals the grid width divided by the span count, e.g.
        // 1080 / 3 = 360. Before measuring, the measured width is 0, so it falls back to getWidth.
        // This branch requires a GridLayoutManager on the parent.
        if(isIconMode()) {
            GridLayoutManager glm = (GridLayoutManager) parentView.getLayoutManager();
            int cnt = glm.getSpanCount();
            nItemHeight = parent.getMeasuredWidth() / cnt;
            if(nItemHeight < 1 ){
                nItemHeight = parent.getWidth() / cnt;
            }

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) lp;

            glp.height = nItemHeight;
            view.setLayoutParams(glp);
        }

        return new BKViewHolder(view, this);
    }


    /**
     * True when TB_BOOKMARK holds a 'POSE_D1' entry for the file whose stored path equals
     * strFilename exactly. Query errors are logged and give false.
     */
    public static boolean isPoseSetted(String strFilename){
        Cursor cursor = null;
        try{
            String query = String.format("select file_key from TB_BOOKMARK where description='POSE_D1' and file_key=(select rec_key from TB_FILE_INFO where filename=\"%s\")", escapeQuote(strFilename));
            SQLiteDatabase db = BKBillingActivity.getDB();
            cursor = db.rawQuery(query, null);
            while ( cursor != null && cursor.moveToNext()) {
                return true;
            }
        }catch(Exception e){
            Log.e(TAG, "BKFileFindAdaptor::onBindViewHolder error");
        }finally{
            try{if(cursor != null){cursor.close();} }catch(Exception e){Log.e(TAG, "BKFileFindAdaptor::onBindViewHolder error");}
        }
        return false;
    }
    /**
     * Same check by file rec_key, without the filename lookup. onBindViewHolder calls it for every
     * bound file row.
     */
    public static boolean isPoseSetted(long rec_key){
        Cursor cursor = null;
        try{
            String query =  String.format("select file_key from TB_BOOKMARK where description='POSE_D1' and file_key=%d", rec_key );
            SQLiteDatabase db = BKBillingActivity.getDB();
            cursor = db.rawQuery(query, null);
            while ( cursor != null && cursor.moveToNext()) {
                return true;
            }
        }catch(Exception e){
            Log.e(TAG, "BKFileFindAdaptor::onBindViewHolder error");
        }finally{
            try{if(cursor != null){cursor.close();} }catch(Exception e){Log.e(TAG, "BKFileFindAdaptor::onBindViewHolder error");}
        }
        return false;
    }
    @Override
    public void onBindViewHolder(BKViewHolder holder, int pos) {
        // Positions past the end are ignored, because the list can shrink on another thread
        // between the layout pass and the bind.
        if(mDataSet == null || mDataSet.size() < 1 ||  mDataSet.size() <= pos){
            return ;
        }
        synchronized (mDataSet) {
            final BKTools.BKMetaData item = getItem(pos);
            if (holder.itemView != null) {
                // The listener captures pos and item from this bind. In folder mode a click opens
                // that group with setPath; in file mode it goes to the outside listener.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( getAdaptor().isFolderMode()){
                            getAdaptor().setPath(item.strFolder);
                        }else {
                            if (listener != null) {
                                listener.onItemClick(getAdaptor(), pos, item);
                            }
                        }
                    }
                });
            }
            /*************************************************************
             *
             * CASE A-1: FOLDER_MODE
             *
             ************************************************************/
            if (isFolderMode()) {
                if (item == null) return;
                String folder = item.strFolder;
                String name = "";
                if (strSelItem_filename != null && strSelItem_filename.length() > 1 ) {
                    // A folder is highlighted when the selected file lies directly in it. For
                    // example, "/a/b/c.mp4" highlights "/a/b".
                    if( BKTools.getOnlyFilepath(strSelItem_filename).equals(folder)) {
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorListBackgroundSelected));
                    }else{
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorListBackground));
                    }
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorListBackground));
                }
                switch (getFilelistType()){
                    case 0:                // Media Types..
                        name = folder;
                        name = BKTools.getOnlyFilename(name);
                        break;
                    case 1:                // Tag Type..
                        // The #NONAME pseudo-tag is shown with a localized label instead.
                        if(folder.equals(TAG_EMPTY)){
                            if(mContext != null){
                                folder = mContext.getString(R.string.tag_emptyname);
                            }
                        }
                        name = "#" + BKTools.getOnlyFilename(folder);
                        break;
                    case 2:                // Favorite Type..
                        name = BKTools.getOnlyFilename(folder);
                        break;
                }
                holder.txtTitle.setText(name);
                if(holder.txtFileCount != null) {
                    holder.txtFileCount.setText(String.format("%d", item.nFileCountInFolder));
                }
                /*************************************************************
                 *
                 * CASE A-2: FOLDER_MODE  And Icon Mode
                 *
                 ************************************************************/
                if (isIconMode()) {
                    SQLiteDatabase db = BKBillingActivity.getDB();
                    boolean bCheck = false;
                    // rec_key here is the group's most recent file, set by setFolder, so the group
                    // shows that file's stored thumbnail. When none is stored yet, extraction is
                    // requested for that key.
                    String query = String.format(QUERY_FILE_THUMB, item.rec_key);
                    Cursor cursor = db.rawQuery(query, null);
                    while (cursor != null && cursor.moveToNext()) {
                        byte[] blob = cursor.getBlob(0);
                        if (blob != null) {
                            Glide.with(inflater.getContext())
                                .load(blob)
                                .into(holder.viewThumb);
                            bCheck = true;
                        }
                        cursor.close();
                        break;
                    }
                    if (cursor != null && !cursor.isClosed()) cursor.close();

                    if( bCheck == false){
                        addReqThumbExtract(pos, item.rec_key);
                    }
                }
            } else {
                /**********************************************************************
                 *
                 * CASE B-1: FILE_LIST_MODE - select mode and then set background color
                 *
                 * *******************************************************************/
                if (item == null) return;
                // Exact path comparison. strSelItem_filename starts as "" and must not be null
                // here.
                if( strSelItem_filename.equals(item.strFilename)){
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorListBackgroundSelected));
                }else{
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorListBackground));
                }

                /**********************************************************************
                 *
                 * CASE B-2: FILE_LIST_MODE -  NOT A FILE , but Event Info
                 *   - common mode but as an event row item...
                 *
                 * *******************************************************************/
                if (item.type == 2) {
                    if (holder.txtTitle != null) {
                        holder.txtTitle.setText(item.strFolder);
                    }

                    if (holder.txtEncType != null) {
                        holder.txtEncType.setText(item.strSubFolder);
                        holder.txtEncType.setVisibility(View.VISIBLE);
                    }

                    Glide.with(inflater.getContext())
                            .load(item.strThumb)
                            .into(holder.viewThumb);

                    if (holder.txtDuration != null) {
                        holder.txtDuration.setVisibility(View.GONE);
                    }
                    if (holder.btnFileprop != null) {
                        holder.btnFileprop.setVisibility(View.GONE);
                    }
                    if (holder.btnFilePose != null) {
                        holder.btnFilePose.setVisibility(View.GONE);
                    }
                /**********************************************************************
                 *
                 * CASE B-3-1: FILE_LIST_MODE - common mode - common font setting
                 *
                 * *******************************************************************/
                } else {
                    // Common field Setting..
                    if (holder.txtDuration != null) {
                        // Controls are first made visible because a recycled holder may last have
                        // shown an event row that hid them. btnFilePose is hidden again just
                        // after, so it ends hidden for file rows.
                        holder.txtDuration.setVisibility(View.VISIBLE);
                    }
                    if (holder.btnFileprop != null) {
                        holder.btnFileprop.setVisibility(View.VISIBLE);
                    }
                    if (holder.btnFilePose != null) {
                        holder.btnFilePose.setVisibility(View.VISIBLE);
                    }
                    // Common field Setting..
                    if (holder.btnFilePose != null) {
                        holder.btnFilePose.setVisibility(View.GONE);
                    }

                    if (holder.txtEncType != null) {
                        // Only encoding types 3 and 4 show a label. Types 1, 2 and all other
                        // values hide it.
                        switch (item.nEncType) {
                            case 1:
                            case 2:
                            default:
                                holder.txtEncType.setVisibility(View.GONE);
                                break;
                            case 3:
                                holder.txtEncType.setVisibility(View.VISIBLE);
                                holder.txtEncType.setText(mContext.getString(R.string.desc_content_price_1));
                                break;
                            case 4:
                                holder.txtEncType.setVisibility(View.VISIBLE);
                                holder.txtEncType.setText(mContext.getString(R.string.desc_content_price_2));
                                break;
                        }
                    }

                    // One database query per bind. The result is cached on the row and chooses
                    // which of the two pose indicators shows.
                    item.bSetPosed = isPoseSetted(item.rec_key);

                    if(holder.btnPose1 != null && holder.btnPose2 != null){
                        if(item.bSetPosed){
                            holder.btnPose1.setVisibility(View.GONE);
                            holder.btnPose2.setVisibility(View.VISIBLE);
                        }else{
                            holder.btnPose1.setVisibility(View.VISIBLE);
                            holder.btnPose2.setVisibility(View.GONE);
                        }
                    }

                    if( holder.txtTitle != null) {
                        holder.txtTitle.setText(BKTools.getOnlyFilename(item.strFilename));
                    }

                    // 아직 메타 정보를 가져오지 않은 파일 이라면 얻어올 요청을 한다.
                    if( item.nProcess < 1) {
                        Log.d(TAG,"addReqThumbExtract pos:"+ pos + ",  reckey:" + item .rec_key);
                        addReqThumbExtract(pos, item.rec_key);
                        return;
                    }

                    if (holder.txtDuration != null) {
                        holder.txtDuration.setText(BKTools.getStringFromTime(item.lDuration, true));
                    }

                    try {
                        SQLiteDatabase db = BKBillingActivity.getDB();
                        // The query requires thumb to be non-null, so a returned row always
                        // carries image bytes for Glide.
                        String query = String.format(QUERY_FILE_THUMB, item.rec_key);
                        Cursor cursor = db.rawQuery(query, null);
                        while (cursor != null && cursor.moveToNext()) {
                            byte[] blob = cursor.getBlob(0);
                            Glide.with(inflater.getContext())
                                    .load(blob)

                                    .into(holder.viewThumb);
                            cursor.close();
                            break;
                        }
                        if (cursor != null && !cursor.isClosed()) cursor.close();
                    } catch (Exception e) {
                        Log.e(TAG, "BKFileFindAdaptor::onBindViewHolder error");
                    }

                    if (holder.txtSize != null) {
                        holder.txtSize.setText(BKTools.getStringFromSize(item.lFileSize));
                    }
                    if (holder.txtResolution != null) {
                        // Shown as width x height, e.g. 1920x1080.
                        holder.txtResolution.setText(String.format("%dx%d", item.lVideoWidth, item.lVideoHeight));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (mDataSet){
            return mDataSet.size();
        }
    }

    /**
     * Positions at or past the end return null, but a negative position reaches ArrayList.get and
     * throws.
     */
    public BKTools.BKMetaData getItem(int position){
        synchronized (mDataSet){
            if( mDataSet.size() <=  position){
                return null;
            }
            return mDataSet.get(position);
        }
    }
    /**
     * Acts only in folder mode, opening the tapped group. In file mode it does nothing.
     */
    public void onItemClick(int position){
        if( isFolderMode()){
            BKTools.BKMetaData item = getItem(position);
            if(item != null) {
                setPath(item.strFolder);
            }
        }
    }
    /**
     * Inserts the file only if it exists and no row holds the same path, compared
     * case-insensitively. The added date is the file's last-modified time in local time as
     * "yyyy-MM-dd HH:mm:ss"; Calendar months count from 0, hence the +1. The return is true when
     * the path was not yet present, and any error yields false. Work is serialized by locking on
     * the db object.
     */
    public static boolean addSingleItem(SQLiteDatabase db, String folder, String filename, long size, int duration){
        if(filename == null || folder == null ) return false;
        File file2 = new File(filename);
        if(file2.exists() == false) return false;
        boolean bUpdated = false;
        synchronized (db) {
            try {
                String query = String.format(QUERY_FILE_COUNT, escapeQuote(filename));
                File file = null;
                Cursor c = db.rawQuery(query, null);
                c.moveToFirst();

                int nCount = c.getInt(0);
                if (c == null || nCount < 1) {
                    file = new File(filename);
                    if (file.exists()) {
                        Calendar cal = new GregorianCalendar();
                        cal.setTimeInMillis(file.lastModified());

                        String strDate = String.format("%04d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

                        String text = String.format(QUERY_FILE_ADD_CREATEDATE, escapeQuote(folder), escapeQuote(filename), size, duration, strDate);
                        Log.d(TAG, "Query : " + text);
                        db.execSQL(text);
                        if (db.isReadOnly()) {
                            Log.d(TAG, " QUERY ERROR");
                        }
                    }
                    bUpdated = true;
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return bUpdated;
    }
    /**
     * Unlike addSingleItem, it does not check that the file exists; a missing file has
     * lastModified 0, so its date is the epoch in local time. Duplicates are left to the NOT
     * EXISTS clause, and true means only that the statement ran.
     */
    public static boolean addSingleItem2(SQLiteDatabase db, String folder, String filename, long size, int duration){
        if(filename == null || folder == null ) return false;
        boolean bUpdated = false;
        synchronized (db) {
            try {
                File file = new File(filename);
                Calendar cal = new GregorianCalendar();
                cal.setTimeInMillis(file.lastModified());
                String strDate = String.format("%04d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                String text = String.format(QUERY_FILE_ADD_CREATEDATE2, escapeQuote(folder), escapeQuote(filename), size, duration, strDate);
                Log.d(TAG, "Query : " + text);
                db.execSQL(text);
                bUpdated = true;
            } catch (Exception e) {
            }
        }
        return bUpdated;
    }
    /**
     * Same logic as the db-taking overload, but it fetches the database itself and takes no lock.
     */
    public static boolean addSingleItem(String folder, String filename, long size, int duration){
        if(filename == null || folder == null ) return false;
        File file2 = new File(filename);
        if(file2.exists() == false) return false;
        boolean bUpdated = false;
        try {
            SQLiteDatabase db = BKBillingActivity.getDB();
            String query = String.format(QUERY_FILE_COUNT, escapeQuote(filename));
            File file = null;
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();

            int nCount = c.getInt(0);
            if (c == null || nCount < 1) {
                file = new File(filename);
                if(file.exists()) {
                    Calendar cal = new GregorianCalendar();
                    cal.setTimeInMillis(file.lastModified());
                    String strDate = String.format("%04d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                    String text = String.format(QUERY_FILE_ADD_CREATEDATE, escapeQuote(folder), escapeQuote(filename), size, duration, strDate);
                    Log.d(TAG, "Query : " + text);
                    db.execSQL(text);
                    if (db.isReadOnly()) {
                        Log.d(TAG, " QUERY ERROR");
                    }
                }
                bUpdated = true;
            }
            if( c != null){
                c.close();
            }
        }catch (Exception e){
        }
        return bUpdated;
    }

    /**
     * Last group opened by setPath. reload uses it to rebuild the file view.
     */
    String strLastPath = "";

    public String getPath(){
        return strLastPath;
    }
    /**
     * Case-sensitive substring applied to each file's full path in setPath. The empty string
     * disables filtering.
     */
    String strFilefilter = "";
    public void setFileFilter(String str){
        strFilefilter = str;
    }
    /**
     * Rebuilds the file view for one group and sets nMode to 0. Event items always come first,
     * then the group's files in the stored sort order. The live mDataSet is returned, not a copy.
     */
    public ArrayList<BKTools.BKMetaData>setPath(String folderpath){
        synchronized (mDataSet){
        ArrayList<BKTools.BKMetaData> listAdd = new ArrayList<>();

        strLastPath = folderpath;
        for( int i = 0; i < MainActivity.mDataEventitem.size(); i++){
            BKTools.BKMetaData info = MainActivity.mDataEventitem.get(i).clone();
            if( info != null){
                listAdd.add(info);
            }
        }

        Log.d(TAG, "setPath start:" + folderpath);
        SQLiteDatabase db = BKBillingActivity.getDB();
        String strQuery = "";
        Cursor cursor = null;
        switch (getFilelistType()) {
            case 0:
                strQuery = String.format(QUERY_FILE_LIST, escapeQuote(folderpath));
                strQuery += makeSortString(false);
                cursor = db.rawQuery(strQuery, null);
                break;
            case 1:
                /////////////////////////////////////
                // STRFOLDERPATH -> TAG LIST 생성
                String sqltagname = "";
                folderpath = folderpath.trim();

                // Tag mode accepts several space-separated terms, and a file must match all of
                // them. For example, "cat dog" yields two QUERY_WHERE_TAGS clauses joined by " and
                // ".
                String[] arrtags = folderpath.split(" ");
                if(arrtags != null){
                    for(int i=0;i<arrtags.length;i++){
                        if( i > 0){
                            sqltagname += " and ";
                        }
                        sqltagname += String.format(QUERY_WHERE_TAGS, escapeQuote(arrtags[i]));
                    }

                    strQuery = String.format(QUERY_TAGFILE_LIST, sqltagname);
                    if(folderpath.equals(TAG_EMPTY)) {  // EMPTY 일때 처리
                        strQuery = String.format(QUERY_TAGFILE_LIST, QUERY_WHERE_TAGS_EMPTY);
                    }

                    strQuery += makeSortString(false);
                    cursor = db.rawQuery(strQuery, null);
                }
                break;
            default:
                strQuery = String.format(QUERY_FILE_LIST, escapeQuote(folderpath));
                strQuery += makeSortString(false);
                cursor = db.rawQuery(strQuery, null);
                break;
        }
        if( cursor != null) {
            while (cursor != null && cursor.moveToNext()) {
                BKTools.BKMetaData info = new BKTools.BKMetaData();
                info.type = 0;
                info.rec_key = cursor.getLong(0);
                info.strFolder = cursor.getString(1);
                info.strFilename = cursor.getString(2);
                // Filter...
                if(strFilefilter.length() > 0 && (info.strFilename == null || info.strFilename.contains(strFilefilter) == false)) continue;
                info.lFileSize = cursor.getLong(3);
                info.lDuration = cursor.getLong(4);
                info.strMineType = cursor.getString(5);
                if(info.strMineType != null){
                    // minetype is written by updateMetaDataToDB as "enc:N". The number is read
                    // from index 4 onward, so "enc:3" gives nEncType 3.
                    int pos = info.strMineType.lastIndexOf("enc:");
                    if(pos >= 0){
                        String strEncType = info.strMineType.substring(4);
                        info.nEncType = Integer.valueOf(strEncType);
                    }
                }
                info.lVideoWidth = cursor.getLong(6);
                info.lVideoHeight = cursor.getLong(7);
                // A stored duration means the worker already ran for this file, so
                // onBindViewHolder will not queue it again.
                if ( info.lDuration > 0) {
                    info.nProcess = 1;  // already meta extracted.
                }
                listAdd.add(info);
            }
            cursor.close();
        }

        ///////////////////////////
        // 변화를 메인 액티비티에 알린다.
        if(mHandlerEvent != null)
        {
            // Tells the owning screen which group is now shown. The what code 201 and the path are
            // the whole payload.
            mHandlerEvent.sendMessage(Message.obtain(mHandlerEvent, 201, folderpath));
        }
        synchronized (mDataSet) {
            // A changed row count, or a switch from the folder list and its row layouts, sends
            // arg1 -1 (a full adapter reset); otherwise only the range is refreshed.
            boolean bUpdated = (listAdd.size() != mDataSet.size() || nMode != 0) ? true : false;
            mDataSet.clear();
            mDataSet.addAll(listAdd);
            nMode = 0;
            if(bUpdated){
                if(mHander != null) {
                    mHander.sendMessage(Message.obtain(mHander, MSG_UPDATE_ROW, -1,0 ));
                }
            }else{
                if(mHander != null) {
                    mHander.sendMessage(Message.obtain(mHander, MSG_UPDATE_ROW, 0,-1 ));
                }
            }
        }
        Log.d(TAG, "setPath end:" + folderpath);
        }
        return mDataSet;
    }
    /**
     * Rebuilds the group view (folders, or tags for type 1), sets nMode to 1, and always posts a
     * full reset. The rows are sorted with SCAT first. Any exception stops the scan, and the rows
     * gathered so far still replace mDataSet.
     */
    public ArrayList<BKTools.BKMetaData> setFolder(){
        synchronized (mDataSet) {
            ArrayList<BKTools.BKMetaData> listAdd = new ArrayList<>();

            Log.d(TAG, "setFolder start: ");
            try {

                SQLiteDatabase db = BKBillingActivity.getDB();
                String strQuery = "";

                switch (getFilelistType()) {
                    case 1:
                        strQuery = QUERY_TAG_COUNT;
                        break;
                    default:
                        strQuery = QUERY_FOLDER_COUNT;
                        break;
                }
                strQuery += makeSortString(true);
                Log.d(TAG, "setFolder Query: " + strQuery);
                Cursor cursor = db.rawQuery(strQuery, null);

                while (cursor != null && cursor.moveToNext()) {
                    BKTools.BKMetaData info = new BKTools.BKMetaData();
                    info.type = 1;
                    info.strFolder = cursor.getString(1);
                    info.nFileCountInFolder = cursor.getInt(2);

                    // 삭제된 경우를 DB에서 삭제한다.
                    if (info.nFileCountInFolder < 1) {
                        db.execSQL(String.format(QUERY_DELETE_TAGITEM, escapeQuote(info.strFolder)));
                        continue;
                    }
                    // Groups are hidden per name through the pref "HIDEFOLDER_<name>": 0 hides,
                    // and the default 1 shows.
                    if (MainActivity.getPref(String.format("HIDEFOLDER_%s", info.strFolder), 1) == 0) {     // 0: 숨김, 1: 보임
                        continue;
                    }


                    String query = "";
                    Cursor cursor2 = null;
                    switch (getFilelistType()) {
                        case 1:
                            // Finds the group's most recently added file. Its rec_key and path
                            // become the group row's key and filename, which icon mode uses to
                            // show a thumbnail.
                            query = String.format(QUERY_TAG_INFILE_LAST, String.format(QUERY_WHERE_TAGS, escapeQuote(info.strFolder)));       // 해시태그 조건 추가
                            if(info.strFolder.equals(TAG_EMPTY)) {  // EMPTY 일때 처리
                                query = String.format(QUERY_TAG_INFILE_LAST, QUERY_WHERE_TAGS_EMPTY);
                            }
                            cursor2 = db.rawQuery(query, null);
                            break;
                        default:
                            query = String.format(QUERY_FOLDER_INFILE_LAST, escapeQuote(info.strFolder));
                            cursor2 = db.rawQuery(query, null);
                            break;
                    }

                    while (cursor2 != null && cursor2.moveToNext()) {
                        info.rec_key = cursor2.getInt(0);
                        info.strFilename = cursor2.getString(1);
                        cursor2.close();
                        break;
                    }
                    if (cursor2 != null && !cursor2.isClosed()) cursor2.close();
                    listAdd.add(info);
                }
                if( cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            mDataSet.clear();
            mDataSet.addAll(listAdd);
            nMode = 1;
            mHander.sendMessage(Message.obtain(mHander, MSG_UPDATE_ROW, -1, 0));
            Log.d(TAG, "setFolder end. size:" + mDataSet.size());
        }
        return mDataSet;
    }

    /**
     * Removes only the first in-memory row with the key; the database is untouched. When bUpdateUI
     * is set, a full reset is posted.
     */
    public boolean deleteItemFromReckey(long deletereckey, boolean bUpdateUI){
        synchronized (mDataSet) {
            for(int i=0;i<mDataSet.size();i++){
                BKTools.BKMetaData item = mDataSet.get(i);
                if( item.rec_key == deletereckey){
                    mDataSet.remove(i);
                    if(bUpdateUI) {
                        mHander.sendMessage(Message.obtain(mHander, MSG_UPDATE_ROW, -1, 0));
                    }
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Linear search returning the first row with the key, or null. The thumbnail worker calls it
     * to find rows that may have moved.
     */
    public BKTools.BKMetaData getItemFromReckey(long reckey){
        synchronized (mDataSet) {
            for(int i=0;i<mDataSet.size();i++){
                BKTools.BKMetaData item = mDataSet.get(i);
                if( item.rec_key == reckey){
                    return item;
                }
            }
            return null;
        }
    }
    /**
     * Exact path comparison against each row's strFilename.
     */
    public BKTools.BKMetaData getItemFromFilename(String strFilename){
        synchronized (mDataSet) {
            for(int i=0;i<mDataSet.size();i++){
                BKTools.BKMetaData item = mDataSet.get(i);
                if( item.strFilename.equals(strFilename)){
                    return item;
                }
            }
            return null;
        }
    }
    /**
     * Static and shared by every adapter and both update methods. Each use recycles the previous
     * bitmap first, and it is recycled again after being written.
     */
    static Bitmap mThumnail = null;
    /**
     * Called from the thumbnail worker. The platform mini-kind thumbnail is tried first, then
     * BKCore's extractor with the device's Android ID. The row is updated only when the bitmap is
     * larger than 1x1 pixels, and only then is true returned, so failed extractions never trigger
     * a row refresh.
     */
    boolean updateMetaDataToDB(BKTools.BKMetaData item){
        if( item == null) return false;

        if( mThumnail != null ){
            mThumnail.recycle();
            mThumnail = null;
        }
        mThumnail = ThumbnailUtils.createVideoThumbnail(item.strFilename, MediaStore.Video.Thumbnails.MINI_KIND);
        if( mThumnail == null) {
            Log.d(TAG,"updateMetaData  extract thumbnail using BKCore::extract ");
            mThumnail = new BKCore().extractThumbnailBitmap(item.strFilename, BKTools.getAndroidID(getAdaptor().mContext));
            Log.d(TAG,"updateMetaData  extract thumbnail using BKCore::extract end... ");
        }
        Log.d(TAG,"updateMetaData to DB,  " + (mThumnail != null ? mThumnail.getWidth()+", " +mThumnail.getHeight() : "no thumbnail"));

        if( mThumnail != null && mThumnail.getWidth() > 1 && mThumnail.getHeight()>1){
            SQLiteDatabase db = BKBillingActivity.getDB();
            ContentValues row = new ContentValues();
            // The encoding type is stored as text "enc:N" in the minetype column. setPath parses
            // it back into nEncType.
            String mineType = String.format("enc:%d", item.nEncType);
            Log.d(TAG,"updateMetaData to DB,  mintype:" + mineType);
            row.put("minetype", mineType);
            row.put("duration", item.lDuration );
            row.put("size", item.lFileSize );
            row.put("width", item.lVideoWidth);
            row.put("height", item.lVideoHeight);
            if( mThumnail != null)
            {
                byte[] bytearr = BKTools.getByteFromBitmap(mThumnail);
                row.put("thumb", bytearr);
            }
            Log.d(TAG,"updateMetaData to DB,  nEncType:" + item.nEncType);

            db.update("TB_FILE_INFO", row, "rec_key=" + item.rec_key, null);

            if( mThumnail != null ){
                mThumnail.recycle();
                mThumnail = null;
            }
            return true;
        }
        return false;
    }


    /**
     * Static form for callers without an adapter. It uses BKCore extraction only and writes the
     * same columns except size. The same larger-than-1x1 rule decides whether anything is stored.
     */
    public static boolean updateMetaDataToDB2(BKTools.BKMetaData item, String strAndroidID){
        if( item == null) return false;

        if( mThumnail != null ){
            mThumnail.recycle();
            mThumnail = null;
        }
       mThumnail = new BKCore().extractThumbnailBitmap(item.strFilename, strAndroidID);
        if( mThumnail != null && mThumnail.getWidth() > 1 && mThumnail.getHeight()>1){
            SQLiteDatabase db = BKBillingActivity.getDB();
            ContentValues row = new ContentValues();
            String mineType = String.format("enc:%d", item.nEncType);
            Log.d(TAG,"updateMetaData to DB,  mintype:" + mineType);
            row.put("minetype", mineType);
            row.put("duration", item.lDuration );
            row.put("width", item.lVideoWidth);
            row.put("height", item.lVideoHeight);
            if( mThumnail != null)
            {
                byte[] bytearr = BKTools.getByteFromBitmap(mThumnail);
                row.put("thumb", bytearr);
            }
            Log.d(TAG,"updateMetaData to DB,  favorite:" + item.nEncType);

            db.update("TB_FILE_INFO", row, "rec_key=" + item.rec_key, null);

            if( mThumnail != null ){
                mThumnail.recycle();
                mThumnail = null;
            }
            return true;
        }
        return false;
    }


    /**
     * Holds the row's views. Any of them may be null because the four layouts differ, which is why
     * binding checks each before use.
     */
    public class BKViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnLongClickListener{
        TextView txtTitle;
        TextView txtDuration;
        TextView txtEncType;
        TextView txtSize;
        TextView txtResolution;
        TextView txtType;
        TextView txtFileCount;
        public ImageView   viewThumb;
        View     btnFileprop;
        View     btnFilePose;

        View btnPose1;
        View btnPose2;

        public BKViewHolder(View view, BKFileFinderAdaptor adaptor) {
            super(view);

            viewThumb = (ImageView) view.findViewById(R.id.videoImage);

            txtTitle = (TextView) view.findViewById(R.id.videoTitle);
            txtEncType = (TextView) view.findViewById(R.id.videoType);
            txtDuration = (TextView) view.findViewById(R.id.videoDuration);
            txtSize = (TextView) view.findViewById(R.id.videoSize);
            txtResolution = (TextView) view.findViewById(R.id.videoResolution);
            txtFileCount  = (TextView) view.findViewById(R.id.videoCount);

            btnFileprop = view.findViewById(R.id.btnFileprop);
            if( btnFileprop != null){
                btnFileprop.setOnClickListener(this);

            }
            btnFilePose = view.findViewById(R.id.btnFilePose);
            if( btnFilePose != null){
                btnFilePose.setOnClickListener(this);
            }
            view.setOnLongClickListener(this);
            btnPose1 = view.findViewById(R.id.btnFilePose1);
            btnPose2 = view.findViewById(R.id.btnFilePose2);
        }
        @Override
        public void onClick(View view) {
            // Position is read at click time rather than from the bind, so the row is looked up
            // where it sits now.
            int nCurrentPosition = getAdapterPosition();
            BKTools.BKMetaData item = getAdaptor().getItem(nCurrentPosition);
            int id = view.getId();
            if (id == R.id.btnFileprop) {
                if( item != null) {
                    MainActivity.g_main.popupFileproperty(item);
                }
            } else if (id == R.id.btnFilePose) {
                if( item != null) {
                    BKVideoBaseActivity.StartPoseSetting(mContext, item.strFilename);
                }
            }
        }
        @Override
        public boolean onLongClick(View view) {
            int nCurrentPosition = getAdapterPosition();
            Log.d(TAG,"onLongClick :" + nCurrentPosition);
            return true;
        }
    }


    /**
     * Lets the anonymous listener and the inner holder reach the adapter, where "this" would mean
     * the inner object.
     */
    BKFileFinderAdaptor getAdaptor()
    {
        return this;
    }
}

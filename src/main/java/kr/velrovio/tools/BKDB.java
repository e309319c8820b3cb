/*
 * Creates the app's SQLite file with three tables on first open: file records with metadata and
 * thumbnail, bookmarks at positions in a file, and hashtag names.
 */
package kr.velrovio.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 파일 목록, 북마크, 해시태그 DB
public class BKDB extends SQLiteOpenHelper {
    public static final String DB_NAME = "bkdb.db";
    /**
     * onUpgrade does nothing, so raising this number alone leaves the existing tables unchanged.
     */
    public static final int    DB_VERSION = 1;

    public BKDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // added_date: 'yyyy-MM-dd HH:mm:ss', tags: '#t1#t2#t3#', minetype: 'enc:N'
        db.execSQL("create table TB_FILE_INFO (" +
                "rec_key integer primary key autoincrement, " +
                "foldername text, " +
                "filename text, " +
                "size integer default 0, " +
                "duration integer default 0, " +
                "minetype text, " +
                "width integer default 0, " +
                "height integer default 0, " +
                "playcount integer default 0, " +
                "added_date text, " +
                "tags text, " +
                "thumb blob)");
        // file_key holds a TB_FILE_INFO rec_key by value only; no foreign key constraint is
        // declared.
        db.execSQL("create table TB_BOOKMARK (" +
                "rec_key integer primary key autoincrement, " +
                "file_key integer, " +
                "position integer, " +
                "description text)");
        db.execSQL("create table TB_HASHTAG_LIST (" +
                "rec_key integer primary key autoincrement, " +
                "tagname text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

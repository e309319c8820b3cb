/*
 * Lists the file path of each video that the media store reports on external storage. It reads
 * only the DATA column from a single query and returns the paths in the provider's default order.
 */
package kr.velrovio.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class BKMedia {
    // 미디어 저장소의 동영상 파일 경로 목록
    public static ArrayList<String> getContentResolverMedia(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Video.Media.DATA }, null, null, null);
        // The resolver can return a null cursor, and then the method returns an empty list rather
        // than null. Rows whose path is null are skipped.
        if( cursor != null ) {
            while( cursor.moveToNext() ) {
                String strPath = cursor.getString(0);
                if( strPath != null )
                    list.add(strPath);
            }
            cursor.close();
        }
        return list;
    }
}

/*
 * Watches one path for every event type and only logs each event's mask and path; no events arrive
 * until startWatching is called.
 */
package kr.velrovio.tools;

import android.os.FileObserver;
import android.util.Log;

// 폴더의 파일 변경 감시
public class BKFileObserver extends FileObserver {
    public static final String TAG = "BKFileObserver";

    public BKFileObserver(String strPath) {
        super(strPath);
    }

    @Override
    public void onEvent(int event, String path) {
        Log.d(TAG, "onEvent :" + event + ", " + path);
    }
}

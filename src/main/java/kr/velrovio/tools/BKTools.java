/*
 * Static helpers shared across the app. They cover confirm, error and notice popups; folder and
 * file-name builders under the public Movies folder and app-private storage; file, bitmap and
 * media-metadata helpers; time, size and text formatting; and memory, storage, permission and
 * device queries. They also open URLs and the store, set up WebViews, check expiry dates, parse
 * JSON, and make blocking HTTP requests with a URL-safe Base64 auth encoding plus a background
 * logcat upload. Each folder getter creates its folder as a side effect, so every file-name
 * builder that calls one does as well. Apart from the USING_DELETE_TEST flag, the only mutable
 * static state is the lazily created MediaActionSound.
 */
package kr.velrovio.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaActionSound;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.velrovio.iclooplayer.BKJavaInterface;
import kr.velrovio.iclooplayer.R;

public class BKTools {
    public static final String TAG = "BKTools";

    // 디버그용: true 이면 모든 파일 접근 권한 확인을 건너뛴다.
    public static boolean USING_DELETE_TEST = false;

    // 웹 페이지 스크립트가 BKJavaInterface 를 부르는 이름 (window.BKJavaInterface.onclickWrite(...))
    public static final String JAVASCRIPT_INTERFACE_NAME = "BKJavaInterface";

    /**
     * The request code handed to requestPermissions. The activity receives it back in
     * onRequestPermissionsResult.
     */
    static final int REQUEST_VIDEO_PERMISSIONS = 1;

    //------------------------------------------------------------------------------------------
    // 파일 목록의 항목 (파일, 폴더/태그, 서버 이벤트)
    //------------------------------------------------------------------------------------------
    public static class BKMetaData implements Cloneable {
        public int     type = 0;          // 0: file, 1: folder/tag, 2: server event, 21: new ghost
        /**
         * BKThumsAdaptor stores the image index here.
         */
        public long    rec_key = 0;
        public String  strFolder = "";
        public String  strSubFolder = "";
        public String  strThumb = "";
        public String  strFilename = "";
        public String  strMineType = "";
        public long    lDuration = 0;     // ms
        public long    lBitrate = 0;
        public long    lVideoWidth = 0;
        public long    lVideoHeight = 0;
        public long    lVideoRotation = 0;
        public long    lFileSize = 0;
        public int     nEncType = 0;
        public int     nProcess = 0;      // 1: 메타 정보를 읽었다.
        public int     nFileCountInFolder = 0;
        public boolean bSetPosed = false;
        public int     db_price = 0;

        @Override
        public BKMetaData clone() {
            // The copy is shallow. Every field is a primitive or an immutable String, so the copy
            // shares nothing mutable with the source. The class implements Cloneable, so
            // super.clone does not throw here.
            try {
                return (BKMetaData) super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    public static void LOGD(String strLog) {
        Log.d(TAG, strLog);
    }

    //------------------------------------------------------------------------------------------
    // 팝업
    //------------------------------------------------------------------------------------------
    // 확인/취소: 리스너는 누른 버튼(BUTTON_POSITIVE / BUTTON_NEGATIVE)을 받는다.
    public static void AlertConfirmPopup(Context context, String strMessage, DialogInterface.OnClickListener listener) {
        // The same listener serves both buttons. It tells them apart by the which argument:
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        AlertConfirmPopup(context, strMessage, listener, listener);
    }

    public static void AlertConfirmPopup(Context context, String strMessage, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The dialog is not cancelable, so back or an outside touch cannot dismiss it; one of the
        // two buttons must be chosen.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.notice))
                .setMessage(strMessage)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), okListener)
                .setNegativeButton(context.getString(R.string.cancel), cancelListener)
                .show();
    }

    public static void AlertErrorPopup(Context context, String strMessage, DialogInterface.OnClickListener listener) {
        // The dialog keeps the default cancelable setting. Dismissing it with back therefore
        // closes it without calling the listener.
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(context.getString(R.string.notice))
                .setMessage(strMessage)
                .setPositiveButton(context.getString(R.string.ok), listener)
                .show();
    }

    public static void AlertNoticePopup(Context context, String strMessage, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.notice))
                .setMessage(strMessage)
                .setPositiveButton(context.getString(R.string.ok), listener)
                .show();
    }

    //------------------------------------------------------------------------------------------
    // 앱 폴더
    //------------------------------------------------------------------------------------------
    static String makePath(File dir) {
        if( !dir.exists() )
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // 공용 저장소의 앱 폴더 (녹화, 캡처, 다운로드)
    public static String getRootPath(Context context) {
        // The application label becomes the folder name under the public Movies folder.
        String strLabel = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return makePath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), strLabel));
    }

    // 앱 전용 폴더 (공유하지 않는 파일)
    public static String getPrivatePath(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and internal
        // files storage is used instead.
        File dir = context.getExternalFilesDir(null);
        if( dir == null )
            dir = context.getFilesDir();
        return makePath(dir);
    }

    public static String getTempPath(Context context) {
        return makePath(new File(getPrivatePath(context), "temp"));
    }

    public static String getGhostPath(Context context) {
        return makePath(new File(getPrivatePath(context), "ghost"));
    }

    public static String getProswingPath(Context context) {
        return makePath(new File(getPrivatePath(context), "proswing"));
    }

    static String getTimeString() {
        // The fixed pattern and Locale.US keep the digits ASCII and the length constant, whatever
        // the device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    // bNewName: 같은 이름의 파일이 있으면 "name(1).ext" 처럼 새 이름을 만든다.
    public static String getDownloadFilename(Context context, String strName, boolean bNewName) {
        File file = new File(getRootPath(context), strName);
        if( bNewName ) {
            String strTitle = getOnlyFiletitle(strName);
            String strExt = getOnlyFileext(strName);
            // Numbers are tried upward until a free name is found. If "clip.mp4" and "clip(1).mp4"
            // both exist, the result is "clip(2).mp4". A name with no extension gets no trailing
            // dot, as in "clip(1)".
            for( int i = 1; file.exists(); i++ )
                file = new File(getRootPath(context), strTitle + "(" + i + ")" + (strExt.length() > 0 ? "." + strExt : ""));
        }
        return file.getAbsolutePath();
    }

    public static String getDownloadFilename(Context context, String strName) {
        return getDownloadFilename(context, strName, true);
    }

    // 이름에 확장자가 없으면 URL 의 확장자를 붙인다.
    public static String getDownloadFilename2(Context context, BKJavaInterface.BKDownloadObj obj) {
        String strName = obj.strName;
        // The extension is taken with the query and fragment removed. A name of "lesson" with a
        // URL ending in "a.mp4?x=1" becomes "lesson.mp4". A name that already has an extension is
        // kept as it is.
        String strExt = getOnlyFileext(obj.strURL);
        if( getOnlyFileext(strName).length() < 1 && strExt.length() > 0 )
            strName = strName + "." + strExt;
        return getDownloadFilename(context, strName);
    }

    public static String getCaptureFilename(Context context, String strSrcFile, long lTime) {
        String strTitle = getOnlyFiletitle(strSrcFile);
        if( strTitle.length() < 1 )
            strTitle = "capture";
        // The title falls back to "capture" when the source has no file name. A source of
        // "/v/swing.mp4" with lTime 1500 gives "swing_1500_" followed by the timestamp and ".jpg".
        return new File(getRootPath(context), String.format(Locale.US, "%s_%d_%s.jpg", strTitle, lTime, getTimeString())).getAbsolutePath();
    }

    public static String getRECFilename(Context context, String strSrcFile) {
        String strTitle = getOnlyFiletitle(strSrcFile);
        if( strTitle.length() < 1 )
            strTitle = "record";
        return new File(getRootPath(context), strTitle + "_rec_" + getTimeString() + ".mp4").getAbsolutePath();
    }

    public static String getPoseFilename(Context context, String strSrcFile) {
        String strTitle = getOnlyFiletitle(strSrcFile);
        if( strTitle.length() < 1 )
            strTitle = "pose";
        // Unlike recordings and captures, trace videos go to the private proswing folder.
        return new File(getProswingPath(context), strTitle + "_trace_" + getTimeString() + ".mp4").getAbsolutePath();
    }

    //------------------------------------------------------------------------------------------
    // 파일 이름
    //------------------------------------------------------------------------------------------
    // 확장자 (점 제외, URL 의 ?, # 뒤는 제외), 없으면 ""
    public static String getOnlyFileext(String strPath) {
        if( strPath == null )
            return "";
        String strName = getOnlyFilename(strPath);
        int nEnd = strName.length();
        // The query and fragment are cut off before the dot is searched for. For "a.b.mp4?x=1#y",
        // whichever of '?' or '#' comes first ends the name, leaving "a.b.mp4" and returning
        // "mp4".
        int nQuery = strName.indexOf('?');
        if( nQuery >= 0 ) nEnd = nQuery;
        int nHash = strName.indexOf('#');
        if( nHash >= 0 && nHash < nEnd ) nEnd = nHash;
        strName = strName.substring(0, nEnd);
        int nDot = strName.lastIndexOf('.');
        return nDot < 0 ? "" : strName.substring(nDot + 1);
    }

    public static String getOnlyFilename(String strPath) {
        if( strPath == null )
            return "";
        // With no slash, lastIndexOf returns -1 and the whole string is returned.
        return strPath.substring(strPath.lastIndexOf('/') + 1);
    }

    public static String getOnlyFilepath(String strPath) {
        if( strPath == null )
            return "";
        int nSlash = strPath.lastIndexOf('/');
        // "/a/b.mp4" gives "/a", while "b.mp4" gives "" because there is no slash.
        return nSlash < 0 ? "" : strPath.substring(0, nSlash);
    }

    public static String getOnlyFiletitle(String strPath) {
        String strName = getOnlyFilename(strPath);
        int nDot = strName.lastIndexOf('.');
        // Only the last dot counts, so "a.tar.gz" gives "a.tar" and ".hidden" gives "".
        return nDot < 0 ? strName : strName.substring(0, nDot);
    }

    //------------------------------------------------------------------------------------------
    // 파일
    //------------------------------------------------------------------------------------------
    public static void filecopy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        // dst is truncated and overwritten if it already exists. Both streams are closed in
        // finally, even when a read or write throws.
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[32768];
            int length;
            while( (length = in.read(buffer)) > 0 )
                out.write(buffer, 0, length);
        } finally {
            in.close();
            out.close();
        }
    }

    // 파일 또는 폴더(하위 포함)를 지운다.
    public static boolean delete_file(Context context, String strPath) {
        File file = new File(strPath);
        // listFiles returns null for a plain file or an unreadable folder, and then only
        // file.delete runs.
        File[] files = file.listFiles();
        if( files != null ) {
            // Children are deleted first because File.delete removes only empty folders. A child
            // that cannot be deleted leaves the folder non-empty, so the final result is false.
            for( File child : files )
                delete_file(context, child.getPath());
        }
        return file.delete();
    }

    public static boolean makeFolder(String strPath) {
        File dir = new File(strPath);
        // Returns true when anything already exists at the path, whether it is a folder or a file.
        return dir.exists() || dir.mkdirs();
    }

    public static boolean isWritable(String strPath) {
        return new File(strPath).canWrite();
    }

    public static void sendMediaScan(Context context, String strPath) {
        // The MIME type is inferred from the extension because null is passed. The scan runs
        // asynchronously with no completion callback.
        MediaScannerConnection.scanFile(context, new String[]{ strPath }, null, null);
    }

    //------------------------------------------------------------------------------------------
    // Bitmap
    //------------------------------------------------------------------------------------------
    public static boolean saveBitmap(Bitmap bitmap, String strPath) {
        if( bitmap == null )
            return false;
        String strExt = getOnlyFileext(strPath).toLowerCase();
        // Only a "jpg" or "jpeg" extension (in any case) gives JPEG at quality 95. Every other
        // extension gives PNG, which ignores the quality value.
        Bitmap.CompressFormat format = (strExt.equals("jpg") || strExt.equals("jpeg")) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        File file = new File(strPath);
        // Missing parent folders are created so the stream can open.
        if( file.getParentFile() != null )
            file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean bRet = bitmap.compress(format, 95, out);
            out.close();
            return bRet;
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap error :" + strPath, e);
            return false;
        }
    }

    public static byte[] getByteFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 90, whatever format the bitmap came from.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap loadBitmap(Context context, int nResId) {
        return BitmapFactory.decodeResource(context.getResources(), nResId);
    }

    //------------------------------------------------------------------------------------------
    // 미디어 정보
    //------------------------------------------------------------------------------------------
    static long toLong(String strValue) {
        try {
            // Surrounding spaces are trimmed. Null, empty or non-numeric text gives 0.
            return strValue == null ? 0 : Long.parseLong(strValue.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 파일의 길이(ms), 크기, 해상도, 회전, MIME. 읽을 수 없으면 null
    public static BKMetaData getMediadata(Context context, String strFilename) {
        File file = new File(strFilename);
        // Returns null for a missing file, or when MediaMetadataRetriever throws because the file
        // cannot be read as media.
        if( !file.exists() )
            return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(strFilename);
            BKMetaData meta = new BKMetaData();
            meta.strFilename = strFilename;
            meta.strFolder = getOnlyFilepath(strFilename);
            meta.lFileSize = file.length();
            // Keys the file lacks give 0, so an image or audio file simply has zero width, height
            // or duration.
            meta.lDuration = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            meta.lBitrate = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            meta.lVideoWidth = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            meta.lVideoHeight = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            meta.lVideoRotation = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            String strMime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            meta.strMineType = strMime == null ? "" : strMime;
            // nProcess becomes 1 only when a positive duration was read.
            meta.nProcess = meta.lDuration > 0 ? 1 : 0;
            return meta;
        } catch (Exception e) {
            Log.e(TAG, "getMediadata error :" + strFilename, e);
            return null;
        } finally {
            try {
                // release is always called. Any exception it throws is ignored so that the result
                // already chosen is returned.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // 문자열
    //------------------------------------------------------------------------------------------
    public static String makeDurationFromSec(int nSec) {
        // 3725 gives "01:02:05" and 125 gives "02:05". Hours are not capped, so 100 hours or more
        // simply widens the first field.
        if( nSec >= 3600 )
            return String.format(Locale.US, "%02d:%02d:%02d", nSec / 3600, (nSec / 60) % 60, nSec % 60);
        return String.format(Locale.US, "%02d:%02d", nSec / 60, nSec % 60);
    }

    // bShort: 1시간 미만이면 시간을 뺀다.
    public static String getStringFromTime(long lTimeMs, boolean bShort) {
        long lSec = lTimeMs / 1000;
        // The milliseconds are truncated. 65000 ms gives "01:05" when bShort is true and
        // "00:01:05" otherwise.
        if( bShort && lSec < 3600 )
            return String.format(Locale.US, "%02d:%02d", lSec / 60, lSec % 60);
        return String.format(Locale.US, "%02d:%02d:%02d", lSec / 3600, (lSec / 60) % 60, lSec % 60);
    }

    public static String getStringFromSize(long lSize) {
        // Binary units with one decimal place, except two for GB: 1536 gives "1.5 KB", and
        // anything below 1024 is shown in bytes.
        if( lSize >= 1024L * 1024 * 1024 )
            return String.format(Locale.US, "%.2f GB", lSize / (1024.0 * 1024 * 1024));
        if( lSize >= 1024L * 1024 )
            return String.format(Locale.US, "%.1f MB", lSize / (1024.0 * 1024));
        if( lSize >= 1024L )
            return String.format(Locale.US, "%.1f KB", lSize / 1024.0);
        return lSize + " B";
    }

    public static int StringToInt(String strValue) {
        try {
            // Null input throws a NullPointerException, which is caught like bad numbers and
            // overflow, so all of these give 0.
            return Integer.parseInt(strValue.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // 태그/검색 입력: 30자, '#' 와 '"' 는 입력하지 않는다 (태그 구분자, SQL 문자열)
    public static void applyTextlimit(EditText edit) {
        InputFilter charFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for( int i = start; i < end; i++ ) {
                    char c = source.charAt(i);
                    if( c != '#' && c != '"' )
                        sb.append(c);
                }
                // Returning null keeps the input unchanged when nothing was removed. Otherwise the
                // filtered text replaces it, so typing "#golf" inserts "golf".
                return sb.length() == end - start ? null : sb.toString();
            }
        };
        // The filters run in array order. The 30-character cut happens before the characters are
        // removed, so a pasted 35-character text containing one '#' ends up with 29 characters.
        edit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(30), charFilter });
    }

    //------------------------------------------------------------------------------------------
    // 메모리 / 저장소
    //------------------------------------------------------------------------------------------
    static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        // A fresh MemoryInfo is read on every call, so the values are current.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    // KB
    public static long ReadAvailableMem(Context context) {
        return getMemoryInfo(context).availMem / 1024;
    }

    // KB
    public static long ReadMaxMem(Context context) {
        return getMemoryInfo(context).totalMem / 1024;
    }

    // BKCore 프레임 메모리 (MB): 전체 메모리의 1/4
    public static int getBKMaxMemsize(Context context) {
        // Integer division from bytes down to MB, then a quarter: 8 GiB of total memory gives
        // 2048.
        return (int) (getMemoryInfo(context).totalMem / 1024 / 1024 / 4);
    }

    public static long getAvailableInternalMemorySize() {
        // The count is in bytes and covers what this app may use on that volume.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getAvailableExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    //------------------------------------------------------------------------------------------
    // 권한
    //------------------------------------------------------------------------------------------
    public static boolean hasPermissionsGranted(Activity activity, String[] permissions) {
        // An empty array returns true.
        for( String permission : permissions ) {
            if( ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED )
                return false;
        }
        return true;
    }

    public static void requestVideoPermissions(Activity activity, String[] permissions) {
        // The result arrives in the activity's onRequestPermissionsResult with request code 1.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_VIDEO_PERMISSIONS);
    }

    //------------------------------------------------------------------------------------------
    // 기기 / 앱
    //------------------------------------------------------------------------------------------
    public static String getAndroidID(Context context) {
        String strID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return strID == null ? "" : strID;
    }

    public static String getPkgname(Context context) {
        return context.getPackageName();
    }

    // 서명 인증서의 SHA 해시 (Base64)
    public static String getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed.
            if( info.signatures == null || info.signatures.length < 1 )
                return "";
            Signature signature = info.signatures[0];
            // "SHA" names SHA-1, so the 20-byte digest encodes to a 28-character Base64 string.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "getHashKey error", e);
            return "";
        }
    }

    public static int getRotation(Activity activity) {
        // Returns a Surface rotation constant from 0 to 3, one per quarter turn.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    //------------------------------------------------------------------------------------------
    // 외부 앱 열기
    //------------------------------------------------------------------------------------------
    static void openURL(Context context, String strURL) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
        // NEW_TASK lets this start from a non-activity context. When no app can handle the URL,
        // only a log line is written.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openURL no activity :" + strURL);
        }
    }

    public static void openYoutube(Context context, String strURL) {
        openURL(context, strURL);
    }

    // https://play.google.com/store/apps/details?id=X 는 market://details?id=X 로 연다.
    public static void openPlaystore(Context context, String strURL) {
        int nIndex = strURL.indexOf("details?");
        if( nIndex >= 0 ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + strURL.substring(nIndex)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
            }
        }
        openURL(context, strURL);
    }

    //------------------------------------------------------------------------------------------
    // 웹뷰: 자바스크립트와 BKJavaInterface, 페이지 로드가 끝나면 handler 에 100.
    // nHandler_msg: 페이지의 loginResult 가 handler 에 보낼 메시지 번호
    //------------------------------------------------------------------------------------------
    public static void initWebview(WebView webview, final Handler handler, int nHandler_msg) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page scripts reach BKJavaInterface under the name JAVASCRIPT_INTERFACE_NAME. The handler
        // and message number are passed to it.
        webview.addJavascriptInterface(new BKJavaInterface(webview, handler, nHandler_msg), JAVASCRIPT_INTERFACE_NAME);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Message 100 is sent each time onPageFinished fires, which can be more than once
                // per navigation.
                if( handler != null )
                    handler.sendEmptyMessage(100);
            }
        });
    }

    //------------------------------------------------------------------------------------------
    // 서버 기능 만료일: "yyyy-MM-dd HH:mm:ss" (또는 "yyyy-MM-dd", 그 날까지). 지나지 않았으면 true
    //------------------------------------------------------------------------------------------
    public static boolean checkExpireDate(String strDate) {
        // Anything shorter than ten characters after trimming counts as expired.
        if( strDate == null || strDate.trim().length() < 10 )
            return false;
        strDate = strDate.trim();
        try {
            Date expire;
            // A date-only value is parsed at local midnight, and 86400000 ms (one day) is added.
            // The feature therefore stays valid until the start of the next day.
            if( strDate.length() == 10 )
                expire = new Date(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(strDate).getTime() + 86400000L);
            else
                expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(strDate);
            // Returns true only while the current time is strictly before the expiry.
            return new Date().before(expire);
        } catch (Exception e) {
            return false;
        }
    }

    //------------------------------------------------------------------------------------------
    // JSON
    //------------------------------------------------------------------------------------------
    public static <T> T parseJson(String strJson, Class<T> cls) {
        // Null or empty input, and JSON that Gson rejects, all give null.
        if( strJson == null || strJson.length() < 1 )
            return null;
        try {
            return new Gson().fromJson(strJson, cls);
        } catch (Exception e) {
            Log.e(TAG, "parseJson error :" + cls.getSimpleName(), e);
            return null;
        }
    }

    public static int getJSONInt(JSONObject obj, String strKey) {
        // A missing key or a non-numeric value gives 0. optInt also converts numeric strings such
        // as "12".
        return obj.optInt(strKey, 0);
    }

    public static String getJSONString(JSONObject obj, String strKey) {
        return obj.optString(strKey, "");
    }

    //------------------------------------------------------------------------------------------
    // 서버 요청
    //------------------------------------------------------------------------------------------
    static String readAll(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        while( (line = reader.readLine()) != null ) {
            // Lines are joined with '\n' only between them. Line endings are normalised and the
            // final newline is dropped; an empty body gives "".
            if( sb.length() > 0 )
                sb.append('\n');
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    // GET. 실패하면 ""
    public static String requestURL(String strURL) {
        return requestURL(strURL, null);
    }

    // strPostBody 가 있으면 form POST (application/x-www-form-urlencoded), 없으면 GET. 실패하면 ""
    public static String requestURL(String strURL, String strPostBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(strURL).openConnection();
            // Waits 10 s to connect and 30 s for each read before giving up.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if( strPostBody != null ) {
                // The body must already be form-encoded. The fixed length is the UTF-8 byte count,
                // not the character count, so each Hangul character counts as three bytes.
                byte[] body = strPostBody.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getInputStream throws for HTTP error statuses, so a server error also ends in the
            // catch and returns "". An error and an empty body look the same to the caller.
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, "requestURL error :" + strURL + ", " + e);
            return "";
        } finally {
            if( conn != null )
                conn.disconnect();
        }
    }

    // authinfo 인코딩: UTF-8 텍스트(JSON)의 URL-safe Base64, 줄바꿈/패딩 없음 ('-','_'; form 과 URL 에 그대로 쓴다)
    public static String makeAuthString(Context context, String strPlain) {
        // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_PADDING drops '='. For example, "{}"
        // encodes to "e30".
        return Base64.encodeToString(strPlain.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    // 서버 응답 디코딩 (makeAuthString 의 역). 실패하면 ""
    public static String makeAuthResult(String strResult) {
        if( strResult == null || strResult.trim().length() < 1 )
            return "";
        try {
            // The input is trimmed before decoding. Invalid Base64 throws and gives "", and the
            // decoded bytes are read as UTF-8.
            return new String(Base64.decode(strResult.trim(), Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "makeAuthResult error :" + e);
            return "";
        }
    }

    // 앱 로그(logcat)를 서버의 오류 로그 주소로 올린다 (multipart: authinfo, tag, logfile)
    public static void sendLogfileUpload(final Context context, final String strURL, final String strTag) {
        if( strURL == null || strURL.length() < 1 )
            return;
        // The thread is needed because the work runs logcat and a blocking upload. The calling
        // thread returns at once.
        new Thread() {
            @Override
            public void run() {
                File logFile = new File(getTempPath(context), "log_" + getTimeString() + ".txt");
                try {
                    // -d dumps the buffer and exits, so the read loop below ends. -t 2000 keeps
                    // only the last 2000 lines.
                    Process process = Runtime.getRuntime().exec(new String[]{ "logcat", "-d", "-t", "2000" });
                    FileOutputStream out = new FileOutputStream(logFile);
                    InputStream in = process.getInputStream();
                    byte[] buffer = new byte[8192];
                    int length;
                    while( (length = in.read(buffer)) > 0 )
                        out.write(buffer, 0, length);
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "sendLogfileUpload logcat error :" + e);
                }
                try {
                    // The file length doubles as the progress total. It is 0 when logcat wrote
                    // nothing, and the upload still goes ahead.
                    BKMultipartUtility multipart = new BKMultipartUtility(strURL, "UTF-8", logFile.length());
                    multipart.addFormField("authinfo", makeAuthString(context, BKURLTools.makeAuthInfo(context, null)));
                    multipart.addFormField("tag", strTag);
                    // If the log file was never created, only authinfo and tag are sent.
                    if( logFile.exists() )
                        multipart.addFilePart("logfile", logFile, null);
                    for( String line : multipart.finish() )
                        Log.d(TAG, "sendLogfileUpload response :" + line);
                } catch (IOException e) {
                    Log.e(TAG, "sendLogfileUpload error :" + e);
                }
                // The temporary log is deleted whether the upload succeeded or threw an
                // IOException.
                logFile.delete();
            }
        }.start();
    }

    //------------------------------------------------------------------------------------------
    // 소리 / 애니메이션
    //------------------------------------------------------------------------------------------
    static MediaActionSound mSound = null;

    // 2: 녹화 시작 (카운트다운 끝), 3: 녹화 정지 (자동 정지), 그 밖: 셔터
    public static void shootSound(Context context, int nType) {
        // The MediaActionSound is created on first use and then shared by every later call.
        if( mSound == null )
            mSound = new MediaActionSound();
        switch( nType ) {
            case 2:
                mSound.play(MediaActionSound.START_VIDEO_RECORDING);
                break;
            case 3:
                mSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                break;
            default:
                mSound.play(MediaActionSound.SHUTTER_CLICK);
                break;
        }
    }

    // 깜빡임
    public static void showAnimTwingle(View view) {
        // Fades from full opacity to 0.2 over 500 ms and back, so one full blink takes a second.
        // It repeats until the view's animation is cleared.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.2f);
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }
}

/*
 * Builds request metadata and performs blocking HTTP calls. makeAuthInfo lays caller parameters
 * over the device and user fields from makeJson_Authinfo. requestURL fetches a body with custom
 * headers, requestURL_put streams a file with progress callbacks, and getStreamURLFromYouTube4
 * turns a page link into a playable address, title and thumbnail by scanning the page's HTML with
 * regular expressions. Those three each open a new HttpURLConnection, disconnect it in finally and
 * report failure through the return value rather than by throwing, so they must run off the
 * Android main thread.
 */
package kr.velrovio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.webkit.MimeTypeMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.velrovio.iclooplayer.R;

public class BKURLTools {
    public static final String TAG = "BKURLTools";

    /**
     * onProg fires after every chunk is written. onClose fires exactly once at the end of
     * requestURL_put, with the HTTP status or -1.
     */
    public interface OnProgressListener {
        void onProg(String filename, long curr, long total);
        void onClose(int result, String filename);
    }

    //------------------------------------------------------------------------------------------
    // 요청 공통 정보: device_id, package, version, lang, user_id, login_type
    //------------------------------------------------------------------------------------------
    public static JSONObject makeJson_Authinfo(Context context) {
        // The default preferences supply the user; when nothing is stored they give "" and -1, and
        // the type is sent as the string "-1".
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject json = new JSONObject();
        try {
            String strVersion = "";
            // A failed version lookup leaves version as "" while the other fields are still
            // filled.
            try {
                strVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            json.put("device_id", BKTools.getAndroidID(context));
            json.put("package", context.getPackageName());
            json.put("version", strVersion);
            json.put("lang", context.getString(R.string.lang_name));
            json.put("user_id", pref.getString("user_id", ""));
            json.put("login_type", String.valueOf(pref.getInt("user_id_type", -1)));
        } catch (JSONException e) {
            Log.e(TAG, "makeJson_Authinfo error", e);
        }
        return json;
    }

    // 공통 정보에 mapParams 를 더한 JSON 텍스트 (같은 키는 mapParams 값)
    public static String makeAuthInfo(Context context, Map<String, String> mapParams) {
        JSONObject json = makeJson_Authinfo(context);
        if( mapParams != null ) {
            try {
                for( Map.Entry<String, String> entry : mapParams.entrySet() )
                    json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "makeAuthInfo error", e);
            }
        }
        return json.toString();
    }

    //------------------------------------------------------------------------------------------
    // 요청
    //------------------------------------------------------------------------------------------
    // 헤더를 붙인 GET. 실패하면 ""
    public static String requestURL(String strURL, Map<String, String> mapHeaders) {
        HttpURLConnection conn = null;
        try {
            // The connect timeout is 10 s and the read timeout is 30 s. For statuses of 400 and
            // above, getInputStream throws, so an HTTP error also returns "".
            conn = (HttpURLConnection) new URL(strURL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if( mapHeaders != null ) {
                for( Map.Entry<String, String> entry : mapHeaders.entrySet() )
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            return BKTools.readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, "requestURL error :" + strURL + ", " + e);
            return "";
        } finally {
            if( conn != null )
                conn.disconnect();
        }
    }

    // 파일을 PUT 으로 올린다. HTTP 응답 코드, 실패하면 -1
    public static int requestURL_put(Context context, String strURL, File file, OnProgressListener listener) {
        HttpURLConnection conn = null;
        int nResult = -1;
        try {
            // The MIME type comes from the lowercased file extension, because MimeTypeMap keys are
            // lowercase; an unknown extension falls back to application/octet-stream below.
            String strMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(BKTools.getOnlyFileext(file.getName()).toLowerCase());
            long lTotal = file.length();
            conn = (HttpURLConnection) new URL(strURL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", strMime == null ? "application/octet-stream" : strMime);
            // Sends Content-Length up front and streams without buffering the whole body, so
            // exactly lTotal bytes must be written.
            conn.setFixedLengthStreamingMode(lTotal);
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[32768];
            long lSent = 0;
            int length;
            // With 32768-byte reads, a 100000-byte file goes out in chunks of 32768, 32768, 32768
            // and 1696, and onProg reports 32768, 65536, 98304 and 100000.
            while( (length = in.read(buffer)) > 0 ) {
                out.write(buffer, 0, length);
                lSent += length;
                if( listener != null )
                    listener.onProg(file.getName(), lSent, lTotal);
            }
            in.close();
            out.close();
            // Any status is returned here, so a refused upload gives its code, for example 403; -1
            // only means an exception occurred before a response was read.
            nResult = conn.getResponseCode();
        } catch (Exception e) {
            Log.e(TAG, "requestURL_put error :" + e);
        } finally {
            if( conn != null )
                conn.disconnect();
        }
        // Runs after disconnect on both the success path and the failure path.
        if( listener != null )
            listener.onClose(nResult, file.getName());
        return nResult;
    }

    // 글 올리기: form POST authinfo=<인코딩된 값>. 응답 본문
    public static String reqPost_step3(Context context, String strURL, String strAuthinfo) {
        return BKTools.requestURL(strURL, "authinfo=" + strAuthinfo);
    }

    //------------------------------------------------------------------------------------------
    // 스트림 링크: 페이지를 받아 동영상 주소, 제목, 썸네일을 찾는다.
    // 링크 자체가 동영상이면 그 주소를 쓴다.
    //------------------------------------------------------------------------------------------
    static final Pattern PATTERN_META  = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a name followed by a double- or single-quoted value, captured in group 3 or group 4;
     * unquoted values are not matched.
     */
    static final Pattern PATTERN_ATTR  = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    static final Pattern PATTERN_MEDIA = Pattern.compile("<(video|source)\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    static final Pattern PATTERN_TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    /**
     * Returns the first attribute whose name matches case-insensitively. For example, getAttr on
     * <meta content='A'> with name "content" returns A from group 4; null means the attribute is
     * absent.
     */
    static String getAttr(String strTag, String strName) {
        Matcher m = PATTERN_ATTR.matcher(strTag);
        while( m.find() ) {
            if( m.group(1).equalsIgnoreCase(strName) )
                return m.group(3) != null ? m.group(3) : m.group(4);
        }
        return null;
    }

    // <meta property|name="strKey" content="...">
    static String findMeta(String strHtml, String strKey) {
        // property is preferred over name. A matching tag with empty content is skipped and the
        // search goes on to later tags; entities such as &amp; are decoded to &.
        Matcher m = PATTERN_META.matcher(strHtml);
        while( m.find() ) {
            String strTag = m.group();
            String strName = getAttr(strTag, "property");
            if( strName == null )
                strName = getAttr(strTag, "name");
            if( strKey.equalsIgnoreCase(strName) ) {
                String strContent = getAttr(strTag, "content");
                if( strContent != null && strContent.length() > 0 )
                    return Html.fromHtml(strContent).toString();
            }
        }
        return null;
    }

    public static BKYoutube.StreamingData2 getStreamURLFromYouTube4(Context context, String strLink) {
        BKYoutube.StreamingData2 data = new BKYoutube.StreamingData2();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(strLink.trim());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // HttpURLConnection follows same-protocol redirects by default, so this is the status
            // of the final response; anything but 200 returns -1.
            int nCode = conn.getResponseCode();
            if( nCode != HttpURLConnection.HTTP_OK ) {
                data.nReturn = -1;
                data.retDesc = "HTTP " + nCode;
                return data;
            }
            String strType = conn.getContentType();
            if( strType != null && (strType.startsWith("video/") || strType.contains("mpegurl")) ) {
                data.url = conn.getURL().toString();
                data.title = BKTools.getOnlyFilename(url.getPath());
                data.nReturn = 0;
                return data;
            }
            // The stream is looked up in this order: og:video:secure_url, og:video:url, og:video,
            // then the first video or source tag that has a src. A tag without src does not end
            // the scan.
            String strHtml = BKTools.readAll(conn.getInputStream());

            String strStream = findMeta(strHtml, "og:video:secure_url");
            if( strStream == null ) strStream = findMeta(strHtml, "og:video:url");
            if( strStream == null ) strStream = findMeta(strHtml, "og:video");
            if( strStream == null ) {
                Matcher m = PATTERN_MEDIA.matcher(strHtml);
                while( strStream == null && m.find() )
                    strStream = getAttr(m.group(), "src");
            }
            if( strStream == null || strStream.length() < 1 ) {
                data.nReturn = -2;
                data.retDesc = "no stream in page";
                return data;
            }
            data.url = new URL(conn.getURL(), strStream).toString();

            String strTitle = findMeta(strHtml, "og:title");
            // The fallback <title> matches only text without nested tags; it is decoded and
            // trimmed.
            if( strTitle == null ) {
                Matcher m = PATTERN_TITLE.matcher(strHtml);
                if( m.find() )
                    strTitle = Html.fromHtml(m.group(1)).toString().trim();
            }
            data.title = strTitle == null ? "" : strTitle;

            String strThumb = findMeta(strHtml, "og:image");
            // The thumbnail resolves the same way as the stream; a page without og:image gives "".
            data.thumbnail = strThumb == null ? "" : new URL(conn.getURL(), strThumb).toString();
            data.nReturn = 0;
        } catch (Exception e) {
            // Every exception, including a malformed link, gives -1 with the exception text,
            // whereas -2 means the page loaded but held no stream.
            Log.e(TAG, "getStreamURLFromYouTube4 error :" + strLink + ", " + e);
            data.nReturn = -1;
            data.retDesc = e.toString();
        } finally {
            if( conn != null )
                conn.disconnect();
        }
        return data;
    }
}

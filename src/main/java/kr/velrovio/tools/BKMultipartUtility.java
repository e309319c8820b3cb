/*
 * Builds and sends one multipart/form-data POST over a single HttpURLConnection, writing each part
 * as soon as it is added instead of collecting the whole body first. Calls must come in this
 * order: the constructor, then any addHeaderField calls, then any mix of addFormField and
 * addFilePart, then finish once. Writing the first part opens the output stream, and the request
 * headers can no longer change after that. File parts report a running byte count to an
 * OnProgressListener, and finish writes the closing boundary and returns the response body line by
 * line.
 */
package kr.velrovio.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

// multipart/form-data POST (블로킹). 파일 전송 중 진행률을 알린다.
public class BKMultipartUtility {
    public static final String TAG = "BKMultipartUtility";

    public interface OnProgressListener {
        void onProg(String filename, long percent, long outof);
        void onClose(int errCode, String result, String detail);
    }

    static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream = null;
    private long lTotalSize = 0;     // 보낼 파일 크기의 합 (진행률 기준)
    /**
     * Counts the file bytes written by every addFilePart call on this instance. It is never reset
     * between files, so progress is measured against lTotalSize for the whole request.
     */
    private long lSentSize = 0;

    public BKMultipartUtility(String requestURL, String charset, long totalSize) throws IOException {
        this.charset = charset;
        this.lTotalSize = totalSize;
        // The boundary only has to be absent from the part contents. Adding the millisecond clock
        // makes it differ from one request to the next.
        boundary = "----BKBoundary" + System.currentTimeMillis();

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // Chunked mode lets the body be sent without knowing its length in advance, in 32 KB
        // chunks.
        httpConn.setChunkedStreamingMode(32768);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    // 첫 파트를 쓸 때 연결한다. (헤더는 그 전에 더한다)
    private OutputStream getOutput() throws IOException {
        if( outputStream == null )
            outputStream = httpConn.getOutputStream();
        return outputStream;
    }

    private void write(String str) throws IOException {
        getOutput().write(str.getBytes(charset));
    }

    /**
     * Must be called before the first part is written. Once getOutput has connected,
     * HttpURLConnection no longer accepts request properties.
     */
    public void addHeaderField(String name, String value) {
        httpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        // A part is the boundary line, its headers, a blank line and then the value. The trailing
        // CRLF ends the value so the next boundary starts on a new line.
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        write("Content-Type: text/plain; charset=" + charset + LINE_FEED);
        write(LINE_FEED);
        write(value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile, OnProgressListener listener) throws IOException {
        String fileName = uploadFile.getName();
        // The content type is guessed from the extension, so "log.txt" gives text/plain. An
        // unknown extension gives null, and the part falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
        write("Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + LINE_FEED);
        write("Content-Transfer-Encoding: binary" + LINE_FEED);
        write(LINE_FEED);

        OutputStream out = getOutput();
        InputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[32768];
        int bytesRead;
        while( (bytesRead = inputStream.read(buffer)) != -1 ) {
            out.write(buffer, 0, bytesRead);
            // The count passed to onProg is cumulative and is in bytes, not a percentage. With
            // lTotalSize 100000 and two full 32768-byte reads, the listener sees 32768 and then
            // 65536.
            lSentSize += bytesRead;
            if( listener != null )
                listener.onProg(fileName, lSentSize, lTotalSize);
        }
        out.flush();
        inputStream.close();
        // This CRLF separates the raw file bytes from the boundary line that follows.
        write(LINE_FEED);
    }

    // 요청을 끝내고 응답을 줄 단위로 돌려준다. HTTP 200 이 아니면 IOException
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();
        // The closing delimiter is the boundary followed by two extra dashes. Closing the stream
        // ends the chunked body.
        write("--" + boundary + "--" + LINE_FEED);
        getOutput().close();

        int status = httpConn.getResponseCode();
        // Only status 200 counts as success. Any other code, including other 2xx codes,
        // disconnects and throws before the body is read.
        if( status != HttpURLConnection.HTTP_OK ) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        while( (line = reader.readLine()) != null )
            response.add(line);
        reader.close();
        httpConn.disconnect();
        return response;
    }
}

// Stand-in for VolleyPlus: com.android.volley.request.SimpleMultiPartRequest. Sends the string
// params and files as a multipart/form-data request over HttpURLConnection, reports upload
// progress on the main thread and answers with the reply as a string.
package com.android.volley.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMultiPartRequest extends Request<String> {
    private static final String CRLF = "\r\n";
    private static final int PROGRESS_STEP = 64 * 1024;

    private final Response.Listener<String> mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mStringParams = new LinkedHashMap<>();
    private final Map<String, String> mFileParams = new LinkedHashMap<>();
    private Response.ProgressListener mProgressListener = null;
    private boolean bFixedStreamingMode = false;

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public void addStringParam(String name, String value) {
        mStringParams.put(name, value);
    }

    public void addFile(String name, String filePath) {
        mFileParams.put(name, filePath);
    }

    public void setFixedStreamingMode(boolean fixedStreamingMode) {
        bFixedStreamingMode = fixedStreamingMode;
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null)
            mListener.onResponse(response);
    }

    @Override
    protected String performRequest() throws VolleyError {
        String strBoundary = "----MultiPart" + Long.toHexString(System.nanoTime());

        StringBuilder sbParams = new StringBuilder();
        for (Map.Entry<String, String> param : mStringParams.entrySet()) {
            sbParams.append("--").append(strBoundary).append(CRLF);
            sbParams.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(CRLF);
            sbParams.append("Content-Type: text/plain; charset=UTF-8").append(CRLF).append(CRLF);
            sbParams.append(param.getValue()).append(CRLF);
        }
        byte[] paramBytes = sbParams.toString().getBytes(StandardCharsets.UTF_8);

        Map<String, byte[]> fileHeads = new LinkedHashMap<>();
        long total = paramBytes.length;
        for (Map.Entry<String, String> param : mFileParams.entrySet()) {
            File file = new File(param.getValue());
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime == null)
                mime = "application/octet-stream";
            String head = "--" + strBoundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\"" + file.getName() + "\"" + CRLF
                    + "Content-Type: " + mime + CRLF
                    + "Content-Transfer-Encoding: binary" + CRLF + CRLF;
            byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
            fileHeads.put(param.getKey(), headBytes);
            total += headBytes.length + file.length() + CRLF.length();
        }
        byte[] tailBytes = ("--" + strBoundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8);
        total += tailBytes.length;

        HttpURLConnection conn = null;
        try {
            // No timeout or retry is set here, so the connection keeps the platform's default
            // timeouts, whereas Volley applies the request's retry policy and timeout to each
            // attempt.
            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            // Every method other than POST goes out as GET here, whereas Volley's own stack sends
            // PUT, DELETE and the rest by their names.
            conn.setRequestMethod(getMethod() == Method.POST ? "POST" : "GET");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + strBoundary);
            if (bFixedStreamingMode)
                conn.setFixedLengthStreamingMode(total);

            OutputStream out = conn.getOutputStream();
            long sent = 0;
            long reported = 0;
            out.write(paramBytes);
            sent += paramBytes.length;
            byte[] buffer = new byte[8192];
            for (Map.Entry<String, String> param : mFileParams.entrySet()) {
                byte[] headBytes = fileHeads.get(param.getKey());
                out.write(headBytes);
                sent += headBytes.length;
                InputStream in = new FileInputStream(param.getValue());
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        sent += n;
                        if (sent - reported >= PROGRESS_STEP) {
                            reported = sent;
                            postProgress(sent, total);
                        }
                    }
                } finally {
                    in.close();
                }
                out.write(CRLF.getBytes(StandardCharsets.UTF_8));
                sent += CRLF.length();
            }
            out.write(tailBytes);
            sent += tailBytes.length;
            out.flush();
            out.close();
            postProgress(sent, total);

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                int n;
                while ((n = in.read(buffer)) > 0)
                    reply.write(buffer, 0, n);
                in.close();
            }
            // Any status outside 200 to 299 fails with a VolleyError that holds only a message,
            // and the reply body read above is dropped, whereas Volley hands the status and body
            // to the error it raises.
            if (code < 200 || code > 299)
                throw new VolleyError("HTTP " + code + " " + getUrl());
            return new String(reply.toByteArray(), charsetOf(conn.getContentType()));
        } catch (IOException e) {
            throw new VolleyError(e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private void postProgress(final long transferred, final long total) {
        final Response.ProgressListener listener = mProgressListener;
        if (listener == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(transferred, total);
            }
        });
    }

    // The charset named in the reply's Content-Type, else UTF-8.
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset="))
                    return part.substring(8).replace("\"", "");
            }
        }
        return "UTF-8";
    }
}

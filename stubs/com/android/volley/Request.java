// Stand-in for VolleyPlus: com.android.volley.Request, the base of a request that RequestQueue
// runs on a worker thread (performRequest) and answers on the main thread.
package com.android.volley;

import com.android.volley.error.VolleyError;

public abstract class Request<T> {
    public interface Method {
        int POST = 1;
    }

    private final int nMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        nMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return nMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    // Runs on the queue's worker thread and returns the parsed reply.
    protected abstract T performRequest() throws VolleyError;

    // Runs on the main thread.
    protected abstract void deliverResponse(T response);

    // Runs on the main thread.
    public void deliverError(VolleyError error) {
        if (mErrorListener != null)
            mErrorListener.onErrorResponse(error);
    }
}

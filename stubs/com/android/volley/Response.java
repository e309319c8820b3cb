// Stand-in for VolleyPlus: com.android.volley.Response (its listener interfaces).
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }

    /**
     * No instances here, unlike Volley's success and error factories.
     */
    private Response() {
    }
}

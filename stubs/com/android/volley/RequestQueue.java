// Stand-in for VolleyPlus: com.android.volley.RequestQueue. Each added request runs on its own
// worker thread; the reply or the error is delivered on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

public class RequestQueue {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RequestQueue() {
    }

    /** Each request has its own thread, which ends with it: nothing is left to stop. */
    public void stop() {
    }

    public <T> Request<T> add(final Request<T> request) {
        new Thread("volley-" + request.getUrl()) {
            @Override
            public void run() {
                try {
                    final T response = request.performRequest();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(response);
                        }
                    });
                } catch (final VolleyError error) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                }
            }
        }.start();
        return request;
    }
}

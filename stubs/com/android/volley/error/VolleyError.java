// Stand-in for VolleyPlus: com.android.volley.error.VolleyError.
package com.android.volley.error;

/**
 * Carries no network response, unlike Volley's VolleyError.
 */
public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}

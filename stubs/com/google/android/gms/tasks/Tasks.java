// Stand-in for Google Play services Tasks API: com.google.android.gms.tasks.Tasks (completed
// tasks, as the other stand-ins hand them out).
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}

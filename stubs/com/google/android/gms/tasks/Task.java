package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Play services' Task, which no registry here serves. The stand-ins in stubs/ work
 * at once, so every task is made finished and tells each listener as soon as it is added.
 */
public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /**
     * Activity ignored; Play services unhooks it at onStop.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }
}

package com.google.android.gms.tasks;

/** Stand-in for Play services' OnCompleteListener, which no registry here serves. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

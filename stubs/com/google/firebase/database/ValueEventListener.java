package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's ValueEventListener, which no registry here serves. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}

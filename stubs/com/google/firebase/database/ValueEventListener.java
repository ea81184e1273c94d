// Stand-in for the Firebase Realtime Database client: a small in-memory database shared by the
// process. Not the real library.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

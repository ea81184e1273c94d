// Stand-in for the Firebase Realtime Database client: a small in-memory database shared by the
// process. Not the real library.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(String.join("/", FirebaseDatabase.split(this.path + "/" + path)));
    }

    public void setValue(Object value) {
        // Returns no Task, unlike Firebase.
        FirebaseDatabase.write(path, value);
    }

    public void removeValue() {
        FirebaseDatabase.write(path, null);
    }
}

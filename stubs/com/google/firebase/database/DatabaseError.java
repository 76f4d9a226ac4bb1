// Stand-in for Firebase Realtime Database's DatabaseError: the in-memory database never cancels a
// read, so onCancelled is never called and no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}

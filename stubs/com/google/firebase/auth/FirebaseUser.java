// Stand-in for Firebase Authentication's FirebaseUser: the signed-in user (the app only checks it
// against null).
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}

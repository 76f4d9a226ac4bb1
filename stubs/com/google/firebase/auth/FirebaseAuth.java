// Stand-in for Firebase Authentication (a sign-in service): one process-wide sign-in state. A
// Facebook credential with a token signs in; any other credential fails; signOut ends it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!FacebookAuthProvider.PROVIDER_ID.equals(credential.provider)
                || credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("sign-in refused: no Facebook token"));
        }
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult());
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}

/*
 * Logs whether the "all" topic subscription made after a fresh sign-in succeeded or failed, using
 * the same log tag as Dati's own subscription.
 */
package gartarix.olmelli.matchchain;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SubscribeListener implements OnCompleteListener<Void> {

    SignInListener signInListener;

    SubscribeListener(SignInListener signInListener){
        this.signInListener = signInListener;
    }

    @Override
    public void onComplete(Task<Void> task) {
        String msg = "Sottoscrizione avvenuta";
        if (!task.isSuccessful()) {
            msg = "Sottoscrizione fallita";
        }
        Log.i("AccessTokenManager", msg);
    }
}

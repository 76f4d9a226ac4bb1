/*
 * Once the token write made after a fresh sign-in succeeds, reaches Dati through the
 * SignInListener it holds and starts get_user_data.
 */
package gartarix.olmelli.matchchain;

import com.google.android.gms.tasks.OnSuccessListener;

class UserDataAfterTokenListener implements OnSuccessListener<Void> {

    SignInListener signInListener;

    UserDataAfterTokenListener(SignInListener signInListener){
        this.signInListener = signInListener;
    }

    @Override
    public void onSuccess(Void aVoid) {
        this.signInListener.dati.get_user_data();
    }
}

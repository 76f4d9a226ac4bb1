package gartarix.olmelli.matchchain;

import com.google.android.gms.tasks.OnSuccessListener;

class UserDataAfterTokenListener implements OnSuccessListener<Void> {

    SignInListener signInListener;

    UserDataAfterTokenListener(SignInListener o){
        this.signInListener = o;
    }

    @Override
    public void onSuccess(Void aVoid) {
        this.signInListener.dati.get_user_data();
    }
}

/*
 * Full-screen launch animation built on AwesomeSplash. initSplash fills ConfigSplash with a
 * circular reveal of 800 ms, the logo bouncing in over 700 ms, and the app name as a 30-size white
 * title over 700 ms. When the library reports that the animations have finished, it opens Home.
 */
package gartarix.olmelli.matchchain;

import android.content.Intent;
import android.view.WindowManager;

import com.daimajia.androidanimations.library.Techniques;
import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public class SplashScreen extends AwesomeSplash {

    @Override
    public void initSplash(ConfigSplash configSplash) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Home.FullScreencall(SplashScreen.this);

        //Customize Circular Reveal
        configSplash.setBackgroundColor(R.color.bg_splash);
        configSplash.setBackgroundColor(R.color.bg_splash);
        configSplash.setAnimCircularRevealDuration(800); //int ms
        configSplash.setRevealFlagX(3);
        configSplash.setRevealFlagY(2);

        //Customize Logo
        configSplash.setLogoSplash(R.drawable.launcherbig);
        configSplash.setAnimLogoSplashDuration(700); //int ms
        configSplash.setAnimLogoSplashTechnique(Techniques.BounceInDown);


        //Customize Title
        configSplash.setTitleSplash(getString(R.string.app_name));
        configSplash.setTitleTextColor(R.color.colorWhite);
        configSplash.setTitleTextSize(30f); //float value
        configSplash.setAnimTitleDuration(700);
    }

    @Override
    public void animationsFinished() {
        // The splash finishes before Home starts, so pressing back from Home does not return to
        // it.
        finish();
        startActivity(new Intent(this, Home.class));

    }
}

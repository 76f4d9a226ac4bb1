/*
 * Unlike the library's splash, which grows the background with a circular reveal, this stub only
 * waits out the reveal duration before showing the logo, and it always fades the title in instead
 * of using a configurable title technique.
 */
package com.viksaa.sssplash.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.viksaa.sssplash.lib.model.ConfigSplash;

/**
 * Stand-in for the AwesomeSplash library's splash activity. It asks initSplash for a config,
 * shows the background colour, logo and title in code, plays the logo's technique (YoYo) after
 * the reveal time, then the title, and calls animationsFinished when all durations have run.
 */
public abstract class AwesomeSplash extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigSplash config = new ConfigSplash();
        initSplash(config);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(getColor(config.getBackgroundColor()));
        final ImageView logo = new ImageView(this);
        if (config.getLogoSplash() != 0) {
            logo.setImageResource(config.getLogoSplash());
        }
        logo.setVisibility(View.INVISIBLE);
        root.addView(logo);
        final TextView title = new TextView(this);
        title.setText(config.getTitleSplash());
        title.setTextColor(getColor(config.getTitleTextColor()));
        title.setTextSize(config.getTitleTextSize());
        title.setGravity(Gravity.CENTER);
        title.setVisibility(View.INVISIBLE);
        root.addView(title);
        setContentView(root);

        final int reveal = config.getAnimCircularRevealDuration();
        final int logoMs = config.getAnimLogoSplashDuration();
        final Techniques technique = config.getAnimLogoSplashTechnique();
        final int titleMs = config.getAnimTitleDuration();
        handler.postDelayed(() -> {
            logo.setVisibility(View.VISIBLE);
            YoYo.with(technique).duration(logoMs).playOn(logo);
        }, reveal);
        handler.postDelayed(() -> {
            title.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(titleMs).playOn(title);
        }, reveal + logoMs);
        handler.postDelayed(this::animationsFinished, reveal + logoMs + titleMs);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

/*
 * The reveal flags are stored but never read here, while the library uses them to place the origin
 * of its circular reveal; this stub also has no setting for the title's animation technique.
 */
package com.viksaa.sssplash.lib.model;

import com.daimajia.androidanimations.library.Techniques;

/**
 * Stand-in for the AwesomeSplash library's ConfigSplash: what the splash shows and for how long.
 * Colours and the logo are resource ids; durations are in milliseconds.
 */
public class ConfigSplash {

    private int backgroundColor = android.R.color.black;
    private int animCircularRevealDuration = 1000;
    private int revealFlagX;
    private int revealFlagY;
    private int logoSplash;
    private int animLogoSplashDuration = 1000;
    private Techniques animLogoSplashTechnique = Techniques.FadeIn;
    private String titleSplash = "";
    private int titleTextColor = android.R.color.white;
    private float titleTextSize = 20f;
    private int animTitleDuration = 1000;

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int colorRes) { backgroundColor = colorRes; }

    public int getAnimCircularRevealDuration() { return animCircularRevealDuration; }
    public void setAnimCircularRevealDuration(int ms) { animCircularRevealDuration = ms; }

    public void setRevealFlagX(int flag) { revealFlagX = flag; }
    public void setRevealFlagY(int flag) { revealFlagY = flag; }

    public int getLogoSplash() { return logoSplash; }
    public void setLogoSplash(int drawableRes) { logoSplash = drawableRes; }

    public int getAnimLogoSplashDuration() { return animLogoSplashDuration; }
    public void setAnimLogoSplashDuration(int ms) { animLogoSplashDuration = ms; }

    public Techniques getAnimLogoSplashTechnique() { return animLogoSplashTechnique; }
    public void setAnimLogoSplashTechnique(Techniques technique) { animLogoSplashTechnique = technique; }

    public String getTitleSplash() { return titleSplash; }
    public void setTitleSplash(String title) { titleSplash = title; }

    public int getTitleTextColor() { return titleTextColor; }
    public void setTitleTextColor(int colorRes) { titleTextColor = colorRes; }

    public float getTitleTextSize() { return titleTextSize; }
    public void setTitleTextSize(float sp) { titleTextSize = sp; }

    public int getAnimTitleDuration() { return animTitleDuration; }
    public void setAnimTitleDuration(int ms) { animTitleDuration = ms; }
}

package com.facebook.appevents;

import android.app.Application;

/** Stand-in for the Facebook SDK's AppEventsLogger (a sign-in service's analytics): does nothing. */
public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}

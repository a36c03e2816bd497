package com.stephentuso.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Small replacement for the welcome-screen library, which no registry serves: it starts the
 * welcome activity on a first start only, never for a restored instance and never again once shown.
 */
public class WelcomeHelper {
    final Activity activity;
    final Class<?> welcomeActivity;

    public WelcomeHelper(Activity activity, Class<?> welcomeActivity) {
        this.activity = activity;
        this.welcomeActivity = welcomeActivity;
    }

    public void show(Bundle savedInstanceState) {
        String key = "shown_" + welcomeActivity.getName();
        SharedPreferences prefs = activity.getSharedPreferences("welcome_screen", Context.MODE_PRIVATE);
        if (savedInstanceState != null || prefs.getBoolean(key, false))
            return;
        // Marked when started, so leaving early still counts, unlike the library, which marks it
        // on completion.
        prefs.edit().putBoolean(key, true).apply();
        activity.startActivity(new Intent(activity, welcomeActivity));
    }
}

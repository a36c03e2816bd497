package com.stephentuso.welcome;

import android.support.v7.app.AppCompatActivity;

/**
 * Part of the small replacement for the welcome-screen library: the base of the welcome activity
 * that WelcomeHelper starts.
 */
public abstract class WelcomeActivity extends AppCompatActivity {
    /** Ends the welcome screen and goes back to the activity that showed it. */
    protected void completeWelcomeScreen() {
        finish();
    }
}

/*
 * The base class for the app's screens: each subclass's `onCreate` first runs the platform's
 * setup, then calls `MusicPlayer.start` with itself.
 */
package app.BraroTro;

import MyClasses.MusicPlayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens: the first one to open makes the app's player.
 */
public class MyBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicPlayer.start(this);
    }
}

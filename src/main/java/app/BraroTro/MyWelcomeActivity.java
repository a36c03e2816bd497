/*
 * A welcome screen with its own layout whose Start button ends the welcome flow.
 */
package app.BraroTro;

import android.os.Bundle;
import android.view.View;

import com.stephentuso.welcome.WelcomeActivity;

/**
 * The welcome screen shown on the first start: the app's name, what it does, and Start.
 */
public class MyWelcomeActivity extends WelcomeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `completeWelcomeScreen` is inherited from the welcome library's activity and
                // closes the screen as completed.
                completeWelcomeScreen();
            }
        });
    }
}

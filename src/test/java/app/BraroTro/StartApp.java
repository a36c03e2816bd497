/*
 * Runs the whole start flow as a launcher would and prints the visible text of each screen. It
 * shows the splash, then the welcome screen if the splash started one, then the first-run dialog
 * if any, pressing its Start button. Last comes MainActivity, once the splash finishes. It is a
 * JUnit test only so Robolectric can host the activities, and it asserts nothing.
 */
package app.BraroTro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README), not a test: runs the backend stand-in, launches SplachScreenActivity
 * as the launcher does, and prints what each screen shows on the way to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {
    @Test
    public void start() throws Exception {
        startBackend(DATA);
        grantStorage();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplachScreenActivity.class);
        ActivityController<SplachScreenActivity> splash = Robolectric.buildActivity(SplachScreenActivity.class, launch).setup();
        print(splash.get());
        // Peeking leaves the intent in Robolectric's queue of started activities.
        Intent welcome = shadowOf(splash.get()).peekNextStartedActivity();
        if (welcome != null)
            print(Robolectric.buildActivity(MyWelcomeActivity.class, welcome).setup().get());
        Dialog first = ShadowDialog.getLatestDialog();
        if (first != null) {
            System.out.println("== first-run dialog\n" + texts(first.getWindow().getDecorView()));
            first.findViewById(R.id.start).performClick();
            System.out.println("(Start pressed)");
        }
        waitFor(() -> splash.get().isFinishing());
        // MainActivity is built from the intent the splash started, so it gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(splash.get(), MainActivity.class)).setup().get();
        // Waits two seconds of wall time so background loading can fill the main screen before it
        // is printed.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        print(main);
    }

    static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")\n" + texts(a.getWindow().getDecorView()));
    }

    /**
     * A depth-first walk: hidden views add nothing, and neither do their children. A TextView adds
     * its text indented, unless the text is empty. A group joins its children's text in child
     * order. For example, a visible group holding a "Play" button and a hidden label gives "
     * Play\n".
     */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText().length() > 0 ? "  " + ((TextView) v).getText() + "\n" : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}

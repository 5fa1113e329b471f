/*
 * Starts the app as the manifest declares it under Robolectric and prints what the user would see.
 * It resolves the launcher Activity from the package manager's launch intent, builds it, and
 * advances the main looper in 100 ms steps until that Activity starts another one. The last screen
 * reached then has its visible texts and web page addresses printed.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on the Android host (Robolectric): the manifest's Application, then its launcher
 * Activity, the main looper run until the next screen is up, and the texts that screen shows.
 * Run by name (README); plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + " started");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = launch.getComponent().getClassName();
        Class<? extends Activity> launcherClass;
        try {
            // A launcher named in the manifest but not compiled ends the test here after printing,
            // without failing.
            launcherClass = Class.forName(launcher).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Launcher " + launcher + " is not in the build yet: the start ends at the Application.");
            return;
        }
        Activity screen = Robolectric.buildActivity(launcherClass, launch).setup().get();
        // Up to 200 steps of 100 ms, about 20 s of looper time, for the launcher to start its next
        // screen; only the first such screen is built.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                print(screen);
                Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(nextClass, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                break;
            }
        }
        // Prints the launcher itself if no next screen was started, otherwise the screen it led
        // to.
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println("Screen " + screen.getClass().getName() + " shows:");
        print(screen.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the view tree depth-first with the same indent at every depth; an invisible view hides
     * its whole subtree. A TextView is printed only when its text is non-empty, and a WebView as
     * the URL it last loaded.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}

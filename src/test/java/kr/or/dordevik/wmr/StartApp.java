/*
 * Walks the app's chain of screens and asserts nothing. It builds the launcher and prints its
 * class, plus its WebView's URL when it has one. It then lets five seconds of main-looper time
 * pass so that delayed starts fire, builds whatever activity was started from its intent, and
 * repeats until a screen starts nothing.
 */
package kr.or.dordevik.wmr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a device would: the launcher activity first, then each
 * activity that the current one starts, printing every screen and the page its WebView shows.
 * Run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
        while (screen != null) {
            WebView web = screen.findViewById(R.id.WebView01);
            System.out.println("Screen: " + screen.getClass().getSimpleName()
                    + (web == null ? "" : " showing " + web.getUrl()));
            // Five seconds covers IntroActivity's two-second delay; a screen that starts its
            // successor any later ends the walk early.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The started intent is passed on, so the next screen sees the same extras and
            // components.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }
}

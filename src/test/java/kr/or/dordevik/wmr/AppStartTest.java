/*
 * Checks the two ways into the web screen under Robolectric. IntroActivity shows the main layout
 * and starts WebViewActivity only once two seconds of main-looper time have passed, finishing
 * itself at that point. MainActivity shows the same layout, starts WebViewActivity at once and
 * stays open beneath it.
 */
package kr.or.dordevik.wmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.or.dordevik.wmr.activity.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Layout main: its title text sits in the content view. */
    private static void assertShowsMain(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content frame's first child is the layout root, and the root's first child is taken
        // as the title, so this fails if the layout's order changes.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
    }

    @Test
    public void launchShowsIntroThenOpensWebScreenAndFinishesIntro() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        assertShowsMain(intro);
        // Nothing may be started before the delay has run out.
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Advances the paused main looper by exactly the 2000 ms that IntroActivity posts, which
        // runs the delayed launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(WebViewActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void mainScreenStartsWebScreenOnTopAndStays() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertShowsMain(main);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
    }
}

/*
 * Shows the main layout as a splash screen, then after 2000 ms on the main looper runs
 * IntroLauncher, which starts WebViewActivity and finishes this screen.
 */
package kr.or.dordevik.wmr;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher screen. It shows the intro, then IntroLauncher opens WebViewActivity after a short delay.
 */
public class IntroActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        new Handler().postDelayed(new IntroLauncher(this), 2000);
    }
}

/*
 * Runs once to open WebViewActivity and then finish IntroActivity, so back from the web screen
 * does not return to the intro.
 */
package kr.or.dordevik.wmr;

import android.content.Intent;

class IntroLauncher implements Runnable 
{
    final IntroActivity activity;

    IntroLauncher(IntroActivity activity) 
    {
        this.activity = activity;
    }

    @Override
    public void run() 
    {
    	Intent intent = new Intent(activity, kr.or.dordevik.wmr.activity.WebViewActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}

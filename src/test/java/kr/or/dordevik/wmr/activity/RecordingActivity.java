/*
 * Counts calls to onResumeDelayed and to the two notify hooks instead of running them, and exposes
 * positiveConfirmed, so WebViewActivityTest can check when the base screen triggers each one.
 */
package kr.or.dordevik.wmr.activity;

/** The web screen with BaseActivity's hooks recorded, for the tests of the common screen rules. */
public class RecordingActivity extends WebViewActivity {
    int resumedDelayed;
    int positiveNotified;
    int negativeNotified;

    boolean positiveConfirmed() {
        return positiveConfirmed;
    }

    @Override
    public void onResumeDelayed() {
        resumedDelayed++;
    }

    @Override
    protected void notifyPositiveAlert2() {
        positiveNotified++;
    }

    @Override
    protected void notifyNegativeAlert2() {
        negativeNotified++;
    }
}

/*
 * Runs the web screen through RecordingActivity under Robolectric. It checks the main page and
 * bridge set up at start, the bottom bar's page buttons and the back key's warn-then-exit flow. It
 * also covers exit through a guarded System.exit, media links, page alerts and geolocation, the
 * GPS prompt, dialing and starting the AR screen. Finally it checks BaseActivity's common rules
 * for the window, intents, results and dialogs. Dialogs and toasts are read from Robolectric's
 * shadows, and the main looper is idled wherever the screen posts its work.
 */
package kr.or.dordevik.wmr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import kr.or.dordevik.wmr.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    static final String PAGES = "file:///android_asset/WebContent/";
    static final String MAIN = PAGES + "m3/main.html";

    ActivityController<RecordingActivity> controller;
    RecordingActivity activity;
    WebView webView;
    WebAppInterface bridge;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.WebView01);
        // The bridge is fetched by the same name that pages use to call it.
        bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("HybridAppBridge");
    }

    private void clickButton(int index) {
        // The bottom bar is the WebView's next sibling, and its children are the buttons in order.
        ViewGroup bar = (ViewGroup) ((ViewGroup) webView.getParent()).getChildAt(1);
        bar.getChildAt(index).performClick();
    }

    private static void idle() {
        // Dialogs and result handling are posted to the main looper, so idling runs them before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webScreenLoadsMainPageWithBridgeAndClients() throws Exception {
        assertEquals(MAIN, webView.getUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof WebViewChromeClient);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof MediaAwareWebViewClient);
        assertSame(activity, bridge.activity);
        // Every bridge method needs @JavascriptInterface; without it, WebView hides the method
        // from pages on API 17 and later.
        for (java.lang.reflect.Method method : WebAppInterface.class.getDeclaredMethods()) {
            assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
        }
        for (String page : new String[] {"m3", "m6", "m7"}) {
            // open throws for a missing asset, so this fails if any page the buttons load is not
            // bundled.
            activity.getAssets().open("WebContent/" + page + "/main.html").close();
        }
    }

    @Test
    public void bottomButtonsLoadTheirPages() {
        clickButton(2);
        assertEquals(PAGES + "m7/main.html", webView.getUrl());
        clickButton(3);
        assertEquals(PAGES + "m6/main.html", webView.getUrl());
        // The count is reset first so the next assertion shows that button 1 sets it.
        activity.backPressCount = 0;
        clickButton(1);
        assertEquals(MAIN, webView.getUrl());
        assertEquals(1, activity.backPressCount);
    }

    @Test
    public void backOnMainPageWarnsThenAsksToExit() {
        activity.onBackPressed();
        // The first back on the main page only warns with a toast.
        assertEquals("뒤로가기를 한번더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After the warning, button 0 brings up the exit confirmation.
        clickButton(0);
        assertEquals("지금 종료하시겠습니까?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backOnOtherPageStepsBackAndResetsCount() {
        // This first back sets the count and shows the test's only toast.
        activity.onBackPressed();
        shadowOf(webView).pushEntryToHistory(MAIN);
        // goSearch leaves the main page, so the next back happens on another page.
        activity.goSearch(null);
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        activity.onBackPressed();
        // Off the main page, back steps once through history and leaves both the count and the
        // toast count unchanged.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, activity.backPressCount);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void exitConfirmEndsAppAndCancelOnlyCloses() {
        clickButton(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("종료", shadowOf(dialog).getTitle().toString());
        // Cancel only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.goEnd(null);
        int[] exitStatus = {-1};
        // System.exit would end the test JVM, so checkExit records the status and throws instead.
        // checkPermission is left empty so that every other check still passes, including removing
        // this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit stopped by the test");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException expected) {
            // System.exit was reached
        } finally {
            // The manager is removed in finally, so later tests run without it even when the click
            // throws.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void mediaLinksOpenViewerAndOtherLinksStayInWebView() {
        MediaAwareWebViewClient client = (MediaAwareWebViewClient) shadowOf(webView).getWebViewClient();
        // An .mp4 link goes to a viewer intent carrying the video MIME type.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.test/clip.mp4"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.test/clip.mp4", view.getDataString());
        assertEquals("video/mp4", view.getType());

        // Other URLs are also claimed, but they are loaded into the same WebView and no intent is
        // sent.
        assertTrue(client.shouldOverrideUrlLoading(webView, PAGES + "m6/main.html"));
        assertNull(nextStarted());
        assertEquals(PAGES + "m6/main.html", webView.getUrl());
    }

    @Test
    public void pageAlertShowsNativeDialogAndGeolocationIsGranted() {
        WebViewChromeClient chrome = (WebViewChromeClient) shadowOf(webView).getWebChromeClient();
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // onJsAlert returns true after showing its own dialog, and it confirms the JsResult at
        // once without waiting for a button.
        assertTrue(chrome.onJsAlert(webView, MAIN, "hello", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert", shadowOf(dialog).getTitle().toString());
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        assertEquals("확인", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(confirmed[0]);

        boolean[] granted = {false};
        // Geolocation is allowed for the origin, so the page can read its position.
        chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
        // Called only to check that progress updates do not throw.
        chrome.onProgressChanged(webView, 50);
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() throws InterruptedException {
        LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // With GPS on, the check shows nothing.
        bridge.isCheckGPS();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Thread page = new Thread(bridge::isCheckGPS); // pages call the bridge off the UI thread
        page.start();
        page.join();
        // The dialog only appears after idling, since the bridge call runs off the main thread.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS안내", shadowOf(dialog).getTitle().toString());
        // The dialog is not cancelable, so the user must pick a button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void phoneCallDials() {
        bridge.phoneCall("tel:020000000");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020000000", dial.getDataString());
    }

    @Test
    public void mapCameraStartsOverlayWithExtras() {
        bridge.mapCamera("샘플", "37.5", "126.9", "37.6", "127.0");
        Intent ar = nextStarted();
        assertEquals(Overlay.class.getName(), ar.getComponent().getClassName());
        assertEquals("샘플", ar.getStringExtra("TargetNm"));
        assertEquals("37.5", ar.getStringExtra("StartPosX"));
        assertEquals("126.9", ar.getStringExtra("StartPosY"));
        assertEquals("37.6", ar.getStringExtra("TargetPosX"));
        assertEquals("127.0", ar.getStringExtra("TargetPosY"));
    }

    @Test
    public void commonScreenRules() {
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // onResumeDelayed ran once during setup.
        assertEquals(1, activity.resumedDelayed);

        Intent newer = new Intent(activity, RecordingActivity.class).putExtra("n", 2);
        controller.newIntent(newer);
        // A new intent replaces the one that getIntent returns.
        assertSame(newer, activity.getIntent());

        Intent child = new Intent(activity, Overlay.class);
        activity.startActivityForResult(child, 1);
        // RESULT_OK from a child keeps this screen open, while RESULT_CANCELED finishes it.
        shadowOf(activity).receiveResult(child, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        activity.startActivityForResult(child, 1);
        shadowOf(activity).receiveResult(child, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    private AlertDialog showAlert(int id, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative) {
        // The id picks the dialog: 11 has a message and three buttons, and 12 shows the title with
        // no message.
        activity.showAlert2(id, "제목", "내용", "예", "아니오", "나중에", positive, negative);
        // Idling first means any posted show has run before the latest dialog is read.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void confirmDialogWithDefaultHandlers() {
        AlertDialog dialog = showAlert(11, null, null);
        assertEquals("제목", shadowOf(dialog).getTitle().toString());
        assertEquals("내용", shadowOf(dialog).getMessage().toString());
        assertEquals("예", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("아니오", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("나중에", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // With no positive handler, the default one sets positiveConfirmed and calls
        // notifyPositiveAlert2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.positiveConfirmed());
        assertEquals(1, activity.positiveNotified);

        dialog = showAlert(11, null, null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, activity.negativeNotified);
    }

    @Test
    public void confirmDialogWithGivenHandlersAndShortDialog() {
        int[] clicks = {0, 0};
        // A given handler replaces the default, so the notify hook is not called.
        AlertDialog dialog = showAlert(11, (d, w) -> clicks[0]++, (d, w) -> clicks[1]++);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, clicks[0]);
        assertEquals(0, activity.positiveNotified);

        dialog = showAlert(12, null, (d, w) -> clicks[1]++);
        assertEquals("제목", shadowOf(dialog).getTitle().toString());
        assertTrue(TextUtils.isEmpty(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, clicks[1]);
        assertEquals(0, activity.negativeNotified);

        dialog = showAlert(11, (d, w) -> clicks[0]++, null);
        // A device prepares the reused dialog 11 again on each show; Robolectric only once.
        ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog",
                ClassParameter.from(int.class, 11), ClassParameter.from(Dialog.class, dialog));
        // After the dialog is prepared again, the negative handler is null, so the default notify
        // runs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, clicks[1]);
        assertEquals(1, activity.negativeNotified);
    }
}

/*
 * Bridge whose public methods page JavaScript can call through the WebView. It relays a GPS check
 * to the activity on the UI thread, launches the Overlay AR screen with a destination, and opens
 * the phone dialer. Arguments arrive from the page as strings and are passed on unchanged.
 */
package kr.or.dordevik.wmr.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

class WebAppInterface {

    final WebViewActivity activity;

    WebAppInterface(WebViewActivity ref) {
        activity = ref;
    }

    /* GPS 수신 */
    @JavascriptInterface
    public void isCheckGPS() {
        // Page scripts call the bridge on a background thread; the dialog needs the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.checkGpsEnabled();
            }
        });
    }

    /* 지도 AR 실행 */
    @JavascriptInterface
    public void mapCamera(String TargetNm, String StartPosX, String StartPosY, String TargetPosX, String TargetPosY) {
        // The five strings are put into the intent as extras keyed by the parameter names, so
        // Overlay has to read them with the same keys; the coordinates stay as text.
        Intent intent = new Intent(activity, Overlay.class);
        intent.putExtra("TargetNm", TargetNm);
        intent.putExtra("StartPosX", StartPosX);
        intent.putExtra("StartPosY", StartPosY);
        intent.putExtra("TargetPosX", TargetPosX);
        intent.putExtra("TargetPosY", TargetPosY);
        activity.startActivity(intent);
    }

    /* 전화걸기 */
    @JavascriptInterface
    public void phoneCall(String phoneNumber) {
        // ACTION_DIAL only opens the dialer and does not place a call; the string is parsed as
        // given, so the page must supply a tel: URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        activity.startActivity(intent);
    }
}

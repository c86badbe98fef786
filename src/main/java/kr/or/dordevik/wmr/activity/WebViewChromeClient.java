/*
 * Chrome client for the activity's WebView. It grants page geolocation requests, forwards load
 * progress to the activity's progress bar, and shows JavaScript alerts as a native dialog built on
 * activityRef.
 */
package kr.or.dordevik.wmr.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {

    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The video poster and loading-view overrides only return WebChromeClient's defaults.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();

    }

    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    /* GPS 위치 정보 권한 */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        // Every origin is allowed; retain=false means the grant is not remembered, so the WebView
        // asks again on later requests.
        callback.invoke(origin, true, false);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports progress as 0..100 while Activity.setProgress takes 0..10000, so 50
        // becomes 5000.
        activity.activityRef.setProgress(newProgress * 100);
    }

    /* Javascript Alert */
    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        Log.d("LOG_TAG", message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.activityRef);
        builder.setMessage(message);
        builder.setTitle("Alert");
        // The dialog's only button has no listener and just dismisses the dialog.
        builder.setPositiveButton("확인", null);
        builder.show();
        // The result is confirmed at once, so the page script continues without waiting for the
        // button; returning true stops the WebView from showing its own alert.
        result.confirm();
        return true;
    }

}

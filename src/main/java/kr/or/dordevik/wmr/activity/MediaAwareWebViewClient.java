/*
 * Routes every link the WebView would navigate to: media URLs are handed to another app through an
 * ACTION_VIEW intent, and everything else is loaded in the same WebView.
 */
package kr.or.dordevik.wmr.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.or.dordevik.wmr.logging.DebugLog;

class MediaAwareWebViewClient extends WebViewClient {

    final WebViewActivity activity;

    MediaAwareWebViewClient(WebViewActivity webViewActivity) {
        super();
        this.activity = webViewActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.debug("url : " + url);
        // The MIME type comes only from the URL's file extension; e.g. a URL ending in ".mp4" maps
        // to "video/mp4" and goes to an external player, while a URL with no known extension
        // yields null and loads in the WebView.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension);
        DebugLog.debug("mimeType : " + mimeType);
        // The rtsp test is reached only when a MIME type was found, so an rtsp URL without a
        // recognised extension still goes to loadUrl.
        if (mimeType != null && (mimeType.startsWith("video") || mimeType.startsWith("audio") || url.startsWith("rtsp"))) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(url), mimeType);
            activity.activityRef.startActivity(i);
        } else {
            activity.webView.loadUrl(url);
        }
        // Returning true stops the WebView from loading the URL itself, because both branches
        // above have already handled it.
        return true;
    }

}

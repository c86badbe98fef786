/*
 * Dialog button handler that opens the system location-source settings screen from
 * WebViewActivity.
 */
package kr.or.dordevik.wmr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class GpsSettingsClickListener implements DialogInterface.OnClickListener {

    final WebViewActivity activity;

    GpsSettingsClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any button this listener is attached to opens the
        // settings screen.
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }

}

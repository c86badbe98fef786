/*
 * Back-key handler for the AR dialog that clears the overlay's selected POI and closes the dialog.
 */
package kr.or.dordevik.wmr.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class OverlayKeyListener implements DialogInterface.OnKeyListener {

    final Overlay overlay;

    OverlayKeyListener(Overlay overlay) {
        this.overlay = overlay;
    }

    /**
     * AR 전용 - 뒤로가기 키 클릭시
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Resetting selectedIndex to -1 makes RadarView draw every icon unselected; other keys
            // return false and keep their default handling.
            overlay.selectedIndex = -1;
            dialog.cancel();
            return true;
        }
        return false;
    }
}

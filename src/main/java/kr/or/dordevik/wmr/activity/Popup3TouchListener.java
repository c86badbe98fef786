/*
 * Touch handler for the third button of a popup dialog. It shows the pressed image while the
 * finger is down. On release it drops the overlay's selected POI and closes the dialog.
 */
package kr.or.dordevik.wmr.activity;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import kr.or.dordevik.wmr.R;

class Popup3TouchListener implements View.OnTouchListener {

    final Overlay overlay;
    private final ImageButton button;
    private final Dialog dialog;

    Popup3TouchListener(Overlay overlay, ImageButton button, Dialog dialog) {
        this.overlay = overlay;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on ACTION_DOWN keeps the gesture routed to this listener, so
            // ACTION_UP arrives; ACTION_MOVE is swallowed.
            case MotionEvent.ACTION_DOWN:
                button.setImageResource(R.drawable.ar_popup1_btn3_sel);
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                button.setImageResource(R.drawable.ar_popup1_btn3_nor);
                // Clearing selectedIndex puts the selected icon back to its normal bitmap in
                // RadarView; actions other than down, move and up return false.
                overlay.selectedIndex = -1;
                dialog.cancel();
                return true;
        }
        return false;
    }
}

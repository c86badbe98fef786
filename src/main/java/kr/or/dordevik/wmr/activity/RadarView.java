/*
 * Draws the AR layer: three radius buttons at the top, a scrolling compass strip along the bottom,
 * an icon and label for each point of interest inside the visible arc, and, once a direction is
 * chosen, a centred turn arrow with the remaining distance. All state lives in the shared Overlay.
 * Each frame reads its heading, bearings, ratios and targets, and writes radius, selection, icon
 * positions and flags back to it. onTouchEvent only records a tap and raises touchPending; the
 * next onDraw hit-tests that tap and consumes it.
 */
package kr.or.dordevik.wmr.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import kr.or.dordevik.wmr.R;

/*
 * In charge of drawing the various figures visualized in AR, basically a extension of View
 */
class RadarView extends View {

    /**
     * Position of the last recorded tap; it is only read while overlay.touchPending is true, and
     * it is set before that flag is raised.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * Indices 0 and 1 hold the unselected icons and 2 and 3 the selected ones; the even index of
     * each pair is used when the target's type equals "지점".
     */
    private Bitmap[] navIcons;
    /**
     * The first index is the radius button (1, 2 or 5 km); the second is 0 for normal and 1 for
     * the highlighted bitmap that matches overlay.radiusIndex.
     */
    private Bitmap[][] positionIcons;
    /**
     * Indexed by overlay.directionIndex: 0 holds ar_right, 1 holds ar_center and 2 holds ar_left.
     */
    private Bitmap[] directionIcons;
    private Bitmap background;
    private Bitmap scaleBitmap;
    private Bitmap box;
    private Bitmap kmBackground;
    private Bitmap titleBackground;
    /**
     * Arc in degrees that spans the full view width; a POI whose aligned angle falls outside it is
     * not drawn.
     */
    double angleScale;
    final Overlay overlay;

    /*
     * In constructor methods, rendering context and Overlay object to hold  are retrieved.
     * Images are also loaded for later use.
     * */
    public RadarView(Overlay overlay, Context context) {
        super(context);
        this.navIcons = new Bitmap[4];
        this.overlay = overlay;
        this.positionIcons = new Bitmap[3][2];
        this.directionIcons = new Bitmap[3];
        navIcons[2] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_navi_icon_sel1);
        navIcons[3] = BitmapFactory.decodeResource(context.getResources(),
                                                   R.drawable.ar_navi_icon_sel2);

        background = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_bg);

        directionIcons[0] = BitmapFactory.decodeResource(context.getResources(),       R.drawable.ar_right);
        directionIcons[1] = BitmapFactory.decodeResource(context.getResources(),       R.drawable.ar_center);
        directionIcons[2] = BitmapFactory.decodeResource(context.getResources(),       R.drawable.ar_left);
        navIcons[0] = BitmapFactory
                .decodeResource(context.getResources(),
                                R.drawable.ar_navi_icon1);
        navIcons[1] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_navi_icon2);
        scaleBitmap = BitmapFactory.decodeResource(context.getResources(),             R.drawable.ar_bg);
        box = BitmapFactory.decodeResource(context.getResources(), R.drawable.ar_box);
        positionIcons[0][0] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_position_1km_nor);
        positionIcons[1][0] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_position_2km_nor);
        positionIcons[2][0] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_position_5km_nor);
        positionIcons[0][1] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_position_1km_sel);
        positionIcons[1][1] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_position_2km_sel);
        positionIcons[2][1] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_position_5km_sel);
        kmBackground = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_km_bg);
        titleBackground = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ar_map_titlebg);
        // The box's share of the scale strip's width sets the visible arc; e.g. a 320px box over a
        // 1280px strip gives 360 × 0.25 = 90 degrees.
        angleScale = 360.0 * ((double) box.getWidth() / scaleBitmap.getWidth());
        setFocusable(true);
    }

    /*
     * Rotate at the designated angle, with respect to the current direction.
     * This lets calculated AR icon location displays anywhere on the screen where it needs to be.
     * */
    public double alignAngle(double currentAngle, double poiAngle) {
        // Maps the difference between heading and POI bearing into 0..angleScale for a visible
        // POI, or to -1 when it is outside the arc; a negative POI bearing is first moved into
        // 0..360.
        poiAngle = (poiAngle < 0) ? poiAngle + 360 : poiAngle;
        currentAngle = currentAngle - poiAngle;
        // Direct case: with angleScale 90, heading 100 and POI 80, the difference 20 plus half of
        // 90 gives 65.
        if (currentAngle > -(angleScale / 2) && angleScale / 2 > currentAngle) {
            currentAngle += angleScale / 2;
        } else if (currentAngle < -(360.0 - angleScale / 2)) {
            currentAngle += angleScale / 2 + 360.0;
        } else if (currentAngle > (360.0 - angleScale / 2)) {
            currentAngle -= (360.0 - angleScale / 2);
        } else {
            // onDraw treats -1 as out of view through its test angleResult > -1.
            currentAngle = -1;
        }
        return currentAngle;
    }

    /*
     * Calling invalidate() at the end of this method keeps the view redrawing continuously.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int n_x = 0;
        int n_positionY = 0;
        int n_height;
        int n_spaceX;
        double n_direction = 0;
        if (overlay.compassShown) {
            // Heading plus 135, wrapped once, becomes a pixel offset into the scale strip; e.g.
            // heading 45 gives 180, which is half the strip's width.
            n_direction = overlay.sensorValues[3] + 135;
            if (n_direction > 360) {
                n_direction = n_direction - 360;
            }
            n_x = (int) Math.round((scaleBitmap.getWidth() * n_direction) / 360);
        }

        Paint paint=new Paint();

        Paint distancePaint = new Paint();
        n_spaceX = getWidth() / 12;

        Path top = new Path();
        paint.setAntiAlias(true);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(18);
        canvas.drawColor(Color.TRANSPARENT);

        distancePaint.setTextSize(24);
        distancePaint.setStyle(Paint.Style.STROKE);
        distancePaint.setColor(Color.WHITE);

        // Radius buttons are hit-tested first. They sit in a row starting at (10,10), each one
        // positionIcons[0][0] wide, so with 80px icons a tap at x=100 falls in slot 1 (90..170)
        // and selects 2000 m.
        for (int i = 0; i < 3; i++) {
            if (overlay.touchPending) {
                if (touchY > 10
                        && touchY < positionIcons[0][0].getHeight() + 10
                        && touchX > (positionIcons[0][0].getWidth() * i) + 10
                        && touchX < (positionIcons[0][0].getWidth() * (i + 1)) + 10) {
                    overlay.touchPending = false;
                    overlay.radiusIndex = i;
                    switch (i) {
                        case 0:
                            overlay.radius = 1000;
                            break;
                        case 1:
                            overlay.radius = 2000;
                            break;
                        default:
                            overlay.radius = 5000;
                            break;
                    }

                    // A radius change clears any selection and asks the overlay to recompute
                    // distances; clearing touchPending above stops the same tap from also
                    // selecting a POI.
                    overlay.selectedIndex = -1;
                    overlay.computeDistances();
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            canvas.drawBitmap(positionIcons[i][overlay.radiusIndex == i ? 1 : 0],
                    (positionIcons[0][0].getWidth() * i) + 10, 10, null);
        }
        if (overlay.compassShown) {
            int scaleY = getHeight() - scaleBitmap.getHeight();
            // The strip is drawn a second time directly after the first copy, so the part scrolled
            // off the left edge is refilled from the right and the compass wraps without a gap.
            canvas.drawBitmap(scaleBitmap, -n_x, scaleY, null);
            canvas.drawBitmap(scaleBitmap, scaleBitmap.getWidth() - n_x, scaleY, null);
        }

        double handledBearing = 0;
        // overlay.count, bearings, ratios, iconX and indices run in parallel; indices[i] is the
        // position in overlay.targets that selectedIndex is compared with.
        for (int i = 0; i < overlay.count; i++) {

            double degree = 0;

            handledBearing = overlay.bearings[i];
            if (overlay.bearings[i] >= 0.0 && overlay.bearings[i] < 181) {
                handledBearing = overlay.bearings[i];
            }
            if (overlay.bearings[i] < 0.0) {
                handledBearing = 360.0 + overlay.bearings[i];
            }

            handledBearing += 45;
            if (handledBearing > 360) {
                handledBearing -= 360;
            }

            // Heading plus 90, wrapped once, is the reference angle passed to alignAngle.
            degree = overlay.sensorValues[3] + 90;
            if (360 < degree) {
                degree = degree - 360;
            }
            n_height = getHeight() - scaleBitmap.getHeight();
            double angleResult = alignAngle(degree, overlay.bearings[i]);
            // Larger aligned angles land further left: with width 800 and angleScale 90, an angle
            // of 65 gives 800 - 578 = 222 before the icon is centred.
            int n_iPosX = getWidth()
                    - (int) Math.round((getWidth() * (angleResult / angleScale)));
            if (angleResult > -1) {
                // ratios[i] places the icon within the band above the scale strip: 0 puts it at
                // the band's bottom edge and 1 at its top.
                n_positionY = n_height - Math.round(overlay.ratios[i] * n_height);

                n_iPosX = n_iPosX - navIcons[0].getWidth() / 2;
                // An iconX of -1 means the icon has no on-screen position yet, so it jumps
                // straight to its target; otherwise it moves toward the target a little each
                // frame.
                if (overlay.iconX[i] == -1) {
                    overlay.iconX[i] = n_iPosX;
                } else {

                    // The step depends on the gap: more than 150px moves 15 per frame, more than
                    // 100px moves 7, and anything smaller moves 1; e.g. iconX 400 heading for 200
                    // becomes 385.
                    if (overlay.iconX[i] > n_iPosX) {
                        if (overlay.iconX[i] > n_iPosX + 150) {
                            overlay.iconX[i] -= 15;
                        }
                        else if (overlay.iconX[i] > n_iPosX + 100) {
                            overlay.iconX[i] -= 7;
                        }
                        else {
                            overlay.iconX[i]--;
                        }
                    }
                    else if (overlay.iconX[i] < n_iPosX) {
                        if (overlay.iconX[i] < n_iPosX - 150) {
                            overlay.iconX[i] += 15;
                        }
                        else if (overlay.iconX[i] < n_iPosX - 100) {
                            overlay.iconX[i] += 7;
                        }
                        else {
                            overlay.iconX[i]++;
                        }
                    }
                }

                if( overlay.selectedIndex == overlay.indices[i] ) {
                    if( "지점".equals(overlay.targets.get(overlay.indices[i]).getType()) )
                        canvas.drawBitmap(navIcons[2], overlay.iconX[i],
                                n_positionY, null);
                    else
                        canvas.drawBitmap(navIcons[3], overlay.iconX[i],
                                n_positionY, null);
                }
                else {

                    if( "지점".equals(overlay.targets.get(overlay.indices[i]).getType()) )
                        canvas.drawBitmap(navIcons[0], overlay.iconX[i],
                                n_positionY, null);
                    else
                        canvas.drawBitmap(navIcons[1], overlay.iconX[i],
                                n_positionY, null);
                }

                // The label is centred under the icon by allowing about 18px per character at text
                // size 18, which is 9px on each side of the icon's centre.
                canvas.drawText(overlay.targets.get(overlay.indices[i]).getName(),
                        overlay.iconX[i]
                                + (navIcons[1].getWidth() / 2)
                                - (overlay.targets.get(overlay.indices[i])
                                .getName().length() * 9), n_positionY + navIcons[0].getHeight() + 20, paint);
                // A pending tap within 10px of the icon selects this POI, stores its latitude and
                // longitude as the destination in lastX and lastY, and opens the direction dialog
                // with the name, "sido gungu address", rank and phone.
                if (overlay.touchPending) {
                    if (touchX >= overlay.iconX[i] - 10
                            && touchX <= overlay.iconX[i] + 10
                            + navIcons[0].getWidth()
                            && touchY >= n_positionY - 10
                            && touchY <= n_positionY + navIcons[0].getHeight()
                            + 10) {
                        overlay.touchPending = false;
                        overlay.selectedIndex = overlay.indices[i];
                        overlay.lastX = Double.valueOf(overlay.targets.get( overlay.indices[i] ).getLatitude());
                        overlay.lastY = Double.valueOf(overlay.targets.get( overlay.indices[i] ).getLongitude());

                        overlay.showDirectionDialog( overlay.targets.get(overlay.indices[i]).getName(), overlay.targets.get(overlay.indices[i]).getSido()+" "+overlay.targets.get(overlay.indices[i]).getGungu()+" "+overlay.targets.get(overlay.indices[i]).getAddress(), overlay.targets.get(overlay.indices[i]).getRank(), overlay.targets.get(overlay.indices[i]).getTel() );
                    }
                }

            } else {
                // When the POI is out of view, resetting iconX makes the icon snap to its position
                // instead of gliding when it comes back into view.
                overlay.iconX[i] = -1;
            }
            // The arrow and distance are drawn while dialogShowing is set by Popup1TouchListener;
            // this block sits inside the POI loop, so it draws only when at least one POI is
            // counted.
            if( overlay.dialogShowing ) {
                float[] results = new float[1];
                double bearing = overlay.bearing( overlay.startX, overlay.startY, overlay.lastX, overlay.lastY );
                if (bearing < 0) {
                    bearing = bearing + 360;
                }

                degree = overlay.sensorValues[3] + 90;

                if (360 < degree) {
                    degree = degree - 360;
                }

                double diff = degree - bearing;

                // A diff from -180 to -10 or 180 to 350 picks index 0, -350 to -180 or 10 to 180
                // picks 2, and within 10 degrees of straight ahead picks 1; e.g. degree 100 and
                // bearing 50 give 50, so index 2.
                if (( diff >= -180 && diff <= -10 ) || ( diff >= 180 && diff <= 350 )) {
                    overlay.directionIndex = 0;
                } else if (( diff >= -350 && diff <= -180 )
                        ||( diff >= 10 && diff <= 180 )) {
                    overlay.directionIndex = 2;
                } else {
                    overlay.directionIndex = 1;
                }

                // results[0] receives the distance in metres between the start point and the
                // destination.
                Location.distanceBetween(overlay.startX, overlay.startY, overlay.lastX, overlay.lastY, results);

                int x = (getWidth() - directionIcons[ overlay.directionIndex ]
                        .getWidth()) / 2;
                int y = (getHeight() - directionIcons[ overlay.directionIndex ]
                        .getHeight()) / 2;
                canvas.drawBitmap( directionIcons[ overlay.directionIndex ], x, y, null);
                canvas.drawBitmap( kmBackground,
                        (getWidth() - kmBackground.getWidth()) / 2,
                        getHeight()
                                - directionIcons[ overlay.directionIndex ]
                                .getHeight() + 10, null);

                // The metres are rounded and shown in km with up to three decimals, e.g. 1534.6
                // becomes 1535 and then "1.535 Km"; 11px per character roughly centres the text.
                canvas.drawText( Double.toString( Math.round( results[0] ) / 1000.0 ) + " Km",
                        (getWidth() / 2) -  ( Double.toString( Math.round( results[ 0 ] ) / 1000.0 ).length() * 11 ),
                        getHeight()
                                - directionIcons[ overlay.directionIndex ]
                                .getHeight() + 50,
                        distancePaint);

            }
        }

        // A tap that hit neither a radius button nor an icon is dropped here, so onTouchEvent can
        // record the next one.
        if (overlay.touchPending) {
            overlay.touchPending = false;
        }

        super.onDraw(canvas);
        invalidate();
    }

    /*
     * Handles touch-screen events.
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only finger-up acts; returning true for every event keeps the gesture coming, so the UP
        // is delivered.
        if (action == MotionEvent.ACTION_UP) {

            // Any tap ends the direction display and clears the selection.
            if( overlay.dialogShowing ) {
                overlay.dialogShowing = false;
                overlay.selectedIndex = -1;
            }

            // A tap in the bottom strip, as tall as width/12 (60px on a 720px-wide view), toggles
            // the compass instead of being queued; taps made while another tap is still pending
            // are ignored.
            if (overlay.touchPending == false
                    && event.getY() > getHeight() - (getWidth() / 12)) {
                if (overlay.compassShown) {
                    overlay.compassShown = false;
                } else {
                    overlay.compassShown = true;
                }
                invalidate();
            } else if (overlay.touchPending == false) {
                // Every other tap is stored for the next onDraw, which does the hit-testing.
                touchX = event.getX();
                touchY = event.getY();
                overlay.touchPending = true;
                invalidate();
            }
        }

        return true;
    }
}

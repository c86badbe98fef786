/*
 * Camera screen with a radar view stacked on top, placing points of interest around the user.
 * onCreate loads points from an XML resource into targets, inserts the intent's destination at
 * index 0, takes the start position from the intent and then from a last known location, and
 * registers sensor and location listeners. The first orientation event calls computeDistances,
 * which keeps the targets within radius and fills the bearing, index and ratio arrays held in
 * shared fields. Back closes an open direction dialog first and the activity otherwise.
 */
package kr.or.dordevik.wmr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.or.dordevik.wmr.R;

public class Overlay extends Activity implements SensorEventListener
{
    /**
     * Observer latitude; startY holds the longitude. Both come from the intent and are replaced by
     * a last known location when one exists.
     */
    double startX;
    double startY;
    String targetName;
    String targetTel;
    String kind;
    int kindType;
    /**
     * Holds PoiData items. Entry 0 is the target passed in the intent.
     */
    ArrayList<PoiData> targets;
    /**
     * Number of targets kept by computeDistances; only the first count entries of bearings,
     * indices and ratios are valid.
     */
    int count;
    /**
     * bearings, indices, ratios and iconX stay null until the first orientation event runs
     * computeDistances.
     */
    double[] bearings;
    int[] indices;
    int[] iconX;
    float[] ratios;
    int countA;
    int radiusIndex;
    /**
     * -1 means no target is selected; back while the dialog is open resets it to this.
     */
    int selectedIndex;
    double lastX;
    double lastY;
    /**
     * Cut-off distance in metres for computeDistances, set to 600000 at the end of onCreate.
     */
    float radius;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor orientationSensor;
    /**
     * Index 3 receives the latest azimuth from the orientation sensor; no other slot is written in
     * this class.
     */
    float[] sensorValues;
    boolean flagN;
    boolean touchPending;
    /**
     * True until the first orientation event, which computes distances once and clears it.
     */
    boolean firstSensorUpdate;
    boolean compassShown;
    /**
     * Set by showDirectionDialog and cleared by back, so the following back closes the activity.
     */
    boolean dialogShowing;
    boolean flagS;
    PowerManager.WakeLock wakeLock;
    OverlayLocationListener locationListener;
    int directionIndex;

    public Overlay()
    {
        startX = startY = 0.0D;
        countA = radiusIndex = 0;
        selectedIndex = -1;
        lastX = lastY = 0.0D;
        sensorValues = new float[6];
        flagN = false;
        touchPending = false;
        firstSensorUpdate = true;
        compassShown = true;
        dialogShowing = false;
        flagS = true;
        wakeLock = null;
        directionIndex = 0;
    }

    /**
     * Streams the XML resource as a small state machine: each start tag records its name, and the
     * next text event is stored into the PoiData being built according to that name. A record is
     * committed at the end tag of Longitude, and only if sido and gungu were seen and kind
     * matched; the flags are then reset and a new PoiData started, so elements placed after
     * Longitude belong to the next record.
     */
    private void loadTargets(int resId)
    {
        XmlResourceParser xml = getResources().getXml(resId);
        PoiData poi =  new PoiData(this);
        try
        {
            int eventType = xml.getEventType();
            boolean sidoSeen = false;
            boolean gunguSeen = false;
            boolean kindMatched = false;
            String tag_name = "";
            while(eventType != XmlResourceParser.END_DOCUMENT)
            {
                if (eventType == XmlResourceParser.START_DOCUMENT) {
                }
                else if(eventType == XmlResourceParser.START_TAG)
                    tag_name = xml.getName();
                else if(eventType == XmlResourceParser.TEXT)
                {
                    if(tag_name.equals("seq"))
                        poi.setSeq(xml.getText());
                    else if(tag_name.equals("kind"))
                    {
                        poi.setType(xml.getText());
                        // With kindType 1 only records whose kind text equals kind pass; with 0
                        // every kind passes.
                        if(kindType == 1 && xml.getText().equals(kind))
                            kindMatched = true;
                        else if(kindType == 0)
                            kindMatched = true;
                        else
                            kindMatched = false;
                    }
                    else if(tag_name.equals("CompanyName"))
                        poi.setName(xml.getText());
                    else if(tag_name.equals("Tel"))
                        poi.setTel(xml.getText());
                    else if(tag_name.equals("TeamName"))
                        poi.setTeamName(xml.getText());
                    else if(tag_name.equals("Latitude"))
                        poi.setLatitude(xml.getText());
                    else if(tag_name.equals("Longitude"))
                        poi.setLongitude(xml.getText());
                    else if(tag_name.equals("address"))
                        poi.setAddress(xml.getText());
                    else if(tag_name.equals("sido"))
                    {
                        poi.setSido(xml.getText());
                        sidoSeen = true;
                    }
                    else if(tag_name.equals("gungu"))
                    {
                        poi.setGungu(xml.getText());
                        gunguSeen = true;
                    }
                    else if(tag_name.equals("SaleOption1"))
                    {
                        // The three sale options add 1, 2 and 4 to rank, so each combination gives
                        // a distinct value: options 1 and 3 set add 1 + 4 = 5. Non-numeric text
                        // makes parseInt throw, which ends the whole parse in the outer catch
                        // while records already added stay.
                        int i = Integer.parseInt(xml.getText());
                        if(i == 1)
                            poi.setRank(poi.getRank() + 1);
                    }
                    else if(tag_name.equals("SaleOption2"))
                    {
                        int i = Integer.parseInt(xml.getText());
                        if(i == 1)
                            poi.setRank(poi.getRank() + 2);
                    }
                    else if(tag_name.equals("SaleOption3"))
                    {
                        int i = Integer.parseInt(xml.getText());
                        if(i == 1)
                            poi.setRank(poi.getRank() + 4);
                    }
                }
                else if(eventType == XmlResourceParser.END_TAG && xml.getName().equals("Longitude") && sidoSeen && gunguSeen && kindMatched)
                {
                    // The list holds this very object, so a fresh one must be created before more
                    // text is stored.
                    targets.add(poi);
                    poi =  new PoiData(this);
                    kindMatched = false;
                    gunguSeen = false;
                    sidoSeen = false;
                }
                eventType = xml.next();
            }
        }
        catch(Exception exception)
        {
          exception.toString();
        }
        return;
    }
    
    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }
    
    /**
     * Marks the dialog open before showing it; each touch listener receives its button and the
     * dialog, and the key listener handles keys while the dialog has focus.
     */
    void showDirectionDialog(String name, String address, int rank, String tel)
    {
        dialogShowing = true;
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.ardialog1);
        dialog.setTitle("\uBC29\uD5A5\uACFC \uAC70\uB9AC\uB97C \uC548\uB0B4\uD569\uB2C8\uB2E4.");
        ImageButton imagebutton = (ImageButton)dialog.findViewById(R.id.ar_popup1);
        ImageButton imagebutton1 = (ImageButton)dialog.findViewById(R.id.ar_popup3);
        imagebutton.setOnTouchListener(new Popup1TouchListener(this, imagebutton, dialog));
        imagebutton1.setOnTouchListener(new Popup3TouchListener(this, imagebutton1, dialog));
        dialog.setOnKeyListener(new OverlayKeyListener(this));
        dialog.show();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back while the direction dialog is open only clears the selection; otherwise it finishes
    	// the activity. Other keys pass through unchanged.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		if(dialogShowing)
    		{
    			dialogShowing = false;
    			selectedIndex = -1;
    		}else
    		{
    			Overlay.this.finish();
        	}
    	}
    	return false;
    }

    /**
     * Flat approximation: atan2 of the longitude difference over the latitude difference, in
     * degrees from -180 to 180, with 0 towards north and 90 towards east. A target one degree east
     * at the same latitude gives atan2(1, 0) = 90 degrees; degrees of latitude and longitude are
     * treated as equal units.
     */
    public double bearing(double startLat, double startLon, double endLat, double endLon)
    {
        double latDiff = endLat-startLat;
        double longDiff = endLon-startLon;
        double radian = Math.atan2(longDiff, latDiff);   
        double degree = radian * 180.0D / Math.PI;
       return degree;
    }
    
    /**
     * Keeps only targets closer than radius (in meters, as given by distanceBetween) and packs
     * them at the front. indices[i] is the original index, ratios[i] is distance divided by
     * radius, and bearings[i] holds the bearing. For example, 150000 m with a radius of 600000
     * gives a ratio of 0.25. count becomes the number kept, while the arrays keep the full length.
     */
    public void computeDistances()
    {
        // Reused output buffer; distanceBetween writes the distance in metres into index 0.
        float af[] = new float[1];
        count = targets.size();
        bearings = new double[count];
        indices = new int[count];
        ratios = new float[count];
        int i = 0;
        for(int j = 0; j < count; j++)
        {
            // Coordinates are stored as strings and parsed here, so a null or non-numeric value
            // throws out of this method.
            Location.distanceBetween(startX, startY, Double.valueOf(targets.get(j).getLatitude()).doubleValue(), Double.valueOf(targets.get(j).getLongitude()).doubleValue(), af);
            if(radius > af[0])
            {
                ratios[i] = af[0] / radius;
                indices[i] = j;
                bearings[i] = bearing(startX, startY, Double.valueOf(targets.get(j).getLatitude()).doubleValue(), Double.valueOf(targets.get(j).getLongitude()).doubleValue());
                i++;
            }
        }

        count = i;
        // iconX is sized to the kept count, unlike the other three arrays, which keep the full
        // length.
        iconX = new int[count];
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The platform requires window features to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The camera preview fills the window and the radar view is added over it at full size.
        setContentView(new CameraPreview(this));
        addContentView(new RadarView(this, this), new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        Intent intent = getIntent();
        // Both extras are parsed as doubles; a missing or non-numeric extra throws and aborts
        // onCreate.
        startX = Double.valueOf(intent.getStringExtra("StartPosX")).doubleValue();
        startY = Double.valueOf(intent.getStringExtra("StartPosY")).doubleValue();
        targetName = "";
        targetTel = "";
        kind = "";
        if(kind.equals("\uC9C0\uC810"))
            kindType = 1;
        else if(kind.equals("\uD2B9\uC57D\uC810"))
            kindType = 1;
        else
            kindType = 0;
        // targets must exist before loadTargets appends to it.
        targets = new ArrayList<PoiData>();
        loadTargets(R.xml.agent);
        // The target is a new record put in front of the loaded ones.
        PoiData target = new PoiData(this);
        target.setName(intent.getStringExtra("TargetNm"));
        target.setLatitude(intent.getStringExtra("TargetPosX"));
        target.setLongitude(intent.getStringExtra("TargetPosY"));
        target.setTel("");
        targets.add(0, target);
        Toast.makeText(this, "아이콘을 누르면 방향과 거리를 알려드립니다.", Toast.LENGTH_LONG).show();
        sensorManager = (SensorManager)getSystemService("sensor");
        // Only the first sensor of each type is used; without one the field stays null and no
        // listener is registered for it.
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(list.size() > 0)
            accelerometer = list.get(0);
        List<Sensor> list1 = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if(list1.size() > 0)
            orientationSensor = list1.get(0);
        try
        {
            LocationManager locationManager = (LocationManager)getSystemService("location");
            // Only enabled providers are considered; if none is, bestProvider is null, the lookup
            // with it throws, and the catch skips the rest of the location setup, leaving
            // locationListener null.
            String bestProvider = locationManager.getBestProvider(new Criteria(), true);
            Location gpsLocation = locationManager.getLastKnownLocation("gps");
            Location bestLocation = locationManager.getLastKnownLocation(bestProvider);
            locationListener = new OverlayLocationListener(this);
            // Updates are asked for at intervals of at least 1000 ms and at least 10 m of
            // movement.
            locationManager.requestLocationUpdates(bestProvider, 1000L, 10F, locationListener);
            // A GPS fix is preferred over the best provider's fix; with neither, the position from
            // the intent stays.
            if(gpsLocation != null)
            {
                startX = gpsLocation.getLatitude();
                startY = gpsLocation.getLongitude();
                locationManager.requestLocationUpdates("gps", 1000L, 10F, locationListener);
            }
            else
            if(bestLocation != null)
            {
                startX = bestLocation.getLatitude();
                startY = bestLocation.getLongitude();
                locationManager.requestLocationUpdates(bestProvider, 1000L, 10F, locationListener);
            }
            else{
                Toast.makeText(this, "위치정보를 확인할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception exception) { }
        sensorManager = (SensorManager)getSystemService("sensor");
        List<Sensor> list2 = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if(list2.size() > 0)
            orientationSensor = list2.get(0);
        // SENSOR_DELAY_FASTEST delivers readings as quickly as the hardware allows.
        if(accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        if(orientationSensor != null)
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
        // Sensor events are delivered on the main thread only after onCreate returns, so the first
        // computeDistances already sees this radius.
        radius = 600000F;        
    }

    /**
     * Stops the sensor and location updates that onCreate started.
     */
    protected void onDestroy()
    {
        // Removes this listener from every sensor it was registered with.
        sensorManager.unregisterListener(this);
        if(locationListener != null)
            ((LocationManager)getSystemService("location")).removeUpdates(locationListener);
        super.onDestroy();
    }
    
    public void onSensorChanged(SensorEvent sensorevent)
    {
         // Accelerometer events also arrive here but change nothing.
         if (sensorevent.sensor == orientationSensor) {
	           sensorValues[3] = sensorevent.values[0]; // azimuth (방위각)
	           if (firstSensorUpdate) {
	                // Distances are computed once, against the position known at that moment;
	                // later location updates do not rerun it here.
	                computeDistances();
	                firstSensorUpdate = false;
	           }
        }
    }
}

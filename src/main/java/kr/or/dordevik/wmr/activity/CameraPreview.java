/*
 * Camera preview surface driven by the holder's callbacks. surfaceCreated opens the default
 * camera, attaches logging callbacks and binds the surface. surfaceChanged stops the preview,
 * applies a supported format and the first preview size that fits, and restarts it.
 * surfaceDestroyed stops and releases the camera. The camera field is shared by all three and is
 * null whenever no camera is held, and a failure to open or bind finishes the hosting activity.
 */
package kr.or.dordevik.wmr.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	// SurfaceView 클래스는 SurfaceHolder, SurcafeHolder.Callback 이 필요함 
	protected Context context;
	private SurfaceHolder surfaceHolder;
	/**
	 * Null when no camera is held; set in surfaceCreated and cleared on every release.
	 */
	protected Camera camera;

	CameraPreview(Context context)
	{   
	    super(context);

	    this.context = context;
        
	    surfaceHolder = getHolder();
	    surfaceHolder.addCallback(this); 
	    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	

    /**
     * Applies format through setPictureFormat only if it appears among the supported picture
     * formats. Errors are printed and ignored.
     */
    protected void setPictureFormat(int format)
    {
        try 
        {
            Camera.Parameters parameters = camera.getParameters();
            	
            List<Integer> supportedPictureFormats = parameters.getSupportedPictureFormats();
            if (supportedPictureFormats != null) 
            {
            	for (Integer d:  supportedPictureFormats) 
                {
                    if (d==format) 
                    {
                        parameters.setPictureFormat(format);
                        camera.setParameters(parameters);
                        break;
                    }
                }
            }
            
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Walks the supported sizes in the order the camera lists them and applies the first whose
     * width and height both fit the bounds: for 1280x720 and a list of 1920x1080, 1280x720,
     * 640x480 it picks 1280x720. If none fit, or the list is null, the size stays unchanged;
     * camera must be non-null.
     */
    protected void setPreviewSize(int width, int height)
    {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        if(supportedPreviewSizes != null)
        {
        	for(Camera.Size s : supportedPreviewSizes) 
	        {
	            if (s.width<=width && s.height<=height) 
	            {                
	                parameters.setPreviewSize(s.width, s.height);
	                camera.setParameters(parameters);
	                break;
	            }
	        }
        }
    }	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Log.d("TEST", "surfaceChanged");
		// Without a camera there is nothing to preview, so the activity is closed.
		if (camera == null) {
	    		((Activity)context).finish();
	    } else 
	    {
	    	// Parameters are changed only while the preview is stopped, then it is started again
	    	// with the new size.
	    	camera.stopPreview();
	    	setPictureFormat(format);
	        setPreviewSize(width, height);
	        camera.startPreview();
	    }		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
	    	Log.d("TEST", "surfaceCreated");
	    	// Opens the camera only when none is held, so a repeated surface creation keeps the
	    	// existing one.
	    	if (camera == null) { 
	        try {
	        	camera = Camera.open(); 
	        	Log.v("string TAG", "1");
	        } 
	        catch (RuntimeException ex) {
	        	((Activity)context).finish();
	        	Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
	        	Log.v("string TAG", "1");
	        }
	    	}
	    if (camera != null) 
	    {
	        camera.setPreviewCallback(new PreviewCallbackListener(this));
	        camera.setOneShotPreviewCallback(new ShortPreviewCallback(this));
	        camera.setErrorCallback(new CameraErrorCallback(this));
	    }
	    // the camera could not be opened; the activity is already finishing
	    if (camera == null)
	    {
	        return;
	    }
	    try { 
	    	// Binds the preview to this surface; on failure the camera is released and cleared so
	    	// later callbacks see no camera.
	    	camera.setPreviewDisplay(holder);
	    } catch (IOException ex) {
	    	camera.release();
	        camera = null;
	        ((Activity)context).finish();
	        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
	    }			
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d("TEST", "surfaceDestroyed");
	    if (camera != null) 
	    {
	        // Clearing the field after release lets the next surfaceCreated open the camera again.
	        camera.stopPreview();
	        camera.release();
	        camera = null;
	    }			
	}
}

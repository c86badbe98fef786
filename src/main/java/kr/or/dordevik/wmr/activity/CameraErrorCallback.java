/*
 * Camera error callback that only logs the error code under tag TEST; it neither stops nor
 * releases the camera.
 */
package kr.or.dordevik.wmr.activity;

import android.hardware.Camera;
import android.util.Log;

class CameraErrorCallback implements Camera.ErrorCallback 
{
	final CameraPreview preview;
	
	CameraErrorCallback(CameraPreview preview)
	{
		this.preview = preview;
	}
	
	@Override
	public void onError(int error, Camera camera) 
        {
            Log.d("TEST", "onError: error=" + error);
        }		
}

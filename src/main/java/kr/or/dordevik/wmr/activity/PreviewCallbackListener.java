/*
 * Per-frame preview callback that logs under tag TEST; concatenating the byte array prints its
 * type and hash code, not the frame contents.
 */
package kr.or.dordevik.wmr.activity;

import android.hardware.Camera;
import android.util.Log;

class PreviewCallbackListener implements Camera.PreviewCallback 
{
	final CameraPreview preview;
	
	PreviewCallbackListener(CameraPreview preview)
	{
		this.preview = preview;
	}
	
	@Override
    public void onPreviewFrame(byte[] data, Camera camera) 
	{
        Log.d("TEST", "onPreviewFrame: preview: data=" + data);
	}
}

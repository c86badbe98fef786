/*
 * One-shot preview callback, called for a single frame after registration; it logs under tag TEST,
 * printing the array reference rather than its bytes.
 */
package kr.or.dordevik.wmr.activity;

import android.hardware.Camera;
import android.util.Log;

class ShortPreviewCallback implements Camera.PreviewCallback 
{
	final CameraPreview preview;
	
	ShortPreviewCallback(CameraPreview preview)
	{
		this.preview = preview;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) 
	{
		Log.d("TEST", "onPreviewFrame: short preview: data=" + data);
	}
}

/*
 * Holds one alert's text and listeners and, once posted by showAlert2, calls showDialog on owner,
 * which must be set first.
 */
package kr.or.dordevik.wmr.base;

import android.content.DialogInterface;

class DialogParams implements Runnable {
	
	BaseActivity owner;
	
	public int dialogId;
	public String title, message, positiveText, negativeText, neutralText;
	public DialogInterface.OnClickListener positiveListener, negativeListener;

	@Override
	public void run() 
	{
		owner.showDialog(dialogId);
	}
}

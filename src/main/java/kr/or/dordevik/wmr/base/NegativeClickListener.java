/*
 * Default negative handler for showAlert2 dialogs: cancels, removes dialog 11 so the next
 * showDialog rebuilds it, then calls the notify hook.
 */
package kr.or.dordevik.wmr.base;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener 
{
	final BaseActivity base;
	
	NegativeClickListener(BaseActivity base)
	{
		this.base = base;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int idx) 
	{
		dlg.cancel();
		base.removeDialog(11);
		base.notifyNegativeAlert2();
	}
}

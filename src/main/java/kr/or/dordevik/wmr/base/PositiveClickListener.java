/*
 * Default positive handler for showAlert2 dialogs: dismisses, removes dialog 11 so it is rebuilt
 * next time, records positiveConfirmed, then calls the notify hook.
 */
package kr.or.dordevik.wmr.base;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener 
{
	final BaseActivity base;
	
	PositiveClickListener(BaseActivity base)
	{
		this.base = base;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int idx) 
	{
		dlg.dismiss();
		base.removeDialog(11);
		base.positiveConfirmed = true;
		base.notifyPositiveAlert2();
	}
}

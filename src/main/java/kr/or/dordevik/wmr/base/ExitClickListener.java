/*
 * Positive button of the goEnd confirmation; clicking it calls exitApp, which finishes and ends
 * the process.
 */
package kr.or.dordevik.wmr.base;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener 
{
	final BaseActivity base;
	
	ExitClickListener(BaseActivity base)
	{
		this.base = base;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int idx) 
	{
		base.exitApp();
	}
}

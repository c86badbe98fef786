/*
 * Base for the app's screens: it keeps the screen on, logs each created screen, and offers
 * navigation hooks that subclasses override, a confirm-before-exit dialog and two managed alert
 * dialogs with ids 11 and 12. showAlert2 stores a DialogParams in dialogInfo and posts it to
 * uiHandler, whose run calls showDialog. The framework then builds the dialog in onCreateDialog
 * and refreshes id 11 in onPrepareDialog on later shows, both reading dialogInfo. The default
 * button listeners remove dialog 11 so it is rebuilt next time.
 */
package kr.or.dordevik.wmr.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import kr.or.dordevik.wmr.logging.DebugLog;

public abstract class BaseActivity extends Activity 
{
    /**
     * Static and created when the class is initialized, so it posts to the looper of the thread
     * that initializes the class.
     */
    protected static Handler uiHandler = new Handler();
    private static Typeface typeface = null;
    	
    /**
     * Last parameters given to showAlert2; showDialog with id 11 or 12 must only happen after it
     * is set, since the dialog callbacks read it.
     */
    private DialogParams dialogInfo = null;
    
    protected boolean alertVisible = false;
    protected boolean alertCancelled = false;
    /**
     * Set by the default positive listener when its button is pressed.
     */
    protected boolean positiveConfirmed = false;
    protected boolean exitRequested = false;
    
	/**
	 * Fallbacks used when showAlert2 receives null listeners.
	 */
	private DialogInterface.OnClickListener positiveListener = new PositiveClickListener(this);
	private DialogInterface.OnClickListener negativeListener = new NegativeClickListener(this);
	
    /**
     * Hook run from onResume through ResumeRunnable; empty here.
     */
    public void onResumeDelayed()
    {
    	;
    }
	
	/**
	 * Keeps the contents of dialog 11 or 12 in dialogInfo and shows it on the UI thread. A null
	 * listener leaves the default handler in place.
	 */
	public void showAlert2(int dialogId, String title, String message, String positiveText, String negativeText,
			String neutralText, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative)
	{
		DialogParams params = new DialogParams();
		params.owner = this;
		params.dialogId = dialogId;
		params.title = title;
		params.message = message;
		params.positiveText = positiveText;
		params.negativeText = negativeText;
		params.neutralText = neutralText;
		params.positiveListener = positive;
		params.negativeListener = negative;
		// Stored before posting because the dialog callbacks read dialogInfo, not params; a later
		// call replaces what they will see.
		dialogInfo = params;
		uiHandler.post(params);
	}
	
	protected void notifyPositiveAlert2()
	{
		DebugLog.debug("UIBase notifyPositiveAlert()");
	}
	
	protected void notifyNegativeAlert2()
	{
		DebugLog.debug("UIBase notifyNegativeAlert()");
	}
	
    public void exitApp()
	{
		this.finish();
		
		// Ends the whole process right after finishing, so other activities in the task end with
		// it.
		System.exit(0);
	}
    
	/**
	 * Default back action closes this screen; WebViewActivity overrides it.
	 */
	public void goBack(View v)
	{
		this.finish();
	}
	
    public void goCallCenter(View v)
    {
    	;
    }
    
	public void goEnd(View v)
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("종료");
		dlg.setMessage("지금 종료하시겠습니까?");
		dlg.setPositiveButton("확인", new ExitClickListener(this));
		// A null listener lets the button only dismiss the dialog.
		dlg.setNegativeButton("취소", null);
		dlg.show();
	}
	
    public void goHome(View v)
    {
    	// SINGLE_TOP with CLEAR_TOP returns to an existing MainActivity, closing the activities
    	// above it and delivering the intent through onNewIntent instead of creating another
    	// instance.
    	Intent intent = new Intent(BaseActivity.this, kr.or.dordevik.wmr.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);    	
    }

    public void goSearch(View v)
    {
    	;
    }	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any child returning RESULT_CANCELED closes this screen too, whatever the request code.
		if (resultCode == RESULT_CANCELED)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        
		// Keeps the display on while this window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DebugLog.debug("This Activity on Screen : " + this.getClass().getSimpleName());
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dlg = null;
		
		// Ids other than 11 and 12 yield null.
		switch(id)
		{
		case 11:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dialogInfo.title);
			builder.setMessage(dialogInfo.message);
			if (dialogInfo.positiveListener != null)
			{
				builder.setPositiveButton(dialogInfo.positiveText, dialogInfo.positiveListener);
			}
			else
			{
				builder.setPositiveButton(dialogInfo.positiveText, positiveListener);
			}
			
			if (dialogInfo.negativeListener != null)
			{
				builder.setNegativeButton(dialogInfo.negativeText, dialogInfo.negativeListener);
			}
			else
			{
				builder.setNegativeButton(dialogInfo.negativeText, negativeListener);
			}
			
			// The neutral button has no listener, so it only dismisses.
			builder.setNeutralButton(dialogInfo.neutralText, null);
			
			dlg = builder.create();
			break;
		// Id 12 shows a title and buttons but no message.
		case 12:
            AlertDialog.Builder builderSamll = new AlertDialog.Builder(this);
            builderSamll.setTitle(dialogInfo.title);
            if (dialogInfo.positiveListener != null)
            {
            	builderSamll.setPositiveButton(dialogInfo.positiveText, dialogInfo.positiveListener);
            }
            else
            {
            	builderSamll.setPositiveButton(dialogInfo.positiveText, positiveListener);
            }
            
            if (dialogInfo.negativeListener != null)
            {
            	builderSamll.setNegativeButton(dialogInfo.negativeText, dialogInfo.negativeListener);
            }
            else
            {
                builderSamll.setNegativeButton(dialogInfo.negativeText, negativeListener);
            }
            
            builderSamll.setNeutralButton(dialogInfo.neutralText, null);
            
			dlg = builderSamll.create();
			break;
		}
		
		return dlg;
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the one that brought this activity back
		// to the top.
		setIntent(intent);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg) 
	{
		// Funnels the two-argument form into the three-argument one.
		onPrepareDialog(id, dlg, null);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg, Bundle arg) 
	{
		switch(id)
		{
		case 11:
			AlertDialog alertDialog = (AlertDialog)dlg;
			
			alertDialog.setTitle(dialogInfo.title);
			alertDialog.setMessage(dialogInfo.message);
			if (dialogInfo.positiveListener != null)
			{
				// setButton and setButton2 replace the positive and negative buttons on the dialog
				// built earlier.
				alertDialog.setButton(dialogInfo.positiveText, dialogInfo.positiveListener);	
			}
			else
			{
				alertDialog.setButton(dialogInfo.positiveText, positiveListener);				
			}
			
			if (dialogInfo.negativeListener != null)
			{
				alertDialog.setButton2(dialogInfo.negativeText, dialogInfo.negativeListener);
			}
			else
			{
				alertDialog.setButton2(dialogInfo.negativeText, negativeListener);
			}
			break;
		default:
			// Calls Activity's own two-argument version, not this class's override, so the two
			// overrides do not recurse; id 12 is not refreshed and keeps the content it was
			// created with.
			super.onPrepareDialog(id, dlg);
		}
	}
	
	@Override
    protected void onResume() 
	{
		super.onResume();
		
        // Called on the UI thread, runOnUiThread runs the hook at once, before onResume returns.
        this.runOnUiThread(new ResumeRunnable(this));
	}
	
	@Override
    public void setContentView (int layoutResID)
    {
		super.setContentView(layoutResID);
    }
}

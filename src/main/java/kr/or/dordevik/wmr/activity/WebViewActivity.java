/*
 * Hosts the app's bundled web pages in one WebView with JavaScript, DOM storage and a bridge
 * object named HybridAppBridge. The navigation hooks inherited from BaseActivity load fixed asset
 * pages into the same view instead of starting activities. Back walks the WebView history until
 * the main page, where a second press opens the exit confirmation, with backPressCount carrying
 * the state between presses.
 */
package kr.or.dordevik.wmr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import kr.or.dordevik.wmr.R;
import kr.or.dordevik.wmr.base.BaseActivity;
import kr.or.dordevik.wmr.logging.DebugLog;

public class WebViewActivity extends BaseActivity
{	
	Activity activityRef;
	private Intent launchIntent;
	/**
	 * 1 means the next back on the main page only warns; 0 means it opens the exit dialog.
	 */
	public int backPressCount = 1;
	WebView webView;
	
	
	/**
	 * Warns only when the GPS provider is off; the dialog cannot be dismissed except through its
	 * button.
	 */
	public void checkGpsEnabled()
	{
	        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        if (!isEnabled) {
	            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	 
	            // Setting Dialog Title
	            alertDialog.setTitle("GPS안내");
	 
	            // Setting Dialog Message
	            alertDialog.setMessage("실내에 있거나 GPS가 꺼져있습니다.\n본 어플은 GPS 사용을 설정하신 후 사용이 가능합니다. \n GPS설정 화면으로 이동합니다.");
	 
	            // On pressing Settings button
	            alertDialog.setCancelable(false);
	            alertDialog.setPositiveButton("이동", new GpsSettingsClickListener(this));
	 
	            // Showing Alert Message
	            alertDialog.show();
	        }
	}


	@Override
	public void goBack(View v)
	{	
		// Compares the exact main page address, so a query or fragment on it sends back through
		// the history branch.
		if ( webView.getUrl().equals("file:///android_asset/WebContent/m3/main.html") )
		{
			// From the main page with count 1, the first back sets it to 0 and shows the toast,
			// and the second calls goEnd.
			if(  backPressCount == 1 )
			{
				backPressCount--;
				Toast.makeText(this, "뒤로가기를 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				super.goEnd(null);
				return;	
			}
		}
		else
		{
			// Leaving through history re-arms the warning, so two presses are needed again on the
			// main page.
			backPressCount = 1;
			webView.goBack();
		}
	}

	@Override
	public void goCallCenter(View v)
	{
		DebugLog.debug("goSearch 고객센터");
		webView.loadUrl("file:///android_asset/WebContent/m6/main.html");  //  고객센터
	}


	@Override
	public void goHome(View v)
	{
		// Loading the main page anew re-arms the exit warning.
		backPressCount = 1;
		webView.loadUrl("file:///android_asset/WebContent/m3/main.html"); //  메인화면
	}	



	@Override
	public void goSearch(View v)
	{	
		DebugLog.debug("goSearch 병의원찾기");
		webView.loadUrl("file:///android_asset/WebContent/m7/main.html");
	}	

	@Override
	public void onBackPressed()
	{
		 // Routes the system back key through the same logic as the on-screen back button.
		 this.goBack(null);
	}
	

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wbrowser);

		launchIntent = getIntent();
		activityRef = this;
		
		webView = (WebView) findViewById(R.id.WebView01);	
		
		// The client, bridge and settings are all attached before goHome loads the first page, so
		// that page can use the bridge from its start.
		webView.setWebChromeClient( new WebViewChromeClient( this ) );
		
		webView.setVerticalScrollBarEnabled(false); 
		webView.addJavascriptInterface(new WebAppInterface(this), "HybridAppBridge"); //자바스크립트와 연동을 위한 브릿지 설정			

		WebSettings webSettings = webView.getSettings(); //웹뷰의 설정 바꾸기
		webSettings.setJavaScriptEnabled(true);			
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);			
		webSettings.setSupportZoom(false);           // 줌 가능 여부 - switch
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //자바 스크립트가 윈도우를 여는 것을 허용함			
		webSettings.setGeolocationEnabled(true); // geo 정보 설정 허용
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true); //HTML5에서 localstorage 사용하기 위해서
		// Pages are loaded without using cached copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);	//no cache

		webView.setWebViewClient( new MediaAwareWebViewClient( this ) );

		goHome( null );
	}
}

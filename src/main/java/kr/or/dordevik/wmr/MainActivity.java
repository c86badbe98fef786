/*
 * Shows the main layout and at once starts WebViewActivity on top; it does not finish itself, so
 * it stays below the web screen in the back stack.
 */
package kr.or.dordevik.wmr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity
{      
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Intent intent = new Intent(MainActivity.this, kr.or.dordevik.wmr.activity.WebViewActivity.class);
        startActivity(intent);
    }
}

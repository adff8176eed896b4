/*
 * Splash screen that starts crash reporting, shows the splash layout, and after a delay opens
 * LoginActivity for a result. The delay is posted in onResume and removed in onPause, so leaving
 * the screen and coming back restarts the full 3000 ms. When LoginActivity returns any result, the
 * splash finishes and ends the process.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.bridalor.mymc.common.UserPreferences;

public class SplashSirva extends Activity {

    private RelativeLayout splashScreenLayout = null;
    /**
     * 3000 ms between onResume and the launch of LoginActivity.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    private final Handler splashHandler = new Handler();
    private Runnable splashRunnable = null;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        // Enable Crashlytics
        if (((Sirva)this.getApplicationContext()).isProduction()) {
        	Crashlytics.start(this);
        	Crashlytics.setBool("isProduction", true);
        }
        else {	        	
        	String crashSetting = UserPreferences.GetUserPerference(this, "IS_DEV_QA_CRASHLOG_ENABLED", "true");	// defaults to true
        	// Lowercasing first means "TRUE" or "True" also turns reporting on.
        	if (crashSetting.toLowerCase().equals("true")) {
        		Crashlytics.start(this);
        		Crashlytics.setBool("isProduction", false);
        	}
        }
              
        setContentView(R.layout.splash);

        //Resource ID for the parent layout element
        splashScreenLayout = (RelativeLayout) findViewById(R.id.splashScreenLayout);
        
        
        /* New Handler to start the Login-Activity 
        * after some seconds.*/
        splashRunnable = new Runnable(){
        @Override
        public void run() {
            /* Create an Intent that will start the Login-Activity. */
            Intent homeIntent = new Intent(SplashSirva.this,LoginActivity.class);
            // Started for a result so that onActivityResult runs when the login screen returns;
            // 738 turns off the transition animation.
            SplashSirva.this.startActivityForResult(homeIntent,0);
            SplashSirva.this.overridePendingTransition(0,0);
        }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        splashHandler.postDelayed(splashRunnable, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onPause() {
        splashHandler.removeCallbacks(splashRunnable);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request or result code finishes the splash and then kills the app's own process.
        finish();
        
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
}

/*
 * Shows a full-screen splash layout for one second, then opens LogInActivity and finishes, so back
 * does not return here. onDestroy cancels the pending switch if the screen closes earlier.
 */
package abs.pa.activity;

import abs.pa.R;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity
{
    /**
     * Delay in milliseconds before the login screen opens.
     */
    private static final int SPLASH_TIME_OUT = 1000;

    private static final String TAG = SplashScreenActivity.class.getName();

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_screen);
            Utils.hideStatusBar(getWindow());

            // Created on the UI thread, so the delayed runnable runs on the main looper, where
            // starting an activity is allowed.
            handler = new Handler();
            handler.postDelayed(() -> {
                // This method will be executed once the timer is over
                Intent i = new Intent(SplashScreenActivity.this, LogInActivity.class);
                startActivity(i);
                finish();
            }, SPLASH_TIME_OUT);
        }
        catch (Exception ex)
        {
            PackingAssistantLog.e(TAG, "", ex);
        }
    }

    @Override
    protected void onDestroy()
    {
        // A splash screen closed before the delay has passed does not open the login screen.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

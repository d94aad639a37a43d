/*
 * Shows the splash layout for a fixed delay on a background thread and then replaces itself with
 * MainActivity.
 */
package com.norsalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class SplashActivity extends Activity 
{
     private Thread splashThread;
     /**
      * Delay in milliseconds, passed to wait.
      */
     protected int _splashTime = 2500;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.splashscreen);
         splashThread = new Thread() {
             @Override
             public void run() {
                 try {
                     // wait needs the monitor of the object it is called on, here the thread
                     // itself; without synchronized it throws IllegalMonitorStateException.
                     synchronized (this) {
                         wait(_splashTime);
                     }

                 } catch (InterruptedException e) {
                 } finally {
                     // Runs in finally, so MainActivity still opens if the wait is interrupted,
                     // but not once the user has left this screen with back.
                     if (!isFinishing()) {
                         finish();
                         // The Intent is built and started from the background thread once the
                         // delay ends.
                         Intent i = new Intent();
                         i.setClass(SplashActivity.this, MainActivity.class);
                         startActivity(i);
                         finish();
                     }
                 }
             }
         };
         splashThread.start();
     }
}

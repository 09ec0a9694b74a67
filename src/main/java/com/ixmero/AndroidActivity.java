/*
 * Qt activity that listens for the service's broadcast action from creation until destruction and
 * passes each message's "data" string to native code. The action string and extra key must match
 * those used by AndroidService.sendMessageToApp.
 */
package com.ixmero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

public class AndroidActivity extends org.qtproject.qt5.android.bindings.QtActivity {

    public void registerServiceBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixmero.androidService.broadcast");

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it. Older versions lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.registerReceiver(serviceMessageReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        else
            this.registerReceiver(serviceMessageReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerServiceBroadcastReceiver();
    }

    /*
    * Called when the activity is destroyed.
    */
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(serviceMessageReceiver);
        super.onDestroy();
    }

    /*
    * Calls C++ action request handling func.
    */
    private static native void controlActionRequestJava(String action);

    /*
    * Receives broadcast messages sent from the service.
    * */
    private BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the intent has no "data" extra, getStringExtra returns null and null is passed to
            // native code.
            if ("com.ixmero.androidService.broadcast".equals(intent.getAction())) {
                controlActionRequestJava(intent.getStringExtra("data"));
            }
        }
    };
}

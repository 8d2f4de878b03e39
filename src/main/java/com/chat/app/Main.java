/*
 * Base activity of the screens that use the calling service. It binds CallingService when
 * created and keeps the service's CallingFunctions binder, then calls onServiceConnected(), which
 * the call screens override to place or attach to a call. The binding ends with the activity.
 */
package com.chat.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.chat.app.Services.CallingService;

public class Main extends AppCompatActivity {

    private CallingService.CallingFunctions callingFunctions;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            callingFunctions = (CallingService.CallingFunctions) service;
            Main.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            callingFunctions = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, CallingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Called once the calling service is bound; getCallingFunctions() is usable from here on.
     */
    protected void onServiceConnected() {
    }

    public CallingService.CallingFunctions getCallingFunctions() {
        return callingFunctions;
    }
}

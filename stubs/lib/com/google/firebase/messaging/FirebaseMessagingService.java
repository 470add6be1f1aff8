// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging):
// the service the push service starts with the intent action com.google.firebase.MESSAGING_EVENT and
// the message's data as extras. As in Firebase, each message reaches onMessageReceived on a
// background thread, one after another.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            final RemoteMessage message = new RemoteMessage(extras != null ? extras : new Bundle());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(message);
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}

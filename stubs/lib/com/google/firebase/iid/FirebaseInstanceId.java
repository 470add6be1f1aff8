// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), as the phone's
// Play services host would serve it: the token is a random UUID made once per install and kept in
// the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private final Context context;

    FirebaseInstanceId(Context context) {
        this.context = context;
    }

    // Real Firebase learns the application from its start-up provider; here the host asks the
    // process which application runs in it.
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            Context application;
            try {
                application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No application to give an instance id to", e);
            }
            if (application == null) {
                throw new IllegalStateException("No application to give an instance id to");
            }
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}

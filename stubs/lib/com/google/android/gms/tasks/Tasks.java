// Stand-in for com.google.android.gms.tasks.Tasks (Google Play services Tasks API): makes the
// completed Tasks that the Play services stand-ins hand back.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(final TResult result) {
        return new Task<TResult>() {
            @Override
            public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isDestroyed()) {
                            listener.onSuccess(result);
                        }
                    }
                });
                return this;
            }
        };
    }
}

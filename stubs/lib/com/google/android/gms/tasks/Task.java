// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks API): the result of
// an asynchronous Play services call, handed to listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    // The listener is called on the main thread, unless the activity has been destroyed by then.
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}

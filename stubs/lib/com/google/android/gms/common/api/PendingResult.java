// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services): the result
// of a Play services call, handed to a ResultCallback when it is ready.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}

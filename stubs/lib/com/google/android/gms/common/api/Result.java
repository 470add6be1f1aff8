// Stand-in for com.google.android.gms.common.api.Result (Google Play services): a result that
// carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

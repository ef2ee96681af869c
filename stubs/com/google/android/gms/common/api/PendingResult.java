// Stand-in for the Play services PendingResult: a(y) hands the result to the callback on the main thread.
package com.google.android.gms.common.api;

public interface PendingResult {
    void a(y callback);
}

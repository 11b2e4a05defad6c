/*
 * Reports two counts together: a completed count and a total.
 */
package com.evvizo.tiku.callback;

public interface TotalsCallback {
    void onTotals(long complete, long total);
}

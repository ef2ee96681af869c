/*
 * Runs VersionCheckRunnable on a new thread and blocks the constructor until that thread ends or
 * about 4.5 s pass; isUpToDate then returns its result.
 */
package com.jalberia.gpstether;

import android.content.Context;

public class UpdateChecker {
    boolean upToDate;

    public UpdateChecker(Context context) {
        // Starts true, so a failed, unmatched or timed-out check reports up to date.
        upToDate = true;
        Thread versionCheckThread = new Thread(new VersionCheckRunnable(this, context));
        versionCheckThread.start();

        int waitLoops = 10;

        // The first nine checks that find the thread alive each sleep 500 ms; the tenth interrupts
        // it and ends the wait.
        while (waitLoops > 0) {
            if (versionCheckThread.isAlive()) {
                waitLoops -= 1;

                if (waitLoops == 0) {
                    versionCheckThread.interrupt();
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {}
                }
            }
            else {
                waitLoops = 0;
            }
        }
    }

    public boolean isUpToDate() { return upToDate; }
}

/*
 * Fetches a store listing page line by line and extracts the version text after the first
 * "softwareVersion" marker. It then sets checker.upToDate to whether that text equals the
 * installed versionName. Any exception ends the check with upToDate unchanged.
 */
package com.jalberia.gpstether;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class VersionCheckRunnable implements Runnable {
    final UpdateChecker checker;
    Context context;

    public VersionCheckRunnable(UpdateChecker updateChecker, Context context) {
        checker = updateChecker;
        this.context = context;
    }

    @Override
    public void run() {
        BufferedReader reader = null;

        try {
            // The system property gpstether.storeUrl points the check at another listing page.
            URL url = new URL(System.getProperty("gpstether.storeUrl",
                    "https://play.google.com/store/apps/details?id=com.example.gpstether&hl=en"));
            URLConnection urlConnection = url.openConnection();
            urlConnection.setUseCaches(false);
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String output;

            while ((output = reader.readLine()) != null) {
                if (output.contains("softwareVersion")) {
                    // Skips the 15-character marker plus 3 more characters, then cuts 2 characters
                    // before the next '<'. For softwareVersion"> 1.2.3  </div> this yields
                    // "1.2.3". With no '<' left, the end index is negative and substring throws.
                    String removeBefore = output.substring(output.indexOf("softwareVersion") + 18);
                    String storeAppVersion = removeBefore.substring(0, removeBefore.indexOf("<") - 2);
                    String localAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                    // Plain string equality, so "1.2" against "1.2.0" counts as out of date.
                    checker.upToDate = storeAppVersion.equals(localAppVersion);
                    // Only the first matching line is used.
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            // Closed on every path; a page that never opened leaves reader null.
            try { reader.close(); } catch (Exception e) {}
        }
    }
}

/*
 * Hosts the main screen. On a launch without a "parameter" extra it runs an update check; if that
 * reports the app is outdated, it clears all four enabled flags and shows a dialog, then holds the
 * launch for at least one second. It then builds the tab strip and pager, starts the server and
 * client services when their flags are set, and asks widgets to refresh. onResume requests fine
 * location from M on, starts the screen service and registers serverMessageReceiver, which onPause
 * removes. The static launchParameter, refreshed by onNewIntent, steers the pager.
 */
package com.jalberia.gpstether;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.a.a_2;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

public class GPSTetherActivity extends android.support.v7.a.u {
    private BroadcastReceiver serverMessageReceiver;
    public static String launchParameter;
    public static SharedPreferences prefs;
    private ViewPager pager;

    public void requestPermissionsIfNeeded(String permissions[], int requestCode) {
        // Each permission gets its own request with the same requestCode. It is sent only when
        // a_2.a returns something other than PERMISSION_GRANTED and the second check on
        // android.support.v4.app.a returns false.
        for (String permission : permissions)
            if (a_2.a(this, permission) != PackageManager.PERMISSION_GRANTED && !android.support.v4.app.a.a(this, permission))
                android.support.v4.app.a.a(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                // For code 100, an empty grantResults counts as a denial, and a denial of the
                // first entry closes the activity; other codes are ignored.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = getSharedPreferences("com.example.gpstether", MODE_PRIVATE);
        launchParameter = getIntent().getStringExtra("parameter");
        if (launchParameter == null) {
            long updateCheckStart = System.currentTimeMillis();
            if (!new UpdateChecker(this).isUpToDate()) {
                // The flags are cleared before the service checks below read them, so an outdated
                // install starts neither service from here.
                prefs.edit()
                        .putBoolean("ApClientEnabled", false)
                        .putBoolean("BtClientEnabled", false)
                        .putBoolean("ApServerEnabled", false)
                        .putBoolean("BtServerEnabled", false)
                        .apply();
                new android.support.v7.a.t(this)
                        .a(R.string.updateTitle)
                        .b(R.string.updateMessage)
                        .c(R.mipmap.app_icon)
                        .a(R.string.updateButton, new UpdateClickListener(this))
                        .b(R.string.laterButton, new FinishClickListener(this))
                        .a(new DismissFinishListener(this))
                        .c();
            }
            // keep the launch screen up for at least one second
            long updateCheckDuration = 1000 - (System.currentTimeMillis() - updateCheckStart);
            // Example: a check taking 300 ms sleeps 700 ms, while one taking 1200 ms gives -200
            // and skips the sleep. An interrupt just ends the wait early.
            if (updateCheckDuration > 0) {
                try {
                    Thread.sleep(updateCheckDuration);
                } catch (InterruptedException ex) {
                }
            }
        }

        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_tether_main);

        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_header);
        tabStrip.a(TypedValue.COMPLEX_UNIT_SP, 24);
        tabStrip.setTextColor(Color.WHITE);
        tabStrip.setTabIndicatorColor(Color.BLACK);

        pager = (ViewPager) findViewById(R.id.pager);
        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(this, e());

        pager.a(true, new DepthPageTransformer());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.a(new PageChangeListener(this));

        // Either the AP or the BT flag is enough to start the matching service.
        if (prefs.getBoolean("ApServerEnabled", false) || prefs.getBoolean("BtServerEnabled", false))
            startService(new Intent(this, GPSTetherServerService.class));
        if (prefs.getBoolean("ApClientEnabled", false) || prefs.getBoolean("BtClientEnabled", false))
            startService(new Intent(this, GPSTetherClientService.class));
        sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));

        // Created here, but registered only between onResume and onPause.
        serverMessageReceiver = new MessageReceiver(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchParameter = intent.getStringExtra("parameter");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissionsIfNeeded(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);

        startService(new Intent(getApplicationContext(), GPSTetherScreenService.class));
        android.support.v4.a.o.a(this).a(serverMessageReceiver, new IntentFilter("com.example.gpstether.GPSTetherServerService.SERVER_GUI_MSG"));

        // launchParameter is not cleared, so the same value acts again on each resume until a new
        // intent replaces it; null and other values change nothing.
        if (launchParameter != null) switch (launchParameter) {
            case "MockLocationDenied":
            case "StartBtReceiver":
                pager.a(1, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            android.support.v4.a.o.a(this).a(serverMessageReceiver);
        } catch (Exception ex) {
        }
    }
}

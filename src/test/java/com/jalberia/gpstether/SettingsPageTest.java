/*
 * Robolectric tests of the settings page of GPSTetherActivity: openSettings launches the activity,
 * taps the third header tab and clears the services the launch started, so later checks see only
 * what the test itself starts. The page's widgets are reached through static fields of
 * NmeaSettingsFragment and SharingFragment, and results are read back from
 * GPSTetherActivity.prefs. portRange calls PortRangeFilter directly the way an InputFilter is
 * called, where a null result keeps the edit as typed and "" refuses it.
 */
package com.jalberia.gpstether;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // A plain launch, Settings tapped, the launch's service starts forgotten
    private Activity openSettings() {
        Activity activity = Robolectric.buildActivity(GPSTetherActivity.class).setup().get();
        // Runs the work the launch posted to the main looper before the header is clicked.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) activity.findViewById(R.id.pager_header)).getChildAt(2).performClick();
        // Index 2 is the settings page, checked through ActivityTest's helper.
        assertEquals(2, ActivityTest.shownPage(activity));
        // Without this, getNextStartedService would first return services started by the launch
        // itself.
        shadowOf(app).clearStartedServices();
        return activity;
    }

    @Test // NMEA switch and port, rate-me, notification 999 cleared on entering, keyboard hidden on leaving
    public void settingsPage() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is posted before opening so the test can check that entering the page
        // cancels id 999; channel "c" only satisfies the builder.
        notifications.notify(999, new Notification.Builder(app, "c").setSmallIcon(R.mipmap.app_icon).build());
        Activity activity = openSettings();
        assertNull(shadowOf(notifications).getNotification(999));
        EditText port = NmeaSettingsFragment.nmeaPortText;
        // 10110 is the port shown when no port is stored.
        assertEquals("10110", port.getText().toString());
        port.getText().clear();
        port.getText().append("8080");
        // Appending 0 would give 80800, above 65535, so the filter drops it and the text stays
        // 8080.
        port.getText().append("0"); // 80800 is refused
        assertEquals("8080", port.getText().toString());
        // Wi-Fi sharing is turned on first, which is what makes enabling NMEA show the warning and
        // start the server service below.
        GPSTetherActivity.prefs.edit().putBoolean("ApServerEnabled", true).commit();
        InputMethodManager keyboard = app.getSystemService(InputMethodManager.class);
        // Shown here so that leaving the page can be checked to hide it.
        keyboard.showSoftInput(port, 0);

        NmeaSettingsFragment.nmeaSwitch.performClick();
        assertTrue(GPSTetherActivity.prefs.getBoolean("NmeaEnabled", false));
        // Turning the switch on stores the typed port as an int and locks the field.
        assertEquals(8080, GPSTetherActivity.prefs.getInt("nmeaPort", 0));
        assertFalse(port.isEnabled());
        assertEquals("NMEA Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(GPSTetherServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.imgRateMe).performClick();
        ActivityTest.assertOpensListing(shadowOf(app).getNextStartedActivity());

        ((ViewGroup) activity.findViewById(R.id.pager_header)).getChildAt(0).performClick();
        // Tapping the first header tab leaves the settings page.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test // NMEA off with Wi-Fi sharing off: stored, port unlocked, address cleared, no restart, no warning
    public void nmeaOff() {
        // Seeded before launch, so the page opens with NMEA on and port 9000.
        app.getSharedPreferences("com.example.gpstether", 0).edit().putBoolean("NmeaEnabled", true).putInt("nmeaPort", 9000).commit();
        openSettings();
        EditText port = NmeaSettingsFragment.nmeaPortText;
        assertTrue(NmeaSettingsFragment.nmeaSwitch.isChecked());
        assertFalse(port.isEnabled());
        assertEquals("9000", port.getText().toString());
        // Filled by hand so the test can see the switch clear it.
        SharingFragment.nmeaAddressText.setText("NMEA IP: 127.0.0.1 - Port: 9000");

        NmeaSettingsFragment.nmeaSwitch.performClick();
        assertFalse(GPSTetherActivity.prefs.getBoolean("NmeaEnabled", true));
        assertTrue(port.isEnabled());
        assertEquals("", SharingFragment.nmeaAddressText.getText().toString());
        // ApServerEnabled was never set in this test, so turning NMEA off starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test // the port field takes only whole numbers from 1 to 65535, as the edit would leave it
    public void portRange() {
        // Each pair is (existing text, typed text) with the caret at the end; 1, 65535, 8080 and
        // an empty insertion are all kept.
        for (String[] c : new String[][]{{"", "1"}, {"6553", "5"}, {"808", "0"}, {"8080", ""}}) assertNull(type(c[0], c[1]));
        // Refused: 0, 65536, "80a", "-1" and an eleven-digit number beyond int range; the joined
        // pair names the failing case.
        for (String[] c : new String[][]{{"", "0"}, {"6553", "6"}, {"80", "a"}, {"", "-1"}, {"", "99999999999"}})
            assertEquals(c[0] + c[1], "", type(c[0], c[1]));
        // Typing 9 at the start of "1000" would give 91000.
        assertEquals("", type("1000", 0, 0, "9")); // 91000
        // All five digits of 65535 are selected and replaced by 8, leaving "8", which is in range.
        assertNull(type("65535", 0, 5, "8")); // the selection replaced
    }

    private static CharSequence type(String text, String typed) {
        // from and to both at the end, so the typed text is appended.
        return type(text, text.length(), text.length(), typed);
    }

    private static CharSequence type(String text, int from, int to, String typed) {
        // The whole typed string is the source, and [from, to) of the existing text is the span it
        // replaces.
        return new PortRangeFilter(null, 1, 65535).filter(typed, 0, typed.length(), new SpannableString(text), from, to);
    }
}

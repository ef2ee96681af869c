// Stand-in for the support library's notification builder (android.support.v7.a.bb): wraps the framework Notification.Builder.
package android.support.v7.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Forwards each chained setter to a framework Notification.Builder and builds the notification
 * from it.
 */
@SuppressWarnings("deprecation")
public class bb {
    private final Notification.Builder builder;

    public bb(Context context) {
        builder = new Notification.Builder(context);
    }

    public bb a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public bb b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bb c(CharSequence subText) {
        builder.setSubText(subText);
        return this;
    }

    public bb a(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    public bb a(PendingIntent contentIntent) {
        builder.setContentIntent(contentIntent);
        return this;
    }

    public bb a(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public bb b(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public bb c(boolean onlyAlertOnce) {
        builder.setOnlyAlertOnce(onlyAlertOnce);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}

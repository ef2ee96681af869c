// Stand-in for the support library's NotificationCompat (android.support.v7.app.NotificationCompat): its Builder is bb under another name.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.a.bb;

public class NotificationCompat {
    public static class Builder extends bb {
        public Builder(Context context) {
            super(context);
        }
    }
}

// Stand-in for the support library's local broadcast manager (android.support.v4.a.o): in-app broadcasts, delivered on the main thread.
package android.support.v4.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class o {
    private static o instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        volatile boolean dead;

        Entry(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private o(Context context) {
        this.context = context;
    }

    // One instance per application (a new application, as in each Robolectric test, gets a fresh one).
    public static synchronized o a(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new o(app);
        return instance;
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (entries) {
            entries.add(new Entry(receiver, filter));
        }
    }

    public void a(BroadcastReceiver receiver) {
        synchronized (entries) {
            for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
                Entry e = it.next();
                if (e.receiver == receiver) {
                    e.dead = true;
                    it.remove();
                }
            }
        }
    }

    // Callable from any thread; each matching receiver gets the intent later on the main looper,
    // unless it was unregistered in between.
    public boolean a(Intent intent) {
        List<Entry> matched = new ArrayList<>();
        synchronized (entries) {
            for (Entry e : entries)
                if (e.filter.match(context.getContentResolver(), intent, true, "o") >= 0) matched.add(e);
        }
        for (Entry e : matched)
            main.post(() -> {
                if (!e.dead) e.receiver.onReceive(context, intent);
            });
        return !matched.isEmpty();
    }
}

// Stand-in for the wakeful intent service library under its shrunk name: an IntentService whose
// work runs while a partial wake lock, taken when the work is started, is held.
package com.a.a.a;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class a_2 extends IntentService {

    private static PowerManager.WakeLock lock;

    public a_2(String name) {
        super(name);
    }

    // the work
    protected abstract void a(Intent intent);

    // holds the wake lock and starts the service
    public static void a(Context context, Intent intent) {
        synchronized (a_2.class) {
            if (lock == null) {
                PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:work");
            }
        }
        lock.acquire();
        context.startService(intent);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            a(intent);
        } finally {
            synchronized (a_2.class) {
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }
            }
        }
    }
}

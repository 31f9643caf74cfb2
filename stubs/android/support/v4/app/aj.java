// Stand-in for the support library's task stack builder: hands on to the platform
// TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class aj {

    private final TaskStackBuilder builder;

    private aj(TaskStackBuilder builder) {
        this.builder = builder;
    }

    public static aj a(Context context) {
        return new aj(TaskStackBuilder.create(context));
    }

    // adds the parent stack that the manifest gives
    public aj a(Class<?> activity) {
        builder.addParentStack(activity);
        return this;
    }

    public aj a(Intent intent) {
        builder.addNextIntent(intent);
        return this;
    }

    public PendingIntent a(int requestCode, int flags) {
        return builder.getPendingIntent(requestCode, flags);
    }
}

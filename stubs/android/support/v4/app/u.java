// Stand-in for the support library's notification builder: hands on to the platform
// Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Each setter of d passes its argument straight to the platform Notification.Builder and returns
 * d, so calls chain; a() builds the notification.
 */
public class u {

    public static class d {

        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        // title
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        // text
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        // small icon
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // content intent
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d a(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        // adds an action
        public d a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        // builds
        public Notification a() {
            return builder.build();
        }
    }
}

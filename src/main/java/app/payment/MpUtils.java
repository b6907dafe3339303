/*
 * Reports whether the app's own package holds the permission named after it, e.g. package a.b
 * checks a.b.PAYMENT_BROADCAST_PERMISSION.
 */
package app.payment;

import android.content.Context;
import android.content.pm.PackageManager;

class MpUtils {
    static boolean isPaymentBroadcastEnabled(Context ctx) {
        String permission = ctx.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION";
        return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}

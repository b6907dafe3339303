package mp.lib;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Stand-in for the payment library's DeviceInfo: what the platform tells of the device (operator,
 * SIM, screen size, line number, network) and a user id kept for this installation.
 */
public class DeviceInfo {

    /**
     * Stand-in for DeviceInfo.OperatorInfo: the SIM operator's MCC and MNC, null when unknown.
     */
    public static class OperatorInfo {
        private final String mcc;
        private final String mnc;

        OperatorInfo(String mcc, String mnc) {
            this.mcc = mcc;
            this.mnc = mnc;
        }

        public String getMcc() {
            return mcc;
        }

        public String getMnc() {
            return mnc;
        }
    }

    public static OperatorInfo getOperatorInfo(Context ctx) {
        // The SIM operator is MCC (3 digits) followed by MNC (2 or 3 digits).
        String operator = telephony(ctx).getSimOperator();
        if (operator == null || operator.length() < 5) {
            return new OperatorInfo(null, null);
        }
        return new OperatorInfo(operator.substring(0, 3), operator.substring(3));
    }

    public static int getSimInfo(Context ctx) {
        return telephony(ctx).getSimState();
    }

    public static boolean isTablet(Context ctx) {
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getPhoneNumber(Context ctx) {
        if (ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return telephony(ctx).getLine1Number();
    }

    public static String getUserId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("mp.lib.DeviceInfo", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).commit();
        }
        return userId;
    }

    public static String getNetworkType(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }

    private static TelephonyManager telephony(Context ctx) {
        return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

package mp.lib;

import android.util.Log;

/**
 * Stand-in for the payment library's logger (mp.lib.MpLog): writes to android.util.Log.
 */
public class MpLog {
    public static final MpLog logger = new MpLog();

    private static final String TAG = "MpLib";

    private MpLog() {
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public void severe(String message) {
        Log.e(TAG, message);
    }
}

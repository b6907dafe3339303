/*
 * Collects one analytics session in memory and hands it off for persistence. startSession must run
 * first: it builds a JSON object with an "i" map of device, app and build details and an empty "l"
 * list. logEventWithParams appends timestamped events to that list, and addSessionParam adds keys
 * to the map. endSession detaches the session and passes it, with the cache directory, to an
 * EndSessionTask on a new thread. Static helpers gzip a UTF-8 string, write bytes to a fixed cache
 * file, and read back and decompress a saved JSON array.
 */
package app.payment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mp.lib.DeviceInfo;
import mp.lib.MpLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Simple analytics
 */
public class Statistics {
    /**
     * The single current session shared by all static methods; null before startSession, after
     * endSession, or when building it failed.
     */
    private static JSONObject session;
    /**
     * Checked by the session methods; nothing in this class changes it, so collection stays on.
     */
    private static boolean enabled = true;
    /**
     * Cache for getApkSource; a null result is not remembered, so each call that finds no source
     * reopens the APK.
     */
    private static String apkSource = null;

    /**
     * Name of the file inside the given data directory that saveStatistics overwrites.
     */
    static String sessionFileName = "session-data.file";
    /**
     * 36 symbols that getApkSource indexes: index 0 is 'A', 25 is 'Z' and 26 is '0'.
     */
    private static char[] alphabet = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    public static void startSession(Context ctx) {
        if (enabled) {
            // A session still held from before is replaced, and its events are discarded without
            // being saved.
            session = new JSONObject();
            try {
                session.put("l", new JSONArray());
                session.put("i", buildSessionInfo(ctx));
            } catch (JSONException e) {
                MpLog.logger.error("Statistics: Error while starting session", e);
                // A failed build leaves no session, so later events are warned about and dropped.
                session = null;
            }
        }
    }

    public static void logEvent(String eventName) {
        // Passes an empty map so the event still carries an empty "p" object.
        logEventWithParams(eventName, new Hashtable());
    }

    @SuppressWarnings("unchecked")
    public static void logEventWithParams(String eventName, Map params) {
        if (enabled) {
            if (session != null) {
                try {
                    JSONObject event = new JSONObject();
                    // Each event keeps its params under "p", the epoch millis under "ts" and its
                    // name under "e", and is appended to "l" in call order.
                    event.put("p", new JSONObject(params));
                    event.put("ts", System.currentTimeMillis());
                    event.put("e", eventName);
                    session.getJSONArray("l").put(event);
                } catch (JSONException e) {
                    MpLog.logger.severe("Statistics: Error while adding event " + eventName + ", " + e);
                }
            } else {
                MpLog.logger.warn("Statistics: Event " + eventName + " was ignored, session isn't started.");
            }
        }
    }

    public static void addSessionParam(String paramName, Object paramValue) {
        if (enabled) {
            try {
                // putOpt stores nothing when the name or value is null; a missing session shows up
                // as the NullPointerException caught below, not through an explicit check.
                session.getJSONObject("i").putOpt(paramName, paramValue);
            } catch (JSONException e) {
                MpLog.logger.severe("Statistics: Error while adding param " + paramName + "=" + paramValue);
            } catch (NullPointerException e) {
                MpLog.logger.warn("Statistics: Can't add parameter " + paramName + ", session isn't started.");
            }
        }
    }

    public static void endSession(Context ctx) {
        if (enabled) {
            if (session != null) {
                // The field is cleared before the thread starts, so events logged afterwards are
                // rejected until the next startSession and never reach the session being handed
                // off.
                final JSONObject endedSession = session;
                final File dataDir = ctx.getCacheDir();
                session = null;
                Thread thread = new Thread(new EndSessionTask(dataDir, endedSession, ctx));
                thread.start();
            } else {
                MpLog.logger.warn("Statistics: session isn't started, endSession was ignored.");
            }
        }
    }

    /**
     * Reads the whole file, gunzips it as UTF-8 and parses a JSON array. A missing or unreadable
     * file, bad gzip data, bad JSON or empty content all yield an empty array, never null.
     */
    static JSONArray loadSavedStatistics(File file) {
        JSONArray ret = null;
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            byte buf[] = new byte[4096];
            int readBytes;
            while ((readBytes = in.read(buf)) != -1) {
                out.write(buf, 0, readBytes);
            }
            String data = decompress(out.toByteArray());
            if (data.length() > 0) {
                ret = new JSONArray(data);
                // with more than 100 saved sessions the oldest one is dropped
                if (ret.length() > 100) {
                    JSONArray saved = ret;
                    ret = new JSONArray();
                    // Copying from index 1 drops exactly one entry: 101 entries become 100, and
                    // 105 become 104.
                    for (int i = 1; i < saved.length(); i++) {
                        ret.put(ret.length(), saved.get(i));
                    }
                }
            }
        } catch (IOException x) {
            MpLog.logger.error("IO exception while loading saved statistics.", x);
        } catch (JSONException x) {
            MpLog.logger.error("Can't parse saved statistics.", x);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                MpLog.logger.error("Statistics: Error closing a stream.", e);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                MpLog.logger.error("Statistics: Error closing a stream.", e);
            }
        }
        if (ret == null) {
            ret = new JSONArray();
        }
        return ret;
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites any earlier file of that name. Failures are logged and not rethrown, so the
     * caller cannot tell whether the write succeeded.
     */
    static void saveStatistics(byte[] data, File dataDir) {
        MpLog.logger.debug("writing statistics data to disk");
        try {
            File file = new File(dataDir, sessionFileName);
            FileOutputStream fs = new FileOutputStream(file);
            try {
                fs.write(data);
            } finally {
                fs.close();
            }
        } catch (FileNotFoundException fe) {
            MpLog.logger.severe("Statistics: FileNotFoundException while writing JSON to disk");
        } catch (IOException ie) {
            MpLog.logger.severe("Statistics: IOException while writing JSON to disk");
        }
    }

    /**
     * Returns gzip bytes of the UTF-8 encoding. The stream is closed before toByteArray because
     * closing writes the gzip trailer, and without it the output would be incomplete.
     */
    static byte[] compress(String data) throws IOException {
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(data.length());
        GZIPOutputStream gOut = new GZIPOutputStream(byteArrayStream);
        gOut.write(data.getBytes("UTF8"));
        gOut.close();
        byte[] ret = byteArrayStream.toByteArray();
        byteArrayStream.close();
        return ret;
    }

    private static String decompress(byte[] data) throws IOException {
        ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(data);
        GZIPInputStream gIn = new GZIPInputStream(byteArrayStream);
        // All bytes are decoded at once, so a character split between two reads stays whole.
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        byte buf[] = new byte[64];
        int readCount;
        while ((readCount = gIn.read(buf)) != -1) {
            ret.write(buf, 0, readCount);
        }
        gIn.close();
        byteArrayStream.close();
        return ret.toString("UTF8");
    }

    /**
     * Get the apk source - defined when the apk is created
     */

    public static String getApkSource(Context ctx) {
        if (apkSource == null) {
            try {
                // The modification date of AndroidManifest.xml inside the
                // APK file carries the source
                ApplicationInfo info =
                    ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
                GregorianCalendar gc = new GregorianCalendar();
                ZipFile zf = new ZipFile(info.sourceDir);
                ZipEntry ze = zf.getEntry("AndroidManifest.xml");
                // getEntry returns null when there is no manifest entry; the resulting exception
                // is caught below and leaves no source.
                long time = ze.getTime();
                zf.close();
                // The calendar uses the default time zone. For example, second 8, day 3 and minute
                // 5 select alphabet[4], alphabet[2] and alphabet[5], giving "ECF".
                gc.setTime(new Date(time));

                // Only a date in February 2002 holds a source code
                if (gc.get(Calendar.YEAR) == 2002 && gc.get(Calendar.MONTH) == Calendar.FEBRUARY) {
                    // Encode the day and time in a source string
                    apkSource =
                        new String(new char[] {
                            alphabetCharAt(gc.get(Calendar.SECOND) / 2),
                            alphabetCharAt(gc.get(Calendar.DATE) - 1),
                            alphabetCharAt(gc.get(Calendar.MINUTE))});
                } else {
                    apkSource = null;
                }
            } catch (Exception e) {
                MpLog.logger.error("getApkSource", e);
                apkSource = null;
            }
        }
        return apkSource;
    }

    /**
     * Out-of-range indices give '_'. Minutes 36 to 59 land there because only 36 symbols exist,
     * while halved seconds and the day minus one stay in range.
     */
    private static char alphabetCharAt(int index) {
        return index >= 0 && index < alphabet.length ? alphabet[index] : '_';
    }

    /**
     * The build tag "2-o" fails the digits-only test, so "b" becomes "2" after its last two
     * characters are dropped, and only the last plugin check matches.
     */
    private static JSONObject buildSessionInfo(Context ctx) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("src", getApkSource(ctx));
        info.put("v", "9.1");
        if ("2-o".matches("[0-9]{1,3}")) {
            // Versions without postfix
            info.put("b", "2-o");
            info.put("plugin", JSONObject.NULL);
        } else {
            // Versions with a plugin postfix
            String sdkVersion = "2-o".substring(0, "2-o".length() - 2);
            info.put("b", sdkVersion);
            if ("2-o".matches("[0-9]{1,3}-c")) {
                info.put("plugin", "corona");
            }
            if ("2-o".matches("[0-9]{1,3}-m")) {
                info.put("plugin", "marmalade");
            }
            if ("2-o".matches("[0-9]{1,3}-u")) {
                info.put("plugin", "unity");
            }
            if ("2-o".matches("[0-9]{1,3}-o")) {
                info.put("plugin", "OpenIAB");
            }
        }
        info.put("ts", System.currentTimeMillis());
        info.put("d", false);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("android", Build.VERSION.RELEASE);
        String android_id =
            Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        info.put("android id", android_id);
        info.put("package", ctx.getPackageName());
        String installer = getInstallerPackage(ctx);
        // JSONObject.NULL keeps the key present, because putting a plain null would remove it
        // instead.
        info.put("installer", installer == null ? JSONObject.NULL : installer);
        info.put("locale", ctx.getResources().getConfiguration().locale.toString());
        int w, h;
        WindowManager win = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize is available from this API level; older devices use the width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            win.getDefaultDisplay().getSize(size);
            w = size.x;
            h = size.y;
        } else {
            Display d = win.getDefaultDisplay();
            w = d.getWidth();
            h = d.getHeight();
        }
        info.put("scw", w);
        info.put("sch", h);
        DeviceInfo.OperatorInfo carrierInfo = DeviceInfo.getOperatorInfo(ctx);
        info.put("mcc", carrierInfo.getMcc());
        info.put("mnc", carrierInfo.getMnc());
        info.put("sim", DeviceInfo.getSimInfo(ctx));
        info.put("tablet", DeviceInfo.isTablet(ctx));
        boolean hasPhone = !TextUtils.isEmpty(DeviceInfo.getPhoneNumber(ctx));
        info.put("msisdn", hasPhone);
        info.put("phone number", hasPhone ? DeviceInfo.getPhoneNumber(ctx) : JSONObject.NULL);
        info.put("user id", DeviceInfo.getUserId(ctx));
        info.put("network", DeviceInfo.getNetworkType(ctx));
        info.put("nfc", hasSystemFeature(ctx, PackageManager.FEATURE_NFC));
        info.put("telephony", hasSystemFeature(ctx, PackageManager.FEATURE_TELEPHONY));
        info.put("brc", MpUtils.isPaymentBroadcastEnabled(ctx));
        return info;
    }

    private static boolean hasSystemFeature(Context ctx, String featureName) {
        return ctx.getPackageManager().hasSystemFeature(featureName);
    }

    /**
     * Returns the package name of the application that installed this
     * application.
     *
     * @param ctx
     */

    private static String getInstallerPackage(Context ctx) {
        // The package manager can return null here, for example for a sideloaded app, and
        // buildSessionInfo maps that to JSONObject.NULL.
        String appPackageName = ctx.getPackageName();
        return ctx.getPackageManager().getInstallerPackageName(appPackageName);
    }
}

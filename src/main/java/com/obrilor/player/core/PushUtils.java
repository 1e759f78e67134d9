/*
 * Static helpers for push code. They gather device and app facts for reports (IP address,
 * MAC-based ids, version number, channel, downloaded traffic, foreground state), keep small values
 * in SharedPreferences, fetch poster images and turn them into bitmaps, and send push-click
 * reports. getVersion turns a version string into a number through getStringVersionToLong, which
 * packs four parts into bytes and then reverses their order with toLH and bytes2int. State shared
 * across calls is the static cached version name plus the "down_flux" and "peerid_config"
 * preference files, whose values outlive the process. Several checks read the top running task to
 * tell whether this app or a home-screen app is in front.
 */
package com.obrilor.player.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSString;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PushUtils {
    private static final String TAG = "PushUtils";
    public static final String PREF_FS_PUSH_APHONE = "fs_pref_push_aphone";
    public static final String PREF_FS_PUSH_APAD = "fs_pref_push_apad";
    public static final int SUPPORT_MIN_SDK_VERSION = 8;
    public static final String TYPE_BROWSER = "browser";
    public static final String RECEIVE_PUSH_MESSAGE_APHONE = "receive_push_message_aphone";
    public static final String RECEIVE_PUSH_MESSAGE_APAD = "receive_push_message_apad";
    public static final String RECEIVE_PUSH_WINDOW_APHONE = "receive_push_window_aphone";
    public static final String RECEIVE_PUSH_WINDOW_APAD = "receive_push_window_apad";
    /**
     * The product is computed in int arithmetic and widened afterwards; 604,800,000 ms (seven
     * days) still fits below the int limit, so nothing overflows.
     */
    public static final long PUSH_RECORD_TIMEOUT_IN_MSECS = 1000 * 60 * 60 * 24 * 7;
    public static final String SHOW_DESKPUSH_ONLY = "0";
    public static final String SHOW_NOTIFICATIONPUSH_ONLY = "1";
    public static final String SHOW_DESKPUSH_AND_NOTIFICATIONPUSH = "2";
    public static final String FPUSH_ACTION_APHONE = "com.obrilor.action.phone.PUSH_INFO";

    public static final int GET_POSTER_IMAGE = 0;

    /**
     * Two minutes in milliseconds: 2 × 60 × 1000 = 120,000.
     */
    public static final int UNLOCK_TIME_OUT = 2 * 60 * 1000;
    public static final int USER_PRESSED_BACK = 1;

    public static final int TURN_OFF_SCREEN = 88;
    public static final int TURN_OFF_SCREEN_SPAN = 5000;
    public static final String FPUSH_ACTION_APAD = "com.obrilor.action.pad.PUSH_INFO";
    public static final String FPUSH_BROADCAST_DATA_KEY = "pushdata";
    public static final String FPUSH_MEDIA_DATA_KEY = "push_mediadata";
    public static final String FPUSH_APP_TYPE_KEY = "fs_push_app_type";
    public static final int FPUSH_APP_TYPE_APHONE = 0;
    public static final int FPUSH_APP_TYPE_APAD = 1;
    public static final String PUSH_LONG_MEDIA = "media";// 长视频
    public static final String PUSH_VIDEO = "video";
    public static final String PUSH_UGC = "ugc";
    public static final String PUSH_NEWS = "news";
    public static final String LONG_MEDIA = "long";
    public static final String SHORT_MEDIA = "short";
    public static final String UNKNOWN_VERSION = "versionUnknown";
    /**
     * Process-wide cache filled by getAppVersionName; it keeps the UNKNOWN_VERSION marker until a
     * non-empty version name has been read, so lookups repeat until one succeeds.
     */
    private static String mAppVersion = UNKNOWN_VERSION;
    private static final String PEERID_CONFIG = "peerid_config";
    private static final String PEERID_RANDOM_ONE = "peerid_random_one";
    private static final String PEERID_RANDOM_TWO = "peerid_random_two";
    private static final String PEERID_RANDOM_DISTURB = "peerid_random_disturb";
    /**
     * Used as the exclusive bound of Random.nextInt, so stored peer-id randoms fall in 0..254.
     */
    private static final int PEERID_RANGE = 255;

    public static final int ONLY_SERVICE_AND_UI_RUN = 0;
    public static final int ONLY_SERVICE_RUN = 1;
    public static final int ROLL_BACK_TO_LOCKSCREEN = 2;

    /**
     * Returns a dotted IPv4 string. It decodes the Wi-Fi connection address when Wi-Fi is
     * connected and otherwise asks FSDevice. Any exception, including a null NetworkInfo when the
     * device has no Wi-Fi, falls back to the FSDevice lookup.
     */
    public static String getHostAddr(Context context) {
        String ip = null;
        try {
            ConnectivityManager cmgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cmgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi.isConnected()) {
                WifiManager wifimanage = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifimanage.getConnectionInfo(); // 获取本机网络链接
                int i = wifiinfo.getIpAddress();
                ip = intToIp(i);
            } else {
                ip = FSDevice.Wifi.getIPAddress(context);
            }
        } catch (Exception e) {
            ip = FSDevice.Wifi.getIPAddress(context);
        }
        return ip;
    }

    /**
     * Reads the lowest byte first, so 0x0100A8C0 becomes 192.168.0.1. This matches the byte order
     * that WifiInfo.getIpAddress returns.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public static String getPeerId(Context context) {
        // Appends a literal "000" to the MAC string as returned, colons included, unlike getMac
        // which strips them.
        return FSDevice.Wifi.getMacAddress(context) + "000";
    }

    /**
     * Returns 0 when this package owns the top activity of the most recent task. It returns 1
     * otherwise, when the task list is empty, or when any lookup throws.
     */
    public static int getUifs(Context context) {
        try {
            String packageName = context.getPackageName();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am
                    .getRunningTasks(1);
            if (list != null && list.size() > 0) {
                if (packageName.equals(list.get(0).topActivity
                        .getPackageName())) {
                    return 0;
                }
            }
            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * The long result is cast to int. bytes2int builds it from four bytes, so the cast loses
     * nothing.
     */
    public static int getVersion(Context context) {
        int ver;
        String appVersionName;
        appVersionName = getAppVersionName(context);
        ver = (int) getStringVersionToLong(appVersionName);
        return ver;
    }

    /**
     * Packs up to four dot-separated numbers into one byte each, then reverses the byte order. For
     * "1.2.3", the missing fourth part is padded with "0", giving 0x01020300. toLH then bytes2int
     * turn that into 0x00030201 = 197121. Parts past the fourth are ignored. A part above 255
     * spills into its neighbour. Empty input, the literal "null", UNKNOWN_VERSION and any
     * non-numeric part all yield 0.
     */
    public static long getStringVersionToLong(String str) {
        long rs = 0;
        try {
            if (isEmpty(str) || UNKNOWN_VERSION.equals(str)) {
                return rs;
            }
            String[] val = str.split("[.]");
            int len = val.length;
            String[] version = new String[4];
            if (len >= 4) {
                rs = Long.parseLong(val[0]) * 16777216
                        + Long.parseLong(val[1]) * 65536
                        + Long.parseLong(val[2]) * 256
                        + Long.parseLong(val[3]);
            } else {
                for (int i = 0; i < version.length; i++) {
                    if (len > i) {
                        version[i] = val[i];
                    } else {
                        version[i] = "0";
                    }
                }
                rs = Long.parseLong(version[0]) * 16777216
                        + Long.parseLong(version[1]) * 65536
                        + Long.parseLong(version[2]) * 256
                        + Long.parseLong(version[3]);
            }
            // Truncates to 32 bits before the byte reversal, so only the low four bytes of the
            // packed value survive.
            int dd = (int) rs;
            byte[] de = toLH(dd);
            rs = bytes2int(de);
            return rs;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The config default "0" applies when the channel id is absent. A stored value that does not
     * parse as an int returns 2 instead.
     */
    public static int getChannelid(Context context) {
        try {
            int channelId = Integer.parseInt(FSConfig.getInstance().getString(
                    FSConfig.ConfigID.CHANNEL_ID, "0"));
            return channelId;
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Only queries the package manager while the cache still holds UNKNOWN_VERSION and a context
     * is given. After a successful read every later call returns the cached name, even for a null
     * context.
     */
    public static String getAppVersionName(Context context) {
        if (UNKNOWN_VERSION.equals(mAppVersion) && context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                if (info != null) {
                    if (!TextUtils.isEmpty(info.versionName)) {
                        mAppVersion = info.versionName;
                    }
                }
            } catch (Exception e) {
                // A lookup failure leaves the marker in place, so the next call retries.
                mAppVersion = UNKNOWN_VERSION;
            }
            return mAppVersion;
        } else {
            return mAppVersion;
        }
    }

    public static String getMac(Context context) {
        // Removes colons from the FSDevice MAC string, e.g. "AA:BB:CC" gives "AABBCC"; a null MAC
        // gives "".
        return toHexString(FSDevice.Wifi.getMacAddress(context));
    }

    public static String getNatType() {
        // Returns null on every call, so callers must accept a null value.
        return null;
    }

    public static int getUploadFlux() {
        return 0;
    }

    /**
     * Returns kilobytes received by this app's uid since the previous call, using the byte count
     * saved in "down_flux" as the baseline. The first call has no baseline, so it uses the current
     * count and returns 0. Example: saved 5,242,880 and now 6,291,456 bytes gives 1,048,576 / 1024
     * = 1024.
     */
    public static int getDownFlux(Context context) {
        int flux = 0;
        try {
            if (Build.VERSION.SDK_INT < 8) {
                return flux;
            }
            SharedPreferences f = context.getSharedPreferences(
                    "down_flux", Context.MODE_PRIVATE);
            Long amount_old = f.getLong("down_flux_amount", 0);
            if (amount_old == 0) {
                amount_old = TrafficStats
                        .getUidRxBytes(android.os.Process.myUid());
            }
            Long amount_new = TrafficStats.getUidRxBytes(android.os.Process
                    .myUid());
            // A non-positive reading (such as the -1 TrafficStats returns when counting is
            // unsupported) or a counter that went backwards yields 0 rather than a negative
            // amount.
            if ((amount_new > 0 && amount_old > 0) && (amount_new >= amount_old)) {
                flux = (int) ((amount_new - amount_old) / 1024);
            }
            // Saves the current reading even when no amount was reported, so the next call
            // measures from this point.
            f.edit().putLong("down_flux_amount", amount_new).commit();
        } catch (Exception e) {
            return flux;
        }

        return flux;
    }

    /**
     * Splits an int into four bytes, least significant first: 0x01020300 gives {0x00, 0x03, 0x02,
     * 0x01}.
     */
    public static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;

    }

    /**
     * Reads the first byte as most significant, the opposite of toLH, so running both reverses
     * byte order. Masking with 0xff keeps negative bytes from sign-extending into the result. The
     * array must hold at least four bytes.
     */
    public static int bytes2int(byte[] b) {
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        for (int i = 0; i < 4; i++) {
            res <<= 8;
            temp = b[i] & mask;
            res |= temp;
        }
        return res;
    }

    public static String toHexString(String mac) {
        String ret = "";
        if (mac != null) {
            ret = mac.replaceAll("\\:", "");
        }
        return ret;
    }

    /**
     * Draws once and persists the value, so every later call returns the same number until the
     * preferences are cleared. A zero draw is redrawn only once, so 0 is still possible.
     */
    public static int getPeerIdRandomOne(Context context) {
        int rand;
        SharedPreferences share = context.getSharedPreferences(PEERID_CONFIG,
                Context.MODE_PRIVATE);
        if (share.contains(PEERID_RANDOM_ONE)) {
            rand = share.getInt(PEERID_RANDOM_ONE, 0);
        } else {
            Random ran = new Random();
            rand = ran.nextInt(PEERID_RANGE);
            if (rand == 0) {
                rand = ran.nextInt(PEERID_RANGE);
            }
            share.edit().putInt(PEERID_RANDOM_ONE, rand).commit();
        }
        return rand;
    }

    /**
     * Same scheme as getPeerIdRandomOne under its own key in the same preference file, so the two
     * values are independent.
     */
    public static int getPeerIdRandomTwo(Context context) {
        int rand;
        SharedPreferences share = context.getSharedPreferences(PEERID_CONFIG,
                Context.MODE_PRIVATE);
        if (share.contains(PEERID_RANDOM_TWO)) {
            rand = share.getInt(PEERID_RANDOM_TWO, 0);
        } else {
            Random ran = new Random();
            rand = ran.nextInt(PEERID_RANGE);
            if (rand == 0) {
                rand = ran.nextInt(PEERID_RANGE);
            }
            share.edit().putInt(PEERID_RANDOM_TWO, rand).commit();
        }
        return rand;
    }

    /**
     * Third independent value in "peerid_config", drawn and persisted the same way.
     */
    public static int getPeerIdRandomDisturb(Context context) {
        int rand;
        SharedPreferences share = context.getSharedPreferences(PEERID_CONFIG,
                Context.MODE_PRIVATE);
        if (share.contains(PEERID_RANDOM_DISTURB)) {
            rand = share.getInt(PEERID_RANDOM_DISTURB, 0);
        } else {
            Random ran = new Random();
            rand = ran.nextInt(PEERID_RANGE);
            if (rand == 0) {
                rand = ran.nextInt(PEERID_RANGE);
            }
            share.edit().putInt(PEERID_RANDOM_DISTURB, rand).commit();
        }
        return rand;
    }

    public static final int CMD_PUSH = 3;
    public static final int CMD_PUSH_NEW = 4;
    public static final int CMD_PUSH_JSON_CONTENT = 5;

    /**
     * True for null, empty or whitespace-only strings, and for the literal text "null".
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str)
                || (str != null && "".equals(str.trim()))
                || (str != null && "null".equals(str));
    }

    /**
     * @Description: 加载图片
     */
    public static Drawable loadImageFromUrl(Context context, String strUrl) {
        // Downloads the whole response into memory and decodes it as a Drawable. The result is
        // null for a null URL, on any I/O or timeout failure, or when decoding fails.
        Drawable d = null;
        if (null == strUrl) {
            return d;
        }
        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream out = null;
        HttpURLConnection connection = null;

        final int BUFFER_SIZE = 1024 * 16;
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url
                    .openConnection();
            // Both the connect and read timeouts are 15 seconds, so a stalled server cannot block
            // the calling thread indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            is = connection.getInputStream();
            bis = new BufferedInputStream(is, BUFFER_SIZE);
            out = new ByteArrayOutputStream(BUFFER_SIZE);
            byte[] b = new byte[BUFFER_SIZE];
            int byteRead = bis.read(b);
            while (byteRead != -1) {
                out.write(b, 0, byteRead);
                byteRead = bis.read(b);
            }
            // The body is buffered fully first, so decoding works from an in-memory copy that is
            // independent of the network stream.
            d = Drawable.createFromResourceStream(context.getResources(), null,
                    new ByteArrayInputStream(out.toByteArray()), "src", null);
        } catch (Exception e) {
            FSLogcat.e(TAG, " Exception = " + FSString.wrap(e.getMessage()));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, " Exception = " + FSString.wrap(e.getMessage()));
            }
        }
        return d;
    }
    /**
     * Renders the drawable at its intrinsic size onto a new bitmap. Opaque drawables use RGB_565
     * and anything with transparency uses ARGB_8888. Bitmap.createBitmap throws for a non-positive
     * size, so the drawable must report a positive intrinsic width and height.
     */
    public static Bitmap drawableToBitmapByCanvas(Drawable drawable) {
        if (null == drawable) {
            return null;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable paints into its previous bounds
        // instead of filling the bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo info = null;
        try {
            PackageManager manager = ctx.getPackageManager();
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }
    /**
     * Returns "" when package info cannot be read. It does no caching and does not use the
     * UNKNOWN_VERSION marker, unlike getAppVersionName.
     */
    public static String getVersionName(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return (info == null) ? "" : info.versionName;
    }
    /**
     * Lists the package of every activity that answers the HOME intent; a package can appear more
     * than once. It returns null for a null context. The list is meant as input to isHomeScreen.
     */
    public static List<String> getHomeAppPackName(Context context){
        if(context == null) {
            return null;
        }
        List<String> name = new ArrayList<String>();
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            name.add(ri.activityInfo.packageName);
        }
        return name;
    }
    /**
     * True only when the top activity of the most recent task belongs to one of the given
     * packages. A null or empty list, a null context, or a missing task or top activity gives
     * false.
     */
    public static boolean isHomeScreen(Context context,List<String> packNameList){
        if(packNameList == null || context == null) {
            return false;
        }
        //1.获取ActivityManager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //2.获取栈顶的活动的名字，是否是Launcher,Home
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        if(rti == null || packNameList.size() <=0 ) {
            return false;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = rti.get(0);
        if(runningTaskInfo == null || runningTaskInfo.topActivity == null){
            return false;
        }
        return packNameList.contains(runningTaskInfo.topActivity.getPackageName());
    }

    /**
     * Treats the screen as on when no PowerManager is given or the query throws.
     */
    public static boolean isScreenOn(PowerManager pm) {
        if(pm == null) {
            return true;
        }
        boolean isOn = true;
        try {
            isOn = pm.isScreenOn();
        } catch (Exception e) {
        }
        return isOn;
    }
    /**
     * Returns true when the top activity belongs to another package.
     */
    public static boolean isAppBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Checks only the first running process whose name equals the package name. Only an importance
     * of exactly 400 counts as background; any other level, or no matching process, gives false.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance == 400) {
                    isInBackground = true;
                }
                break;
            }
        }
        return isInBackground;
    }

    /**
     * fshion push service restart
     *
     * @param context
     * @param appType
     */
    public static void restartPushService(Context context, int appType) {
        // Starts NotificationService with the app type (FPUSH_APP_TYPE_APHONE or
        // FPUSH_APP_TYPE_APAD) under FPUSH_APP_TYPE_KEY, so the service can tell which app variant
        // started it.
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(FPUSH_APP_TYPE_KEY, appType);
        context.startService(intent);
    }


    /**
     * Does nothing when the handler is null. Otherwise it delivers the values through the
     * handler's queue on that handler's thread.
     */
    public static void sendMsg(Handler handler, int what, int arg1, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }


    /**
     * Sends one PUSHCLICK report with the message type, message id, video type, network state and
     * media id from the push attributes. Nothing is sent when the push or its attributes are null.
     * Any failure while building or sending is logged and swallowed.
     */
    public static void reportPushClick(Context context, FSPushEntity push) {
        if (push == null || push.getAttr() == null) {
            return;
        }
        try {
            String OkValue = "1";
            boolean isAvailable = FSDevice.Network.isAvailable(context);
            if (!isAvailable) {
                // The action is "1" when the network is available and "2" when it is not.
                OkValue = "2";
            }
            String mediaType = push.getAttr().getT();
            // Long media maps to "2"; video, ugc and news map to "1"; any other or missing type
            // stays "3".
            String VideoType = "3";
            if (PUSH_LONG_MEDIA.equals(mediaType)) {
                VideoType = "2";
            } else if (PUSH_VIDEO.equals(mediaType) || PUSH_UGC.equals(mediaType) || PUSH_NEWS.equals(mediaType)) {
                VideoType = "1";
            }
            String messageType = getMsgType(push.getAttr().getSf());
            FSReporter.getInstance().report(FSReporter.Type.PUSHCLICK, FSHttpParams.newParams().put("messagetype", messageType).put("messageid", push.getAttr().getMsgid()).put("videotype", VideoType).put("action", OkValue).put("mid", push.getAttr().getI()));

        } catch (Exception e) {
            FSLogcat.e(TAG, "reportPushClick", e);
        }
    }
    /**
     * Maps sf "0" to "2", "1" to "1" and "2" to "3". Null or any other value gives "0".
     */
    private static String getMsgType(String sf) {
        String messageType = "0";
        if ("0".equals(sf)) {
            messageType = "2";
        } else if ("1".equals(sf)) {
            messageType = "1";
        } else if ("2".equals(sf)) {
            messageType = "3";
        }
        return messageType;
    }
}

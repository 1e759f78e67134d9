/*
 * Exercises the application's base services under Robolectric. The first test checks what start-up
 * set: the static application reference, preference defaults, config values read from the FSConfig
 * preferences file, a 32-character device id that a second init keeps, and the work and media
 * directories. The second moves the media directory to a writable volume and refuses another path.
 * The third sends two connectivity broadcasts and expects FSNetMonitor to pass one action per
 * broadcast to an observer. The last compares FSDigest.md5 of a small file with a fixed digest.
 */
package com.obrilor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * The application Robolectric created for this test; the first test asserts it is an
     * FSAphoneApp.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applicationInitialisesSettingsStateAndDirectories() {
        assertTrue(context instanceof FSAphoneApp);
        assertEquals(context, FSAphoneApp.mFSAphoneApp);
        // defaults that the settings and search screens parse or split
        FSPreference pref = FSPreference.getInstance();
        // The setting is stored as a string and parsed by its users, so its default must stay
        // numeric.
        assertEquals(1, Integer.parseInt(pref.getString(FSPreference.PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE)));
        assertEquals("", pref.getString(FSPreference.PrefID.PREF_SEARCH_HISTORY));
        assertFalse(pref.getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED));
        pref.putInt(FSPreference.PrefID.PREF_GUIDE_MARK, 3);
        assertEquals(3, pref.getInt(FSPreference.PrefID.PREF_GUIDE_MARK));
        // the server address is a setting, this machine by default
        assertEquals("127.0.0.1", FSConfig.ConfigID.SERVER_ADDRESS.getDefaultValue());
        // FSConfig reads this preferences file by the enum's name(), so a stored value overrides
        // the default of 127.0.0.1.
        context.getSharedPreferences(FSConfig.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(FSConfig.ConfigID.SERVER_ADDRESS.name(), "127.0.0.1:8123").commit();
        assertEquals("127.0.0.1:8123", FSConfig.getInstance().getString(FSConfig.ConfigID.SERVER_ADDRESS));
        assertEquals(2000, FSConfig.getInstance().getInt(FSConfig.ConfigID.EXIT_KEY_BACK_INTERVAL_TIME));
        // the device id is made once and kept
        String udid = FSUdid.getInstance().get();
        assertEquals(32, udid.length());
        // A second init must keep the stored id and not generate a new one.
        FSUdid.getInstance().init();
        assertEquals(udid, FSUdid.getInstance().get());
        assertTrue(new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.GAME_APK)).isDirectory());
        assertTrue(new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA)).isDirectory());
    }

    @Test
    public void mediaDirectoryMovesOnlyToWritableVolume() {
        String volume = FSDirMgmt.getInstance().getValidVolumes(context).get(0).getPath();
        // The first valid volume is writable here, so the save succeeds and becomes the media
        // volume.
        assertTrue(FSDirMgmt.getInstance().saveMediaDir(volume));
        assertEquals(volume, FSDirMgmt.getInstance().getMediaDirVolume());
        // A path that cannot be written is refused, and the volume saved before stays in force, as
        // the next line checks.
        assertFalse(FSDirMgmt.getInstance().saveMediaDir("/proc/none"));
        assertEquals(volume + "/obrilor/media", FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA));
    }

    @Test
    public void networkChangeReachesObservers() {
        final List<FSNetObserver.NetAction> seen = new ArrayList<FSNetObserver.NetAction>();
        FSNetObserver observer = new FSNetObserver() {
            @Override
            public void notify(NetAction action) {
                seen.add(action);
            }
        };
        // The monitor is set up and the observer added before any broadcast is sent.
        FSNetMonitor.getInstance().init(context);
        FSNetMonitor.getInstance().addObserver(observer);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // An available mobile connection: type TYPE_MOBILE, subtype 0, connected.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling runs the broadcast's delivery before the network changes again, keeping the
            // two actions in order.
            shadowOf(Looper.getMainLooper()).idle();
            // No active network stands for being offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The monitor is torn down in finally, so the singleton stops listening even when a
            // step throws.
            FSNetMonitor.getInstance().destory();
        }
        // Exactly one action per broadcast: the first available and not WiFi, the second
        // unavailable.
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).isAvailable());
        assertFalse(seen.get(0).isWifi());
        assertFalse(seen.get(1).isAvailable());
    }

    @Test
    public void md5OfFileMatchesTheUpdateServersChecksum() throws Exception {
        File apk = new File(context.getCacheDir(), "update.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // This is the well-known MD5 of the three bytes "abc", written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FSDigest.md5(apk));
    }
}

/*
 * Runs a user-triggered update check against the stub server twice. The first run uses the app
 * info set at start-up; it reports an update and shows the mobile-data confirmation dialog. The
 * second run follows a re-initialisation of FSApp with the catalog's latest version and reports no
 * update. The check helper registers an UpdateState observer, starts the check, idles the main
 * looper until two state changes are seen, and then unregisters.
 */
package com.obrilor.video.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.zhadui.jl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateProcessorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** the states an About screen would show, from a check on the user's tap */
    private List<UpdateState.UpdateStateType> check() throws InterruptedException {
        // States are kept in the order the observer saw them; the caller asserts the first two,
        // CHECKING and then the result.
        final List<UpdateState.UpdateStateType> states = new ArrayList<UpdateState.UpdateStateType>();
        UpdateState.getInstance().registerObserver(new UpdateState.UpdateObserver() {
            @Override
            public void updateView() {
                states.add(UpdateState.getInstance().getCurState());
            }
        });
        UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onPersonal);
        long end = System.currentTimeMillis() + 10000;
        // Stops after two states or ten seconds; with fewer states the caller's get(1) throws.
        while (states.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        UpdateState.getInstance().unregisterObserver();
        return states;
    }

    @Test
    public void checkReportsNewerServerVersionAndNoUpdateWhenNotNewer() throws Exception {
        UpdateProcessor.getInstance().init(context);
        // The check runs as the aphone app type.
        assertEquals("aphone", FSApp.getInstance().getType());
        List<UpdateState.UpdateStateType> states = check();
        assertEquals(UpdateState.UpdateStateType.CHECKING, states.get(0));
        assertEquals(UpdateState.UpdateStateType.CHECKED, states.get(1));
        // The check stores in preferences that an update exists.
        assertTrue(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPDATE_IS_HAVE));
        // on mobile data the user is asked before the download
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.update_3G_is_download), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // the installed version is the catalog's latest
        String latest = ContentServer.shared().getCatalog().object("version").get("version").getAsString();
        // FSApp is re-initialised with the latest version, so the server's version is no longer
        // newer.
        FSApp.getInstance().init(context, new FSAppInfo(FSAppType.APHONE, latest));
        states = check();
        assertEquals(UpdateState.UpdateStateType.NOUPDATE, states.get(1));
        // The latest dialog is still the dismissed one from the first check, so no new dialog is
        // shown when there is no update.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}

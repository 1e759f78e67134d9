/*
 * Tests AboutActivity's update check against the shared ContentServer, whose catalog holds a
 * "version" object. setUp puts the host on WiFi, and shown reads a TextView's text.
 * downloadManagerCompletes does the system DownloadManager's work: it fetches the single queued
 * request's URI into its destination, marks it successful and broadcasts completion. The first
 * test follows a check through the download and the install intent, and then through the install
 * prompt on a second check. The second test makes the app's version equal the catalog's and
 * expects the latest-version message, no download and no dialog.
 */
package com.obrilor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.Host;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.zhadui.jl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** J29 about and update: version, UD_UPDATE1 check, download, install prompt. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

    /**
     * The MIME type the install intent must carry for an APK.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Before
    public void setUp() {
        // WiFi matters: on it a newer version is downloaded at once, with no question first.
        Host.standard();
    }

    private static AboutActivity open() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static String shown(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    /** the system's download manager: fetches the queued file and says it is done */
    private static void downloadManagerCompletes(DownloadManager manager) throws Exception {
        Cursor cursor = manager.query(new DownloadManager.Query());
        // An unfiltered query lists every download, so exactly one must have been queued by the
        // check.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        Uri destination = shadowOf(request).getDestination();
        // The file is fetched from the content server over HTTP and copied over anything already
        // at the destination.
        InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
        try {
            Files.copy(in, new File(destination.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
        // The status is set before the broadcast, so a receiver that queries the download finds it
        // successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void aboutChecksDownloadsTheNewVersionAndOffersItsInstall() throws Exception {
        AboutActivity about = open();
        assertEquals(about.getString(R.string.about_current_version, FSApp.getInstance().getVersion()),
                shown(about, R.id.about_app_version));
        Button check = (Button) about.findViewById(R.id.about_update_btn);
        check.performClick();
        // The checking text shows at once, before the server answers.
        assertEquals(about.getString(R.string.personal_about_update_checking), shown(about, R.id.about_update_comment));

        // on WiFi the newer version downloads at once; when done it goes to the installer
        Host.until(() -> about.getString(R.string.personal_about_update_downloading)
                .equals(shown(about, R.id.about_update_comment)));
        DownloadManager manager = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerCompletes(manager);
        // peek leaves the intent in place, so nextStarted can take it next.
        Host.until(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Intent install = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        // The downloaded file is named after the catalog's version name.
        String name = ContentServer.shared().getCatalog().object("version").get("name").getAsString();
        assertEquals(name, new File(install.getData().getPath()).getName());

        // the next check finds it downloaded and offers the install
        check.performClick();
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.update_is_install), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        // Accepting the prompt installs the same file the first download produced.
        assertEquals(install.getData(), Host.nextStarted().getData());
    }

    @Test
    public void whenTheServerHasNothingNewerAboutSaysLatestAndFetchesNothing() throws Exception {
        String latest = ContentServer.shared().getCatalog().object("version").get("version").getAsString();
        // Re-initialising FSApp with the catalog's version makes the app look up to date to the
        // check.
        FSApp.getInstance().init(Host.app(), new FSAppInfo(FSAppType.APHONE, latest));
        AboutActivity about = open();
        Button check = (Button) about.findViewById(R.id.about_update_btn);
        check.performClick();
        Host.until(() -> about.getString(R.string.personal_about_update_is_latest_version)
                .equals(check.getText().toString()));
        // Once the app is found up to date, the check button stops taking clicks.
        assertFalse(check.isClickable());
        DownloadManager manager = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        // No request may have reached the download manager.
        assertEquals(0, manager.query(new DownloadManager.Query()).getCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }
}

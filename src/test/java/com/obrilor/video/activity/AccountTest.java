/*
 * Drives the app's account screens under Robolectric against the stub content server, and checks
 * what they leave behind in FSPreference, the push SharedPreferences, broadcasts, toasts, dialogs
 * and notifications. setUp calls Host.standard() before every test. The login tests go through
 * accountLogin. It opens LoginActivity, waits in platforms until the platform list holds one row
 * per catalog platform, and then taps a row by position. The settings and push tests share one
 * rule: a tap on the push switch flips a stored flag, and NotificationService and the push intent
 * read that flag. The error-path test reuses the same helpers with input the screens must refuse.
 */
package com.obrilor.video.activity;

import static com.obrilor.video.activity.PersonalTest.confirm;
import static com.obrilor.video.activity.PersonalTest.started;
import static com.obrilor.video.activity.PersonalTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.obrilor.player.core.LoginClient;
import com.obrilor.player.core.NotificationService;
import com.obrilor.player.core.PushUtils;
import com.obrilor.stubserver.ContentServer;
import com.obrilor.video.Host;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.utils.FSAppInformation;
import com.obrilor.video.config.FSPreference.PrefID;
import com.obrilor.video.entity.FSUserLoginPlatformEntity.Platform;
import com.obrilor.video.mobile.manage.Transfer;
import com.zhadui.jl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The user's account and preferences: login and logout, settings, feedback and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Read back by the assertions for the login, download and guide state that the screens store;
     * the push test also writes the guide mark through it.
     */
    private final FSPreference prefs = FSPreference.getInstance();

    /**
     * Host.standard() runs before every test, so no test relies on the host state that an earlier
     * one left.
     */
    @Before
    public void setUp() {
        Host.standard();
    }

    /**
     * Builds an explicit Intent for the class on the application context and lets Host.open create
     * the activity, returned typed as T.
     */
    private static <T extends android.app.Activity> T open(Class<T> type) {
        return Host.open(new Intent(Host.app(), type));
    }

    /**
     * The adapter is set only after the platform list has loaded, so the method waits for it. The
     * count check ties list positions to the catalog's platforms list, which is what makes later
     * taps by position (0, 1) meaningful.
     */
    private static ListView platforms(LoginActivity login) throws Exception {
        ListView list = (ListView) login.findViewById(R.id.login_plat_list);
        Host.until(() -> list.getAdapter() != null);
        List<JsonObject> catalog = ContentServer.shared().getCatalog().list("platforms");
        assertEquals(catalog.size(), list.getAdapter().getCount());
        return list;
    }

    private static LoginObrilorActivity accountLogin(String name, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ListView list = platforms(login);
        // Guards the assumption that position 0 is the account login; if the catalog order
        // changed, this fails before any tap.
        assertEquals("obrilor", ((Platform) list.getAdapter().getItem(0)).getType());
        tap(list, 0);
        // The tap must have started LoginObrilorActivity, and that intent is opened as the screen
        // that the name and password are typed into.
        LoginObrilorActivity account = Host.open(started(LoginObrilorActivity.class));
        ((EditText) account.findViewById(R.id.login_name)).setText(name);
        ((EditText) account.findViewById(R.id.login_password)).setText(password);
        // The click only starts the login. Nothing here waits for the answer, so callers wait on
        // the preferences or the error dialog themselves.
        account.findViewById(R.id.login_button).performClick();
        return account;
    }

    // ---- J30: login and logout

    @Test
    public void accountLoginStoresTheUserAndThePersonalTabLogsOut() throws Exception {
        // tester/secret must be the catalog user whose id is 1001 and whose token is t1001, as the
        // assertions below require.
        accountLogin("tester", "secret");
        // The login flag is written once the server answers, so the test waits on it before
        // reading the other fields.
        Host.until(() -> prefs.getBoolean(PrefID.PREF_USER_IS_LOGINED));
        assertEquals("tester", prefs.getString(PrefID.PREF_USER_NAME));
        assertEquals("1001", prefs.getString(PrefID.PREF_USER_ID));
        assertEquals("t1001", prefs.getString(PrefID.PREF_USER_TOKEN));
        assertEquals("obrilor", prefs.getString(PrefID.PREF_USER_LOGIN_PLATTYPE));
        // A successful login must go on to MainActivity as the next started screen.
        started(MainActivity.class);

        // J23: logged in, the personal tab offers logout; confirmed, it forgets the user
        ListView tab = PersonalTest.personalTab();
        // The logout control sits outside the list itself, so it is looked up from the list's root
        // view.
        View exit = tab.getRootView().findViewById(R.id.personal_exit_login);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        // The preferences are checked right after the confirmation with no wait, so the confirmed
        // logout must clear the flag, id and token at once, leaving empty strings rather than
        // nulls.
        confirm();
        assertFalse(prefs.getBoolean(PrefID.PREF_USER_IS_LOGINED));
        assertEquals("", prefs.getString(PrefID.PREF_USER_ID));
        assertEquals("", prefs.getString(PrefID.PREF_USER_TOKEN));
        // After logout the exit control hides again, so the personal tab shows only the login
        // entry.
        assertEquals(View.GONE, exit.getVisibility());
        // and its login entry opens the login screen again
        tap(tab, PersonalTest.row(tab, R.string.register_login));
        // The register/login row of the logged-out tab must start LoginActivity.
        started(LoginActivity.class);
    }

    @Test
    public void thirdPartyLoginLoadsItsPageAndStoresTheUserItReturns() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ListView list = platforms(login);
        // Position 1 is the platform that this test treats as the third-party one. Its cas address
        // is the first page the WebView must load, and its name goes into the title.
        Platform weibo = (Platform) list.getAdapter().getItem(1);
        tap(list, 1);
        LoginThirdPlatFormActivity third = Host.open(started(LoginThirdPlatFormActivity.class));
        WebView web = (WebView) third.findViewById(R.id.third_platform);
        assertEquals(weibo.getCas(), shadowOf(web).getLastLoadedUrl());
        // The title is the login_obrilor format string filled with the platform's name, read from
        // the screen's comment title view.
        assertEquals(third.getString(R.string.login_obrilor, weibo.getName()),
                ((TextView) third.findViewById(R.id.view_comment_title)).getText().toString());

        // the platform's page, as the WebView fetches it, is a form; a wrong password shows it again
        assertTrue(signIn(weibo.getCas(), null).contains("name=\"password\""));
        // Posting the wrong password must answer 200 with the form again and no redirect. A null
        // form is a plain GET of the same page.
        assertTrue(signIn(weibo.getCas(), "uname=viewer&password=wrong").contains("name=\"password\""));
        // a catalog user's submit goes on to the address the app waits for
        String next = signIn(weibo.getCas(), "uname=viewer&password=viewer123");
        // the same address over plain HTTP signs no one in
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.replace("https:", "http:"));
        // The http: copy of the redirect target goes to the WebViewClient first and must leave the
        // user logged out, so only the https address signs in.
        assertFalse(prefs.getBoolean(PrefID.PREF_USER_IS_LOGINED));
        // The WebView itself loads nothing here. The redirect address is handed straight to
        // shouldOverrideUrlLoading, and the login flag must be set as soon as that call returns.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertTrue(prefs.getBoolean(PrefID.PREF_USER_IS_LOGINED));
        // viewer/viewer123 must map to user 1002 with token t1002, distinct from the account
        // login's 1001/t1001.
        assertEquals("viewer", prefs.getString(PrefID.PREF_USER_NAME));
        assertEquals("1002", prefs.getString(PrefID.PREF_USER_ID));
        assertEquals("t1002", prefs.getString(PrefID.PREF_USER_TOKEN));
        started(MainActivity.class);
    }

    /** the page that the address answers (posting form when it is given), or where it redirects */
    private static String signIn(String url, String form) throws IOException {
        // One connection per call, so each call is a fresh request to the address.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 comes back as its Location header: the address the
        // WebView would be asked to load next, rather than the target page.
        connection.setInstanceFollowRedirects(false);
        // A form turns the request into a POST whose body is the form's URL-encoded pairs in
        // UTF-8. With null the request stays a GET.
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Only 302 counts as a redirect. Any other code except 200 fails the assertion below.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            return connection.getHeaderField("Location");
        }
        assertEquals(200, connection.getResponseCode());
        // Reads the whole body as UTF-8 so the form markup can be searched as text.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---- J27: settings

    @Test
    public void settingsStoreTheSwitchesDefinitionAndDownloadCount() {
        // The push switch starts checked. Each tap below flips one stored flag, and the assertions
        // read those flags back.
        SettingActivity settings = open(SettingActivity.class);
        Context app = Host.app();
        ToggleButton push = (ToggleButton) settings.findViewById(R.id.setting_push_switch_button);
        assertTrue(push.isChecked());
        // Two taps: the push switch layout and the push window layout. Both flags must end up
        // false.
        settings.findViewById(R.id.setting_push_switch_layout).performClick();
        settings.findViewById(R.id.setting_push_window_layout).performClick();
        // The push flags live in PushUtils' own SharedPreferences file, not in FSPreference. They
        // are read with a default of true, so a missing key also fails assertFalse.
        android.content.SharedPreferences pushPrefs = app.getSharedPreferences(PushUtils.PREF_FS_PUSH_APHONE,
                Context.MODE_PRIVATE);
        assertFalse(pushPrefs.getBoolean(PushUtils.RECEIVE_PUSH_MESSAGE_APHONE, true));
        assertFalse(pushPrefs.getBoolean("receive_push_window_aphone", true));

        // Wi-Fi only, switched off on WiFi: stored and told at once
        settings.findViewById(R.id.setting_download_only_wifi).performClick();
        // On Wi-Fi the first tap turns the Wi-Fi-only preference off with no dialog, and a
        // broadcast with the new value goes out at once.
        assertFalse(prefs.getBoolean(PrefID.PREF_DOWNLOAD_ONLY_UNDER_WIFI));
        Intent told = lastBroadcast();
        assertFalse(told.getBooleanExtra(SettingActivity.IS_DOWNLOAD_ONLY_WIFI, true));
        // on mobile data, switching it off again asks first
        settings.findViewById(R.id.setting_download_only_wifi).performClick();
        // The second tap turned the preference back on. On mobile data, the third tap (turning it
        // off again) must ask first.
        Host.network(ConnectivityManager.TYPE_MOBILE);
        // The broadcast count is taken before the third tap to prove that nothing is broadcast
        // while the dialog is open.
        int broadcasts = shadowOf(Host.app()).getBroadcastIntents().size();
        settings.findViewById(R.id.setting_download_only_wifi).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.wireless_tip), shadowOf(ask).getMessage().toString());
        assertEquals(broadcasts, shadowOf(Host.app()).getBroadcastIntents().size());
        // Only the confirmation sends the broadcast with the value false.
        confirm();
        assertFalse(lastBroadcast().getBooleanExtra(SettingActivity.IS_DOWNLOAD_ONLY_WIFI, true));

        // definition and simultaneous downloads are chosen from their lists
        String[] rates = settings.getResources().getStringArray(R.array.code_rate);
        // The last code_rate entry is chosen. The stored preference and the shown label must both
        // equal that entry's text exactly.
        settings.findViewById(R.id.setting_download_priority).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(rates.length - 1);
        assertEquals(rates[rates.length - 1], prefs.getString(PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD));
        assertEquals(rates[rates.length - 1],
                ((TextView) settings.findViewById(R.id.setting_download_priority_select)).getText().toString());
        // stream_codecs supplies the simultaneous-download choices. The last entry must parse as
        // an int, because it is compared with Transfer's private mMaxDownloadCount, read by
        // reflection, so the choice must reach the download manager as well as the preferences.
        String[] counts = settings.getResources().getStringArray(R.array.stream_codecs);
        settings.findViewById(R.id.setting_download_num).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(counts.length - 1);
        assertEquals(counts[counts.length - 1], prefs.getString(PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE));
        assertEquals(Integer.parseInt(counts[counts.length - 1]),
                (int) ReflectionHelpers.getField(Transfer.getInstance(), "mMaxDownloadCount"));

        // one storage volume: no path to choose; clear cache confirms
        assertEquals(View.GONE, settings.findViewById(R.id.setting_download_path).getVisibility());
        // Clearing the cache asks first. The success toast appears only after confirm().
        settings.findViewById(R.id.setting_clear_cache).performClick();
        confirm();
        assertEquals(settings.getString(R.string.clean_cache_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the newest broadcast sent by the application context and requires it to carry
     * ONLY_DOWNLOAD_ON_WIFI_ACTION. With no broadcasts at all, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Intent lastBroadcast() {
        List<Intent> all = shadowOf(Host.app()).getBroadcastIntents();
        Intent last = all.get(all.size() - 1);
        assertEquals(SettingActivity.ONLY_DOWNLOAD_ON_WIFI_ACTION, last.getAction());
        return last;
    }

    // ---- J28: feedback

    @Test
    public void feedbackIsPostedWithTheUserAndDevice() throws Exception {
        // The question is typed with two spaces on each side, to show that it is trimmed before
        // sending.
        FeedbackActivity feedback = open(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_problem_content)).setText("  播放时卡顿  ");
        ((EditText) feedback.findViewById(R.id.feedback_contact_edit)).setText("tester@example.com");
        // kept is the server's list of received feedbacks. It is read again after the click, so
        // its size now is the baseline for exactly one new entry.
        List<Map<String, String>> kept = ContentServer.shared().getFeedbacks();
        int before = kept.size();
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        // The screen finishes only after the post succeeded; the toast and the stored entry are
        // checked only then.
        Host.until(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.submitsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, kept.size());
        Map<String, String> sent = kept.get(before);
        // Stored trimmed: the two leading and two trailing spaces are gone, the text between them
        // unchanged.
        assertEquals("播放时卡顿", sent.get("question"));
        assertEquals("tester@example.com", sent.get("contact"));
        // fudid and ve are only required to be present and non-empty; their values are not
        // checked.
        assertFalse(sent.get("fudid").isEmpty());
        assertFalse(sent.get("ve").isEmpty());
    }

    // ---- J32: push messages

    @Test
    public void pushCommandsFollowTheSettingsScreensSwitch() {
        // The first service started since the host came up must be NotificationService. Its intent
        // is reused so the service is built exactly as the app started it.
        Intent service = shadowOf(Host.app()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // create() and one start command (flags 0, start id 1) set the service up before any push
        // command is posted.
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));

        // switched off on the settings screen: nothing shows
        SettingActivity settings = open(SettingActivity.class);
        // The push switch starts on, as the settings test shows, so this tap turns it off.
        settings.findViewById(R.id.setting_push_switch_layout).performClick();
        // Push p1 is posted with 1 as the second argument while the switch is off. The
        // notification count right after it must stay 0.
        LoginClient.getInstance().post_execute_cmd(PushUtils.CMD_PUSH_JSON_CONTENT, 1, 0, push("p1"));
        assertEquals(0, notifications.size());
        // switched on again: the next message shows, and its tap opens the start screen's media
        settings.findViewById(R.id.setting_push_switch_layout).performClick();
        LoginClient.getInstance().post_execute_cmd(PushUtils.CMD_PUSH_JSON_CONTENT, 2, 0, push("p2"));
        // After the switch is turned back on, push p2 (posted with 2) must produce exactly one
        // notification, so p1 was not shown late.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("星际归途", shown.extras.getString(Notification.EXTRA_TITLE));
        // The tap's target is read from the notification's PendingIntent instead of performing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // the user has been through this version's guide before
        prefs.putInt(PrefID.PREF_GUIDE_MARK, FSAppInformation.getVersionCode(Host.app()));
        Host.open(tap);
        // Opening the tap intent must start a further activity; the wait ends once one is queued.
        Host.until(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        // 101 is the attr "i" value of the push JSON, carried through to the media screen's id.
        assertEquals("101", PersonalTest.enteredId(started(MediaInfoActivity.class)));
    }

    /**
     * Builds the push payload with a fixed title and content. attr holds the media id 101 checked
     * after the tap, type "media", and the given msgid; num and sf are fixed at "1".
     */
    private static String push(String msgid) {
        return "{\"title\":\"星际归途\",\"content\":\"上线\",\"attr\":{\"i\":\"101\",\"num\":\"1\","
                + "\"t\":\"media\",\"sf\":\"1\",\"msgid\":\"" + msgid + "\"}}";
    }

    // ---- error paths: a wrong password, an empty feedback

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        // The wrong password still goes to the server; the refusal comes back as the login_erro
        // dialog.
        LoginObrilorActivity account = accountLogin("tester", "wrong");
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(account.getString(R.string.login_erro),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A refused login stores nothing: the flag stays false, the token stays empty, and no
        // screen is started.
        assertFalse(prefs.getBoolean(PrefID.PREF_USER_IS_LOGINED));
        assertEquals("", prefs.getString(PrefID.PREF_USER_TOKEN));
        assertNull(Host.nextStarted());

        // an empty name or password sends nothing
        ((EditText) account.findViewById(R.id.login_password)).setText("");
        // With the name still filled and the password empty, the click shows password_erro and
        // sends nothing.
        account.findViewById(R.id.login_button).performClick();
        assertEquals(account.getString(R.string.password_erro), ShadowToast.getTextOfLatestToast());
        // Once the name is cleared too, username_erro is shown. With both fields empty, the name
        // is therefore checked before the password.
        account.findViewById(R.id.login_username_del).performClick();
        account.findViewById(R.id.login_button).performClick();
        assertEquals(account.getString(R.string.username_erro), ShadowToast.getTextOfLatestToast());

        // feedback: an empty or blank question is not sent
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // The baseline size is taken before either submit, so both refused clicks are covered by
        // one size check.
        List<Map<String, String>> kept = ContentServer.shared().getFeedbacks();
        int before = kept.size();
        // The first click submits an empty question; the next one submits three spaces, which must
        // count as empty as well.
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_problem_content)).setText("   ");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        // Lets 200 ms of scheduled work run, so a request that had been sent would have reached
        // the server before the size check.
        Host.run(java.time.Duration.ofMillis(200));
        assertEquals(feedback.getString(R.string.feedbback_question_description), ShadowToast.getTextOfLatestToast());
        assertEquals(before, kept.size());
        // The screen stays open after a refusal, unlike the successful submit, which finishes it.
        assertFalse(feedback.isFinishing());
    }
}

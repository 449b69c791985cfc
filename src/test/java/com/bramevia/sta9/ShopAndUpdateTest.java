/*
 * Robolectric tests that drive the whole app through AppHost. Every test starts with launch, which
 * stores a preference, sets the version on host.server, starts the app and lets it settle;
 * tearDown undoes the only static state the tests change, which is SDKApi's paid answer. The shop
 * tests click a screen's diamond button and then an item in the popup, and read the balance back
 * from that screen's six digit views. The update tests accept the version dialog and wait for the
 * downloaded file to be handed out of the app in an install intent.
 */
package com.bramevia.sta9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.bramevia.sta9.activity.AnswerActivity;
import com.bramevia.sta9.activity.CompeteActivity;
import com.bramevia.sta9.activity.IntroduceCompeteActivity;
import com.bramevia.sta9.activity.LoginActivity;
import com.bramevia.sta9.tools.Preferences;
import com.bramevia.sta9.update.DownloadApk;
import com.bramevia.sta9.update.Utils;
import com.iapppay.mpay.ifmgr.SDKApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ShopAndUpdateTest {
    /**
     * Set by launch and stopped in tearDown, so every test must call launch first or tearDown
     * fails on a null host.
     */
    private AppHost host;

    private Activity launch(String announcedVersion) throws Exception {
        // Stored before the host starts, so the app already has this setting when it starts up.
        new Preferences(RuntimeEnvironment.getApplication()).setSettings("shut", 1);
        host = new AppHost();
        // Set before launch so the update check made during start-up sees it: 1.0 gives no offer,
        // while 1.2 and 2.0 give one.
        host.server.version = announcedVersion;
        Activity home = host.launch();
        // Lets the start-up work finish before the test clicks anything.
        host.runFor(300);
        return home;
    }

    @After
    public void tearDown() {
        // SDKApi keeps its answer in a static field, so it is reset here; otherwise a test that
        // turned payment on would make the next test's purchases succeed.
        SDKApi.answerPaidForTest(false);
        host.stop();
    }

    /**
     * Each of the six views shows one digit; parsing and printing again drops leading zeros, so a
     * display of 000130 compares equal to "130".
     */
    private static String diamonds(Activity screen, int... ids) {
        return String.valueOf(Integer.parseInt(AppHost.digits(screen.getWindow().getDecorView(), ids)));
    }

    private void buy(Activity screen, int shopButton, int item) {
        screen.findViewById(shopButton).performClick();
        AppHost.popup().findViewById(item).performClick();
        // The short run lets the payment result reach the prompt and the digit views before the
        // caller checks them.
        host.runFor(50);
    }

    @Test
    public void unpaidPurchasesFailAndPaidOnesAddEachItemsDiamonds() throws Exception {
        Activity home = launch("1.0");
        buy(home, R.id.main_diamond, R.id.shop_01);
        // With SDKApi answering unpaid, the purchase ends in the 充值失败 (top-up failed) prompt and
        // the balance stays at the starting 20.
        assertEquals("充值失败", QuizTest.prompt());
        assertEquals("20", diamonds(home, R.id.d_0, R.id.d_1, R.id.d_2, R.id.d_3, R.id.d_4, R.id.d_5));

        SDKApi.answerPaidForTest(true);
        int[] items = { R.id.shop_01, R.id.shop_02, R.id.shop_03, R.id.shop_04, R.id.shop_05 };
        for (int item : items) {
            buy(home, R.id.main_diamond, item);
            assertEquals("充值成功", QuizTest.prompt());
        }
        // The expected total is 3190: the starting 20, left unchanged by the failed purchase, plus
        // 20, 110, 240, 800 and 2000 for shop_01 to shop_05.
        assertEquals(String.valueOf(20 + 20 + 110 + 240 + 800 + 2000),
                diamonds(home, R.id.d_0, R.id.d_1, R.id.d_2, R.id.d_3, R.id.d_4, R.id.d_5));
    }

    @Test
    public void theShopWorksWhileAnsweringAndInACompetition() throws Exception {
        Activity home = launch("1.0");
        SDKApi.answerPaidForTest(true);
        home.findViewById(R.id.answer_start).performClick();
        AnswerActivity answering = host.runUntilShowing(AnswerActivity.class);
        host.runFor(300);
        buy(answering, R.id.a_diamond, R.id.shop_02);
        // 130 is the starting 20 plus the 110 that shop_02 adds, read from the answer screen's own
        // digit views rather than the home screen's.
        assertEquals("130", diamonds(answering, R.id.d_a_0, R.id.d_a_1, R.id.d_a_2, R.id.d_a_3, R.id.d_a_4, R.id.d_a_5));
        answering.findViewById(R.id.a_back).performClick();
        host.runUntilShowing(LoginActivity.class);

        android.widget.ListView list = home.findViewById(R.id.list_name);
        // Clicks the first competition in the home list, passing no view and an id of 0.
        list.performItemClick(null, 0, 0);
        host.runUntilShowing(IntroduceCompeteActivity.class).findViewById(R.id.c_start).performClick();
        CompeteActivity play = host.runUntilShowing(CompeteActivity.class);
        // The balance is read from storage just before buying, so the check holds whatever
        // entering the competition did to it.
        String before = new Preferences(play).getSettings("money", "");
        buy(play, R.id.c_diamond, R.id.shop_01);
        String after = String.valueOf(Integer.parseInt(before) + 20);
        assertEquals(after, diamonds(play, R.id.d_c_0, R.id.d_c_1, R.id.d_c_2, R.id.d_c_3, R.id.d_c_4, R.id.d_c_5));
        // The new balance has to be stored under money as well as shown.
        assertEquals(after, new Preferences(play).getSettings("money", ""));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        launch("1.2");
        // Waits for the offer, since the version check finishes some time after launch.
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shadowOf(notice).getMessage()).contains("1.2"));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> !host.outsideIntents.isEmpty());
        Intent install = host.outsideIntents.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file at the intent's path must hold all 64 KiB, not merely exist.
        assertEquals(64 * 1024, new java.io.File(install.getData().getPath()).length());
        assertTrue(DownloadApk.progress.getProgress() > 90);
    }

    @Test
    public void withNoSdCardTheDownloadIsKeptInternallyAndHandedToTheInstaller() throws Exception {
        launch("1.2");
        // Storage is changed after launch but before the offer is accepted, so only the download
        // sees no SD card; the data directory gets 50000 free and available blocks out of 100000,
        // so the internal copy has room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> !host.outsideIntents.isEmpty());
        assertEquals(64 * 1024, new java.io.File(host.outsideIntents.get(0).getData().getPath()).length());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAlert() throws Exception {
        launch("2.0");
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Stopped after the offer shows, so the version check has already succeeded and only the
        // download fails.
        host.server.stop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the alert with the 下载失败，请稍后再试 (download failed, try again later) text, not
        // just any alert, because the offer is an AlertDialog too.
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "下载失败，请稍后再试".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        host.startServer();
    }

    @Test
    public void anEqualOrOlderVersionShowsNothing() throws Exception {
        Activity home = launch("1.0");
        host.runFor(500);
        // With 1.0 announced, no AlertDialog appears even after a longer run.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Against the installed version, an older or equal version such as 1.0.0 is not new, while
        // one with an added nonzero part (1.0.1) or a higher part (1.10) is.
        assertFalse(Utils.hasNewVersion("0.9", home));
        assertFalse(Utils.hasNewVersion("1.0.0", home));
        assertTrue(Utils.hasNewVersion("1.0.1", home));
        assertTrue(Utils.hasNewVersion("1.10", home));
    }
}

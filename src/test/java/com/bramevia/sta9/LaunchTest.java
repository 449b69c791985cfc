/*
 * Checks app start-up from a bare AppHost, not from the home screen the other test classes begin
 * on: launchOnly starts the launcher activity through the manifest. The guide pager shows only
 * while the "shut" setting is unset, and setting it to 1 before launch sends WelcomeActivity
 * straight to LoginActivity. Home state is checked through the text host.describeHome returns.
 */
package com.bramevia.sta9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bramevia.sta9.activity.LoginActivity;
import com.bramevia.sta9.activity.MainApp;
import com.bramevia.sta9.activity.WelcomeActivity;
import com.bramevia.sta9.tools.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherStartsThroughTheManifest() {
        Activity welcome = host.launchOnly();
        assertTrue(welcome instanceof WelcomeActivity);
        assertNotNull(MainApp.mMiServer);
        assertNotNull(welcome.findViewById(R.id.index_vp_spish));
    }

    @Test
    public void firstLaunchShowsTheGuideThenHome() {
        WelcomeActivity welcome = (WelcomeActivity) host.launchOnly();
        ViewPager guide = welcome.findViewById(R.id.index_vp_spish);
        // The pager becomes visible only after start-up, so the test waits for that before
        // counting its five pages.
        host.runUntil(() -> guide.getVisibility() == View.VISIBLE);
        assertEquals(5, guide.getAdapter().getCount());
        // The pages move on by themselves; the wait accepts either the last page or home,
        // whichever a poll sees first.
        host.runUntil(() -> guide.getCurrentItem() == 4 || host.top() instanceof LoginActivity);
        Activity home = host.runUntilShowing(LoginActivity.class);
        assertTrue(host.describeHome(home).contains("question: 第1题 蜂鸟可以向后飞行。"));
    }

    @Test
    public void backingOutOfTheGuideOpensNothingLater() {
        WelcomeActivity welcome = (WelcomeActivity) host.launchOnly();
        ViewPager guide = welcome.findViewById(R.id.index_vp_spish);
        host.runUntil(() -> guide.getVisibility() == View.VISIBLE);
        // Back on the guide leaves welcome; idling the looper 20 seconds runs any delayed page
        // timers, and the empty stack shows none of them opened an activity.
        welcome.onBackPressed();
        host.runFor(100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS); // past the guide's pages
        host.runFor(100);
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        new Preferences(RuntimeEnvironment.getApplication()).setSettings("shut", 1);
        WelcomeActivity welcome = (WelcomeActivity) host.launchOnly();
        Activity home = host.runUntilShowing(LoginActivity.class);
        // With "shut" at 1 the guide stays GONE, and home shows 5 hearts, 20 diamonds and
        // competition 1 in state 1.
        assertEquals(View.GONE, welcome.<View>findViewById(R.id.index_vp_spish).getVisibility());
        String shown = host.describeHome(home);
        assertTrue(shown, shown.contains("hearts: 5\ndiamonds: 20\n"));
        assertTrue(shown, shown.contains("competition: 冬季常识赛 (state 1)"));
    }

    @Test
    public void serverDownOffersRetryThatReachesHome() throws Exception {
        // With the server stopped before launch, the first request fails and the retry dialog
        // shows; the server is started again before the neutral button is pressed, so the retry
        // reaches home.
        host.server.stop();
        new Preferences(RuntimeEnvironment.getApplication()).setSettings("shut", 1);
        host.launchOnly();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络状况不佳", shadowOf(dialog).getTitle().toString());
        host.startServer();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Activity home = host.runUntilShowing(LoginActivity.class);
        assertTrue(host.describeHome(home).contains("name: 玩家10001"));
    }
}

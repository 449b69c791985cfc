/*
 * Covers everyday quiz play from the home screen: answering with the slider, hearts and diamonds
 * on screen and on the server, the home pages and notice, trades when out of hearts, background
 * music and image loading. Counts follow from a start of 5 hearts and 20 diamonds. slide and
 * prompt are static and used by CompeteTest and ShareTest too, so a change to them changes those
 * tests. heartsOnServer sets the server's hearts through host.call, then leaves and returns to
 * home and waits until the new count shows.
 */
package com.bramevia.sta9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.bramevia.sta9.activity.AnswerActivity;
import com.bramevia.sta9.activity.LoginActivity;
import com.bramevia.sta9.tools.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    private AppHost host;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        host = AppHost.atHome();
        home = host.top();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Slides the answer slider to one end, as a user does: 14 is yes, 85 is no. */
    static void slide(Activity answering, int end) {
        // setProgress alone ends no touch, so the activity's onStopTrackingTouch is called
        // directly; the cast needs the activity to implement OnSeekBarChangeListener. Other ends
        // are used as well: 0 also answers yes.
        SeekBar slider = answering.findViewById(R.id.slider);
        slider.setProgress(end);
        ((SeekBar.OnSeekBarChangeListener) answering).onStopTrackingTouch(slider);
    }

    /**
     * The question text is not there when AnswerActivity first shows, so this waits for a
     * non-empty title.
     */
    private AnswerActivity startAnswering() {
        home.findViewById(R.id.answer_start).performClick();
        AnswerActivity answering = host.runUntilShowing(AnswerActivity.class);
        host.runUntil(() -> AppHost.text(answering.getWindow().getDecorView(), R.id.a_title).length() > 0);
        return answering;
    }

    @Test
    public void answerRightThenWrongThenLeave() throws Exception {
        AnswerActivity answering = startAnswering();
        View screen = answering.getWindow().getDecorView();
        assertEquals("\t\t蜂鸟可以向后飞行。", AppHost.text(screen, R.id.a_title));

        // The right answer's popup shows the 5 diamonds earned; the explanation popup with ansysle
        // follows.
        slide(answering, 0); // yes, and right
        assertEquals("5", AppHost.text(AppHost.popup(), R.id.valse_money));
        host.runUntil(() -> AppHost.popup().findViewById(R.id.ansysle) != null);
        View explanation = AppHost.popup();
        assertEquals("\t\t蜂鸟是唯一能向后飞的鸟。", AppHost.text(explanation, R.id.ansysle));

        explanation.findViewById(R.id.bt_next_exit).performClick();
        assertEquals("\t\t金鱼的记忆只有七秒。", AppHost.text(screen, R.id.a_title));
        slide(answering, 0); // yes, and wrong: a heart less on screen and on the server
        assertEquals(4, AppHost.hearts(screen, R.id.heart0, R.id.heart1, R.id.heart2, R.id.heart3, R.id.heart4));
        assertEquals(null, AppHost.popup().findViewById(R.id.valse_money)); // the wrong answer's popup
        host.runUntil(() -> AppHost.popup().findViewById(R.id.ansysle) != null);
        // The server holds 4 hearts and still 20 diamonds, so the right answer's 5 are not on it
        // yet.
        assertTrue(host.call("scr=s01").contains("{\"val\":\"4\"},{\"val\":\"20\"}"));

        AppHost.popup().findViewById(R.id.bt_next_exit).performClick();
        slide(answering, 85); // a question with no answer
        // The unanswered question's popup shows 3.
        assertEquals("3", AppHost.text(AppHost.popup(), R.id.valse_money));
        host.runUntil(() -> AppHost.popup().findViewById(R.id.ansysle) != null);
        AppHost.popup().findViewById(R.id.bt_next_exit).performClick(); // fetched while answering
        assertEquals("\t\t章鱼有三颗心脏。", AppHost.text(screen, R.id.a_title));

        answering.findViewById(R.id.a_back).performClick();
        host.runUntilShowing(LoginActivity.class);
        host.runFor(500);
        // Diamonds trace as 20 + 5 for the right answer + 0 for the wrong one + 3 for the
        // unanswered one = 28, on home and in s01 once answering has been left.
        String shown = host.describeHome(home);
        assertTrue(shown, shown.contains("hearts: 4\ndiamonds: 28\n"));
        assertTrue(shown, shown.contains("question: 第4题 章鱼有三颗心脏。"));
        assertTrue(host.call("scr=s01").contains("{\"val\":\"4\"},{\"val\":\"28\"},{\"val\":\"3\"}"));
    }

    @Test
    public void aLongSessionShowsEveryQuestionOnceInOrder() throws Exception {
        // All questions come in one page of up to 100; in each item lbl index 6 is the question
        // text and index 3 the answer, where "2" is answered at 85, the no end.
        com.bramevia.sta9.beans.Response all = com.bramevia.sta9.beans.Response.constructFromJson(
                host.call("scr=s02&offset=0&limit=100"));
        java.util.List<String> expected = new java.util.ArrayList<>(), shown = new java.util.ArrayList<>();
        AnswerActivity answering = startAnswering();
        for (com.bramevia.sta9.beans.Response.Item question : all.list.get(0).item) {
            expected.add("\t\t" + question.lbl.get(6).val);
            slide(answering, question.lbl.get(3).val.equals("2") ? 85 : 14); // always right, no heart lost
            host.runUntil(() -> AppHost.popup().findViewById(R.id.ansysle) != null);
            shown.add(AppHost.text(AppHost.popup(), R.id.ansysle)); // the explanation tells the question
            // Comparing the whole lists after every question shows a repeat or a skip at the
            // question where it happens.
            assertEquals(expected, shown);
            AppHost.popup().findViewById(R.id.bt_next_exit).performClick();
        }
        // More than 20 questions make the session long; after the last one the app returns home.
        assertTrue(expected.size() > 20);
        host.runUntilShowing(LoginActivity.class);
    }

    @Test
    public void homeShowsProfilePagesAboutNoticeAndExitsOnSecondBack() {
        View screen = home.getWindow().getDecorView();
        assertEquals("玩家10001", AppHost.text(screen, R.id.user_name));
        // Home shows the player's name, the first page's prompt and an avatar from head1 to head9
        // or head10.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_1), AppHost.text(screen, R.id.prompt));
        int avatar = new Preferences(home).getSettings("id_tou", 0);
        assertTrue(avatar >= R.drawable.head1 && avatar <= R.drawable.head9 || avatar == R.drawable.head10);

        // The notice popup with a WebView opens by itself, and the "time" setting then equals
        // getHyphenDate.
        host.runUntil(() -> AppHost.popup() != null && AppHost.popup().findViewById(R.id.index) != null);
        assertEquals("http://203.0.113.1/hn04/issue.html",
                shadowOf((android.webkit.WebView) AppHost.popup().findViewById(R.id.index)).getLastLoadedUrl());
        assertEquals(((LoginActivity) home).getHyphenDate(), new Preferences(home).getSettings("time", ""));
        AppHost.popup().findViewById(R.id.out_web).performClick();

        // Two dots for two pages; page 1 changes the prompt to the online count and gives its dot
        // the page_0 background.
        android.view.ViewGroup dots = home.findViewById(R.id.indicator);
        assertEquals(2, dots.getChildCount());
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.myviewpager)).setCurrentItem(1);
        assertEquals("在线的有1人", AppHost.text(screen, R.id.prompt));
        assertEquals(R.drawable.page_0, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        home.findViewById(R.id.about_btn).performClick();
        View about = AppHost.popup();
        assertNotNull(about.findViewById(R.id.content_info));
        about.findViewById(R.id.about_back).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The first back only toasts; the second back finishes home.
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        assertEquals("再次点击，退出程序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    /**
     * diamonds counts up to 20 while the server's 20 count down, one s0203 call for each 10: a
     * target of 0 makes two calls (0, 10, 20), a target of 20 makes none. Then one s0202 call is
     * made for each heart below 5, e.g. five calls for 0 hearts. leaveAndReturn makes home show
     * the server's counts, and the wait ends once its five heart views match the target.
     */
    private void heartsOnServer(int hearts, int diamonds) throws Exception {
        while (diamonds < 20) {
            host.call("scr=s0203"); // 10 diamonds buy a heart
            diamonds += 10;
        }
        for (int i = hearts; i < 5; i++) {
            host.call("scr=s0202");
        }
        host.leaveAndReturn();
        host.runUntil(() -> AppHost.hearts(home.getWindow().getDecorView(), R.id.index_heart0, R.id.index_heart1,
                R.id.index_heart2, R.id.index_heart3, R.id.index_heart4) == hearts);
    }

    /**
     * Clicks the positive button of the newest AlertDialog, accepting the trade it offers.
     */
    private static void confirm() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The text of the prompt dialog on top, or "". */
    static String prompt() {
        // Returns "" when no dialog is up or the newest has no prompt_txt, so waits on
        // prompt().equals(...) keep polling instead of throwing.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View text = d == null ? null : d.findViewById(R.id.prompt_txt);
        return text == null ? "" : ((android.widget.TextView) text).getText().toString();
    }

    @Test
    public void outOfHeartsAtHomeTradesTenDiamondsForAChallenge() throws Exception {
        // No hearts and 20 diamonds: start offers a trade, and confirming it opens answering with
        // 1 heart and 10 diamonds left on the server.
        heartsOnServer(0, 20);
        home.findViewById(R.id.answer_start).performClick();
        confirm();
        host.runUntilShowing(AnswerActivity.class);
        assertTrue(host.call("scr=s01").contains("{\"val\":\"1\"},{\"val\":\"10\"}"));
    }

    @Test
    public void outOfHeartsWithFewDiamondsOrAnUnknownSessionSaysSo() throws Exception {
        // No diamonds: the confirmed trade ends in the refusal prompt; a sid the server does not
        // know turns the same trade into the busy prompt, and start still offers the trade a third
        // time.
        heartsOnServer(0, 0);
        home.findViewById(R.id.answer_start).performClick();
        confirm();
        host.runUntil(() -> prompt().equals("钻石不够了,请充值!"));

        new Preferences(home).setSettings("sid", "nobody");
        AppHost.tap(home.findViewById(R.id.answer_start)); // the trade is offered again
        confirm();
        host.runUntil(() -> prompt().equals("服务器忙，稍后再试!"));
        AppHost.tap(home.findViewById(R.id.answer_start));
        assertTrue(String.valueOf(shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getMessage()).contains("用10颗砖石兑换"));
    }

    @Test
    public void losingTheLastHeartWhileAnsweringAsksForDiamonds() throws Exception {
        // One heart and no diamonds: the wrong answer takes the last heart, next asks for a trade,
        // and confirming ends in an AlertDialog, matched by its message rather than through
        // prompt(); the server ends at 0, 0, 1.
        heartsOnServer(1, 0);
        AnswerActivity answering = startAnswering();
        slide(answering, 85); // no, and wrong
        host.runUntil(() -> AppHost.popup().findViewById(R.id.ansysle) != null);
        AppHost.popup().findViewById(R.id.bt_next_exit).performClick();
        confirm();
        host.runUntil(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && "钻石不够了,请充值！".equals(
                    String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()));
        });
        assertTrue(host.call("scr=s01").contains("{\"val\":\"0\"},{\"val\":\"0\"},{\"val\":\"1\"}"));
    }

    @Test
    public void musicPlaysAtHomePausesWhileAnsweringAndFollowsTheVolumeKeys() throws Exception {
        // mPlayer is private, so it is read by reflection; a renamed field makes getDeclaredField
        // throw NoSuchFieldException.
        com.bramevia.sta9.service.MusicService music = host.service(com.bramevia.sta9.service.MusicService.class);
        java.lang.reflect.Field f = music.getClass().getDeclaredField("mPlayer");
        f.setAccessible(true);
        android.media.MediaPlayer player = (android.media.MediaPlayer) f.get(music);
        assertTrue(player.isPlaying());

        AnswerActivity answering = startAnswering();
        assertFalse(player.isPlaying());
        answering.findViewById(R.id.a_back).performClick();
        host.runUntilShowing(LoginActivity.class);
        assertTrue(player.isPlaying());

        // From volume 10, one volume-down key must leave the player's left volume at the new
        // stream volume over the maximum, e.g. 9 of 15 gives 0.6.
        android.media.AudioManager audio = (android.media.AudioManager) home.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 10, 0);
        home.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, null);
        host.runFor(100);
        float expected = (float) audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC)
                / audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        assertEquals(expected, ((org.robolectric.shadows.ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(player)).getLeftVolume(), 0.001);
    }

    @Test
    public void imagesComeFromDrawablesTheCacheOrTheServer() throws Exception {
        // A name that is among the drawables is set at once, with no wait.
        com.bramevia.sta9.task.AsyncImageLoader loader = new com.bramevia.sta9.task.AsyncImageLoader(home);
        android.widget.ImageView drawable = new android.widget.ImageView(home);
        loader.loadBitmap(drawable, "question_824_1379918629_100x100.png");
        assertNotNull(drawable.getDrawable());

        java.io.File cache = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "reallyImage");
        // q_moon.png has to come from the server, so the test waits, then finds it saved under
        // reallyImage in external storage.
        android.widget.ImageView fetched = new android.widget.ImageView(home);
        loader.loadBitmap(fetched, "q_moon.png");
        host.runUntil(() -> fetched.getDrawable() != null);
        assertTrue(new java.io.File(cache, "q_moon.png").isFile());

        host.server.stop(); // the next one can only come from the cache
        android.widget.ImageView cached = new android.widget.ImageView(home);
        // With no server, a path ending in the cached file name still loads at once.
        loader.loadBitmap(cached, "hn03/q_moon.png");
        assertNotNull(cached.getDrawable());
        host.startServer();
    }
}

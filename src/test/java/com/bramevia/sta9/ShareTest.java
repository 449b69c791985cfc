/*
 * Tests sharing an answer's explanation or a competition result to Weibo and WeChat, and the
 * single diamond a share earns. The SDK classes carry hooks for the tests: signIn arms a Weibo
 * sign-in, WXAPIFactory.installForTest and answerForTest set whether WeChat counts as installed
 * and how it replies, and SENT records the requests sent to it. These hooks are reached
 * statically, so tearDown resets them before stopping the host. Weibo posts reach host.weibo,
 * whose recorded posts are checked for token, text and a JPEG picture.
 */
package com.bramevia.sta9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bramevia.sta9.activity.AnswerActivity;
import com.bramevia.sta9.activity.IntroduceCompeteActivity;
import com.bramevia.sta9.beans.Response;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.weibo.sdk.android.Weibo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import weiboserver.WeiboUploadServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AppHost host;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        host = AppHost.atHome();
        home = host.top();
    }

    @After
    public void tearDown() {
        Weibo.signInForTest(null);
        WXAPIFactory.installForTest(0);
        WXAPIFactory.SENT.clear();
        host.stop();
    }

    /** The Weibo sign-in stand-in signs the next sign-ins in. */
    private static void signIn() {
        Bundle signIn = new Bundle();
        signIn.putString("uid", "7001");
        signIn.putString("access_token", "token-7001");
        signIn.putString("expires_in", "3600");
        Weibo.signInForTest(signIn);
    }

    /** Answers the first question and waits for its explanation page. */
    private AnswerActivity explanation() {
        // Slides to 14, yes, which is right for the first question, so 5 diamonds are earned
        // before any share.
        home.findViewById(R.id.answer_start).performClick();
        AnswerActivity answering = host.runUntilShowing(AnswerActivity.class);
        host.runUntil(() -> AppHost.text(answering.getWindow().getDecorView(), R.id.a_title).length() > 0);
        QuizTest.slide(answering, 14);
        host.runUntil(() -> AppHost.popup().findViewById(R.id.ansysle) != null);
        return answering;
    }

    /** Starts competition 1 from its details and plays it to the result popup. */
    private View playCompetition(IntroduceCompeteActivity details) {
        return CompeteTest.playToTheEnd(host, CompeteTest.startPlaying(host, details));
    }

    /** Taps the share button, picks the way (0 Weibo, 1 WeChat moments, 2 WeChat friends) and confirms. */
    private void share(View shareButton, int way) {
        // way is the chooser's item index; idling and then 100 ms let the chosen share start
        // before the caller checks its dialog or requests.
        shareButton.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(way);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        host.runFor(100);
    }

    /** Writes the text in the Weibo share dialog on top and sends it. */
    private static void post(String text) {
        // An empty text still sends; the post then carries a default status.
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        ((EditText) shareDialog.findViewById(R.id.share_text)).setText(text);
        shareDialog.findViewById(R.id.ok_share).performClick();
    }

    /** WeChat answers the last share with this code; its entry activity closes and the sharing screen is back in front. */
    private void weChatAnswers(int errCode) {
        Activity sharing = host.top();
        WXAPIFactory.answerForTest(host.app, errCode);
        host.runFor(100);
        assertSame(sharing, host.top());
    }

    private int serverDiamonds() throws Exception {
        // Diamonds are the third label (index 2) of the first item in s01's first list, after
        // hearts, as in {4},{20} in QuizTest.
        return Integer.parseInt(Response.constructFromJson(host.call("scr=s01")).list.get(0).item.get(0).lbl.get(2).val);
    }

    /** Whether the waiting popup, a spinner over the screen, is still up. */
    private static boolean waiting() {
        // Only the newest popup window is checked; assertFalse(waiting()) after a share shows the
        // spinner went away on success and on failure alike.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w.isShowing() && ((ViewGroup) w.getContentView()).getChildAt(0) instanceof ProgressBar;
    }

    @Test
    public void aWeiboShareOfAnAnswerPostsTextAndJpegAndEarnsOneDiamondOnce() throws Exception {
        signIn();
        AnswerActivity answering = explanation();
        View shareButton = AppHost.popup().findViewById(R.id.share);
        share(shareButton, 0);
        // Choosing Weibo opens the share dialog with its preview.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_view_look) != null);
        post("蜂鸟真的能倒着飞");
        host.runUntil(() -> "分享成功获得一个钻石".equals(QuizTest.prompt()));
        WeiboUploadServer.Post posted = host.weibo.posts.get(0);
        assertEquals("token-7001", posted.token);
        assertEquals("蜂鸟真的能倒着飞", posted.status);
        // 0xFF 0xD8 starts every JPEG file, so the picture was sent as a JPEG.
        assertEquals((byte) 0xFF, posted.picture[0]);
        assertEquals((byte) 0xD8, posted.picture[1]);
        assertEquals(21, serverDiamonds()); // 20 and the share's one
        View screen = answering.getWindow().getDecorView();
        int[] diamonds = { R.id.d_a_0, R.id.d_a_1, R.id.d_a_2, R.id.d_a_3, R.id.d_a_4, R.id.d_a_5 };
        // The screen shows 20 + 5 for the right answer + 1 for the share = 26, while the server's
        // 21 lacks the answer's 5.
        assertEquals("000026", AppHost.digits(screen, diamonds)); // and the right answer's five

        share(shareButton, 0); // the same question again, with no text of the user's
        post("");
        host.runUntil(() -> "分享成功".equals(QuizTest.prompt()));
        // The empty text became the default status, and the second share of the same question adds
        // no diamond on the server or on screen.
        assertEquals("快来扫盲啦!", host.weibo.posts.get(1).status);
        assertFalse(waiting());
        assertEquals(21, serverDiamonds());
        assertEquals("000026", AppHost.digits(screen, diamonds));
    }

    /**
     * With no sign-in armed the first share fails to sign in; arming one and pressing the retry
     * button goes on to the share dialog, and exactly one post arrives. Once host.weibo is stopped
     * the post fails, and the spinner is still dismissed.
     */
    @Test
    public void aRetriedSignInPostsTheShareAndAnUnreachableWeiboFails() throws Exception {
        explanation();
        View shareButton = AppHost.popup().findViewById(R.id.share);
        share(shareButton, 0);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录失败", String.valueOf(shadowOf(failed).getTitle()));
        signIn();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 重新登录
        ShadowLooper.idleMainLooper();
        post("");
        host.runUntil(() -> "分享成功获得一个钻石".equals(QuizTest.prompt()));
        assertEquals(1, host.weibo.posts.size());

        host.weibo.stop();
        share(shareButton, 0);
        post("");
        host.runUntil(() -> "分享失败".equals(QuizTest.prompt()));
        assertFalse(waiting());
    }

    @Test
    public void aWeChatShareEarnsOneDiamondOnceWhenWeChatAnswersOkAndNoneWhenCancelled() throws Exception {
        AnswerActivity answering = explanation();
        View shareButton = AppHost.popup().findViewById(R.id.share);
        // WeChat is not installed yet, so the share only toasts and nothing is sent.
        share(shareButton, 1);
        assertEquals("分享前，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.SENT.isEmpty());

        WXAPIFactory.installForTest(553779201);
        View screen = answering.getWindow().getDecorView();
        int[] diamonds = { R.id.d_a_0, R.id.d_a_1, R.id.d_a_2, R.id.d_a_3, R.id.d_a_4, R.id.d_a_5 };
        String shown = AppHost.digits(screen, diamonds);
        // Way 2 sends to friends, the session scene.
        share(shareButton, 2);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.SENT.get(0).scene);
        // A cancelled reply toasts and changes neither the server nor the screen.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(answering.getString(R.string.wechat_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(20, serverDiamonds());
        assertEquals(shown, AppHost.digits(screen, diamonds));

        // Way 1 sends to moments, the timeline scene, with the picture as JPEG image data.
        share(shareButton, 1);
        SendMessageToWX.Req moments = WXAPIFactory.SENT.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        byte[] jpeg = ((WXImageObject) moments.message.mediaObject).imageData;
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        host.runUntil(() -> "分享成功获得一个钻石".equals(QuizTest.prompt()));
        assertEquals(21, serverDiamonds()); // the cancelled share asked for none
        assertEquals("000026", AppHost.digits(screen, diamonds));

        share(shareButton, 1); // the same question again
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        host.runUntil(() -> "分享成功".equals(QuizTest.prompt()));
        assertEquals(21, serverDiamonds());
        assertEquals("000026", AppHost.digits(screen, diamonds));
    }

    @Test
    public void aCompetitionResultIsSharedAndEarnsOneDiamondAcrossAttempts() throws Exception {
        android.widget.ListView list = home.findViewById(R.id.list_name);
        // Row 0 opens competition 1's details, played to the result popup through CompeteTest's
        // helpers.
        list.performItemClick(null, 0, 0);
        View result = playCompetition(host.runUntilShowing(IntroduceCompeteActivity.class));

        // before and shown are read after the game, so only the share's change is compared.
        int before = serverDiamonds();
        View screen = host.top().getWindow().getDecorView();
        int[] diamonds = { R.id.d_c_0, R.id.d_c_1, R.id.d_c_2, R.id.d_c_3, R.id.d_c_4, R.id.d_c_5 };
        int shown = Integer.parseInt(AppHost.digits(screen, diamonds));
        WXAPIFactory.installForTest(553779201);
        share(result.findViewById(R.id.c_r_share), 2);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.SENT.get(0).scene);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        host.runUntil(() -> "分享成功获得一个钻石".equals(QuizTest.prompt()));
        assertEquals(before + 1, serverDiamonds());
        assertEquals(shown + 1, Integer.parseInt(AppHost.digits(screen, diamonds)));
        assertFalse(result.findViewById(R.id.share_view).getDrawingCache().isRecycled()); // still shown

        signIn(); // the same result again, to Weibo
        share(result.findViewById(R.id.c_r_share), 0);
        post("我的成绩");
        host.runUntil(() -> "分享成功".equals(QuizTest.prompt()));
        assertEquals("我的成绩", host.weibo.posts.get(0).status);
        assertEquals((byte) 0xD8, host.weibo.posts.get(0).picture[1]); // a JPEG
        // Sharing the same result to Weibo earns nothing more.
        assertEquals(before + 1, serverDiamonds());
        assertFalse(waiting());

        result.findViewById(R.id.c_r_exit).performClick(); // another attempt, shared again
        View again = playCompetition(host.runUntilShowing(IntroduceCompeteActivity.class));
        share(again.findViewById(R.id.c_r_share), 0);
        post("再来一次");
        // No prompt is awaited here: the second post arriving with the spinner gone marks the end,
        // and the server still holds only the one extra diamond.
        host.runUntil(() -> host.weibo.posts.size() == 2 && !waiting());
        assertEquals(before + 1, serverDiamonds());
    }
}

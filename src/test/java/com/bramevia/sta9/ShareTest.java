package com.bramevia.sta9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bramevia.sta9.activity.AnswerActivity;
import com.bramevia.sta9.activity.CompeteActivity;
import com.bramevia.sta9.activity.IntroduceCompeteActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.weibo.sdk.android.Weibo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

    /** Answers the first question and waits for its explanation page. */
    private AnswerActivity explanation() {
        home.findViewById(R.id.answer_start).performClick();
        AnswerActivity answering = host.runUntilShowing(AnswerActivity.class);
        host.runUntil(() -> AppHost.text(answering.getWindow().getDecorView(), R.id.a_title).length() > 0);
        QuizTest.slide(answering, 14);
        host.runUntil(() -> AppHost.popup().findViewById(R.id.ansysle) != null);
        return answering;
    }

    /** Taps the share button, picks the way (0 Weibo, 1 WeChat moments, 2 WeChat friends) and confirms. */
    private void share(View shareButton, int way) {
        shareButton.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(way);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        host.runFor(100);
    }

    @Test
    public void weiboRefusesSignInByDefaultAndAPostEndsOnThisMachine() {
        explanation();
        View shareButton = AppHost.popup().findViewById(R.id.share);
        share(shareButton, 0);
        assertEquals("登录失败", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));

        Bundle signIn = new Bundle();
        signIn.putString("uid", "7001");
        signIn.putString("access_token", "token-7001");
        signIn.putString("expires_in", "3600");
        Weibo.signInForTest(signIn);
        share(shareButton, 0);
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        assertTrue(shareDialog.findViewById(R.id.share_view_look) != null);
        shareDialog.findViewById(R.id.ok_share).performClick();
        host.runUntil(() -> "分享失败".equals(QuizTest.prompt()));
    }

    @Test
    public void aSucceededPostEarnsOneDiamondForAQuestionOnce() throws Exception {
        AnswerActivity answering = explanation();
        Intent posted = new Intent("com.fih.sta9.share").putExtra("share", true); // as SinaApi's handler sends
        answering.sendBroadcast(posted);
        host.runUntil(() -> "分享成功获得一个钻石".equals(QuizTest.prompt()));
        assertTrue(host.call("scr=s01").contains("{\"val\":\"21\"}")); // 20 and the share's one
        assertEquals("000026", AppHost.digits(answering.getWindow().getDecorView(), // and the right answer's five
                R.id.d_a_0, R.id.d_a_1, R.id.d_a_2, R.id.d_a_3, R.id.d_a_4, R.id.d_a_5));

        answering.sendBroadcast(posted);
        host.runUntil(() -> "分享成功".equals(QuizTest.prompt()));
        assertTrue(host.call("scr=share01&qid=101").contains("10204"));
    }

    @Test
    public void weChatNeedsTheAppThenGetsTheJpegForMomentsOrFriends() {
        explanation();
        View shareButton = AppHost.popup().findViewById(R.id.share);
        share(shareButton, 1);
        assertEquals("分享前，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.SENT.isEmpty());

        WXAPIFactory.installForTest(553779201);
        share(shareButton, 1);
        share(shareButton, 2);
        assertEquals(2, WXAPIFactory.SENT.size());
        SendMessageToWX.Req moments = WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        byte[] jpeg = ((WXImageObject) moments.message.mediaObject).imageData;
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.SENT.get(1).scene);
    }

    @Test
    public void aCompetitionResultIsSharedAndReportedOnce() throws Exception {
        android.widget.ListView list = home.findViewById(R.id.list_name);
        list.performItemClick(null, 0, 0);
        host.runUntilShowing(IntroduceCompeteActivity.class).findViewById(R.id.c_start).performClick();
        CompeteActivity play = host.runUntilShowing(CompeteActivity.class);
        host.runFor(100);
        View result = CompeteTest.playToTheEnd(host, play);

        WXAPIFactory.installForTest(553779201);
        share(result.findViewById(R.id.c_r_share), 2);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.SENT.get(0).scene);

        Intent posted = new Intent("com.fih.sta9.share").putExtra("share", true);
        play.sendBroadcast(posted);
        host.runUntil(() -> "分享成功获得一个钻石".equals(QuizTest.prompt()));
        play.sendBroadcast(posted);
        host.runUntil(() -> "分享成功".equals(QuizTest.prompt()));
        assertTrue(host.call("scr=share01&bid=1").contains("10204"));
    }
}

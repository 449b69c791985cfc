/*
 * Drives the competition flow under Robolectric: each test starts on the home screen, opens a
 * competition's details from the home list and plays it in CompeteActivity by sliding to answers.
 * Server state is read back through host.call queries. Tests that stop the server start a new one
 * before they end. The static helpers startPlaying, answer and playToTheEnd are also used by
 * ShareTest, so their waits are part of that class's behaviour too. The YES table must follow
 * competition 1's question order, because answer indexes it by the question number shown on
 * screen.
 */
package com.bramevia.sta9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bramevia.sta9.activity.CompeteActivity;
import com.bramevia.sta9.activity.IntroduceCompeteActivity;
import com.bramevia.sta9.activity.LoginActivity;
import com.bramevia.sta9.service.TimerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompeteTest {
    /** Competition 1's answers, question by question: true for yes (quiz-data.txt). */
    private static final boolean[] YES = { true, false, false, true };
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

    /**
     * Clicks the row with the view its adapter builds, not a null view, then waits for the details
     * screen and gives it 100 ms more of looper time before callers read it.
     */
    private IntroduceCompeteActivity openDetails(int position) {
        ListView list = home.findViewById(R.id.list_name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        IntroduceCompeteActivity details = host.runUntilShowing(IntroduceCompeteActivity.class);
        host.runFor(100);
        return details;
    }

    /**
     * Static and package-visible so ShareTest can start a game from details it opened itself; it
     * clicks start with no dialog handling, so there must be attempts left.
     */
    static CompeteActivity startPlaying(AppHost host, IntroduceCompeteActivity details) {
        details.findViewById(R.id.c_start).performClick();
        CompeteActivity play = host.runUntilShowing(CompeteActivity.class);
        host.runFor(100);
        return play;
    }

    /**
     * Keeps only the digits of the question-number label, so any text around the number is
     * dropped; a label with no digits makes parseInt throw NumberFormatException.
     */
    private static int number(Activity play) {
        return Integer.parseInt(AppHost.text(play.getWindow().getDecorView(), R.id.c_qtn_num).replaceAll("\\D", ""));
    }

    /** Slides to the side that answers the current question right (or wrong), whichever side O is on. */
    static void answer(CompeteActivity play, boolean right) {
        int n = number(play);
        ImageView ox = play.findViewById(R.id.slide_ox);
        // The slider's drawable tells which end holds yes: made from slide_ox means yes is on the
        // left, at 14.
        boolean yesOnLeft = shadowOf(ox.getDrawable()).getCreatedFromResId() == R.drawable.slide_ox;
        // Example: question 2 answered right needs no, since YES[1] is false; with yes on the
        // left, (false == true) == true is false, so the slider goes to 85, the no end.
        QuizTest.slide(play, (YES[n - 1] == right) == yesOnLeft ? 14 : 85);
    }

    /**
     * Clicks a button on the newest AlertDialog, then idles the main looper so the work the click
     * posts runs before the caller goes on.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the label shows a number above from, so the next answer is read against the new
     * question.
     */
    private void next(CompeteActivity play, int from) {
        host.runUntil(() -> number(play) > from);
    }

    /** Answers every question right and waits for the result popup. */
    static View playToTheEnd(AppHost host, CompeteActivity play) {
        // The last answer brings the result popup instead of a higher number, so each wait also
        // ends once a popup holding c_r_rank is up; for four questions the waits end on 2, 3, 4
        // and then the popup.
        for (int n = 1; n <= YES.length; n++) {
            answer(play, true);
            final int from = n;
            host.runUntil(() -> number(play) > from || AppHost.popup().findViewById(R.id.c_r_rank) != null);
        }
        host.runUntil(() -> AppHost.popup().findViewById(R.id.c_r_rank) != null);
        return AppHost.popup();
    }

    /**
     * Covers a competition that has not begun, the running one's details and a finished one.
     */
    @Test
    public void detailsShowTheCompetitionAndStartGivesEachStatesAnswer() {
        ListView list = home.findViewById(R.id.list_name);
        list.performItemClick(null, 1, 0); // not begun
        assertEquals("还未开始，敬请期待。。。", QuizTest.prompt());

        // Row 0 is competition 1: its title, description, 3 attempts left and three ranking rows,
        // the first with a time of 15''20'''.
        IntroduceCompeteActivity details = openDetails(0);
        View screen = details.getWindow().getDecorView();
        assertEquals("冬季常识赛", AppHost.text(screen, R.id.compete_title));
        assertEquals("十道是非题，答得又快又对的人排名靠前。", AppHost.text(screen, R.id.jiesao));
        assertEquals("3", AppHost.text(screen, R.id.compete_num));
        ListView ranking = details.findViewById(R.id.list_compete);
        assertEquals(3, ranking.getAdapter().getCount());
        View first = ranking.getAdapter().getView(0, null, ranking);
        assertEquals("小明", AppHost.text(first, R.id.name_item));
        assertEquals("15''20'''", AppHost.text(first, R.id.time_item));

        // Back leads to the home screen, where row 2 opens a finished competition whose start
        // button only shows a prompt.
        details.findViewById(R.id.c_back).performClick();
        host.runUntilShowing(com.bramevia.sta9.activity.LoginActivity.class);
        IntroduceCompeteActivity over = openDetails(2);
        over.findViewById(R.id.c_start).performClick();
        assertEquals("比赛已经结束了，谢谢关注!", QuizTest.prompt());
    }

    /**
     * Covers running out of attempts: the trade is taken while there are diamonds, and refused
     * once they are gone.
     */
    @Test
    public void withNoAttemptsLeftTheTradeBuysOneOrSaysThereIsNoMoney() throws Exception {
        // Three calls with id=1 use up competition 1's three attempts, as the 0 on the details
        // then shows.
        for (int i = 0; i < 3; i++) {
            host.call("scr=s030103&id=1");
        }
        IntroduceCompeteActivity details = openDetails(0);
        assertEquals("0", AppHost.text(details.getWindow().getDecorView(), R.id.compete_num));
        // With no attempts, start asks first; accepting opens the game, and s01 then holds 10 of
        // the starting 20 diamonds.
        details.findViewById(R.id.c_start).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        host.runUntilShowing(CompeteActivity.class);
        assertTrue(host.call("scr=s01").contains("{\"val\":\"10\"}"));

        host.call("scr=s0203"); // spends the last 10 diamonds
        // Back during play asks first; the negative button leaves to the details, where start
        // offers the trade again and, with no diamonds left, ends in the prompt.
        host.top().findViewById(R.id.c_back).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        host.runUntilShowing(IntroduceCompeteActivity.class);
        host.top().findViewById(R.id.c_start).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        host.runUntil(() -> QuizTest.prompt().equals("孩子，你没钱了!"));
    }

    /**
     * Plays with one wrong answer and a pass card, then checks the result popup and what the
     * details and server report afterwards.
     */
    @Test
    public void playAgainstTheClockWithAPassCardThenSeeTheRank() throws Exception {
        CompeteActivity play = startPlaying(host, openDetails(0));
        assertEquals("\t\t水在零摄氏度时结冰。", AppHost.text(play.getWindow().getDecorView(), R.id.compete_question));
        answer(play, true);
        next(play, 1);
        answer(play, false); // five seconds more
        next(play, 2);
        // The pass card needs a confirming click; after it the six diamond digits read 000010.
        play.findViewById(R.id.pass_card).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("000010", AppHost.digits(play.getWindow().getDecorView(),
                R.id.d_c_0, R.id.d_c_1, R.id.d_c_2, R.id.d_c_3, R.id.d_c_4, R.id.d_c_5));
        // Answers whatever question is on screen after the pass card; this answer brings the
        // result popup.
        answer(play, true);
        host.runUntil(() -> AppHost.popup() != null && AppHost.popup().findViewById(R.id.c_r_rank) != null);

        View result = AppHost.popup();
        host.leaveAndReturn(); // the finished clock's music stays off
        String rank = AppHost.text(result, R.id.c_r_rank);
        // Joins the five time digits into one number, e.g. 0,0,5,2,0 gives 520.
        int shown = Integer.parseInt(AppHost.digits(result, R.id.r_time0, R.id.r_time1, R.id.r_time2, R.id.r_time3, R.id.r_time4));
        assertTrue("time " + shown, shown >= 500); // the wrong answer's five seconds

        // The rank label on the details fills in some time after they show, so the test waits for
        // it; the server's s0301 gives the same rank, and the attempts drop from 3 to 2.
        result.findViewById(R.id.c_r_exit).performClick();
        IntroduceCompeteActivity details = host.runUntilShowing(IntroduceCompeteActivity.class);
        host.runUntil(() -> AppHost.text(details.getWindow().getDecorView(), R.id.compete_rank).equals("第 " + rank + " 名"));
        assertTrue(host.call("scr=s0301&id=1").contains("{\"val\":\"" + rank + "\"}"));
        assertEquals("2", AppHost.text(details.getWindow().getDecorView(), R.id.compete_num));
    }

    @Test
    public void startingAfterTheSessionExpiredClosesTheDetails() throws Exception {
        IntroduceCompeteActivity details = openDetails(0);
        host.server.stop();
        host.startServer(); // a new server knows no session: it answers 10000 with no list
        details.findViewById(R.id.c_start).performClick();
        // The details give way to LoginActivity once the server no longer knows the session.
        host.runUntilShowing(LoginActivity.class);
    }

    /**
     * Checks that two TimerService starts each keep their own opt and delay.
     */
    @Test
    public void eachTimerStartBroadcastsItsOwnOptAfterItsOwnDelay() {
        // Clears earlier broadcasts, so only the two timer intents below are counted.
        shadowOf(host.app).clearBroadcastIntents();
        host.app.startService(new Intent(host.app, TimerService.class).putExtra("opt", 3)); // 600 ms
        host.app.startService(new Intent(host.app, TimerService.class).putExtra("opt", 4)); // at once
        List<String> sent = new ArrayList<>();
        // The list is rebuilt on every poll, so no broadcast is counted twice; the wait ends once
        // both have been sent.
        host.runUntil(() -> {
            sent.clear();
            for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
                if (i.hasExtra("opt")) {
                    sent.add(i.getAction() + " " + i.getIntExtra("opt", 0));
                }
            }
            return sent.size() == 2;
        });
        // The order shows each start kept its own delay: opt 4 is sent first though started
        // second, and each opt travels with its own action.
        assertEquals(Arrays.asList("com.fih.sta9.init 4", "com.fih.sta9.share 3"), sent);
    }

    @Test
    public void leavingMidwayAsksFirstAndCostsTheAttempt() throws Exception {
        CompeteActivity play = startPlaying(host, openDetails(0));
        // Back during play shows the warning; the negative button leaves, and both the details and
        // the server show 2 attempts, one fewer than the 3 at start.
        play.findViewById(R.id.c_back).performClick();
        assertEquals("中途退出会痛失一次机会哟！", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        button(DialogInterface.BUTTON_NEGATIVE);
        IntroduceCompeteActivity details = host.runUntilShowing(IntroduceCompeteActivity.class);
        assertEquals("2", AppHost.text(details.getWindow().getDecorView(), R.id.compete_num));
        assertTrue(host.call("scr=s0301&id=1").contains("{\"val\":\"2\"}"));
    }

    @Test
    public void aResultThatCannotBeUploadedSaysTheNetworkIsPoor() throws Exception {
        CompeteActivity play = startPlaying(host, openDetails(0));
        // Answers questions 1 to 3 right, waiting for each number change, so only the last answer
        // remains.
        for (int n = 1; n < 4; n++) {
            answer(play, true);
            next(play, n);
        }
        // With the server stopped, the last answer's result cannot be sent and the test waits for
        // the alert carrying that message; the server is then started again.
        host.server.stop();
        answer(play, true);
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "先休息一会儿".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        host.startServer();
    }
}

/*
 * Plays the device and the framework around the app inside a Robolectric test. It starts the quiz
 * and Weibo upload servers, keeps its own stack of activity controllers and a map of service
 * controllers, and feeds them from the shadow application's queues of started and stopped services
 * and started activities. A test builds a host and calls launch or launchOnly. It then drives
 * screens with runUntil, runFor and tap, reads them with the static helpers, and calls stop at the
 * end. Everything runs on the test thread, and short real sleeps between steps give the app's
 * background threads time to answer.
 */
package com.bramevia.sta9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevia.sta9.util.CompeteInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import quizserver.QuizServer;
import weiboserver.WeiboUploadServer;

/**
 * Does the host's part for the app under Robolectric, as a device would: starts the quiz server
 * and Weibo upload stand-ins, knows the app's raw sounds, launches the manifest's launcher activity,
 * runs the services the app starts and stops, the activities it starts (handing results back) and
 * the main looper, until what is waited for shows.
 */
public class AppHost {
    /**
     * Not final: startServer replaces it.
     */
    public QuizServer server;
    public final WeiboUploadServer weibo;
    public final Application app;
    /**
     * Bottom to top; the last entry is the screen that is showing.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Activity intents aimed outside the app, or with no component, kept here for tests to inspect
     * instead of being launched.
     */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /**
     * One controller per service class, kept while that service runs.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Request codes of activities started for a result, keyed by the child and read back when the
     * child finishes.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    public AppHost() throws Exception {
        startServer();
        // The trust store path, its password and the port come from system properties; a missing
        // one fails here with a NullPointerException.
        weibo = new WeiboUploadServer(new File(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()).start(Integer.getInteger("weibo.port"));
        app = RuntimeEnvironment.getApplication();
        // Reported as mounted so that the app's external-storage checks pass.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers each raw resource as 1000 ms of media with no preparation delay, so that
        // MediaPlayer.create finds the app's sounds.
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + f.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** A host whose app was launched before, so that this launch goes straight to the home screen. */
    public static AppHost atHome() throws Exception {
        // Written before the host exists, so the app reads "shut" as already set when it starts.
        new com.bramevia.sta9.tools.Preferences(RuntimeEnvironment.getApplication()).setSettings("shut", 1);
        AppHost host = new AppHost();
        host.launch();
        // Gives the newly launched screen 300 ms of steps before the test takes over.
        host.runFor(300);
        return host;
    }

    public void startServer() throws Exception {
        server = new QuizServer(new File("stubs/quizserver")).start(Integer.getInteger("quiz.port"));
    }

    /** Launches the manifest's launcher activity and runs until the home screen shows. */
    public Activity launch() {
        launchOnly();
        // Waits, up to runUntil's limit, until a LoginActivity is on top.
        return runUntilShowing(com.bramevia.sta9.activity.LoginActivity.class);
    }

    /** Launches the manifest's launcher activity and leaves the rest to the caller. */
    public Activity launchOnly() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        return top();
    }

    public void stop() {
        // Top first, so each screen goes down before the one beneath it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        server.stop();
        weibo.stop();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntilShowing(Class<T> type) {
        // The empty check comes first because top fails on an empty stack.
        runUntil(() -> !stack.isEmpty() && type.isInstance(top()));
        return (T) top();
    }

    /** Runs the host's part until the condition holds; fails after 20 seconds. */
    public void runUntil(BooleanSupplier condition) {
        // The limit is in real time, not on the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // A step comes before the first check, so even a condition that already holds gets one
            // step.
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            // The pause lets the app's background threads, such as its HTTP workers, make
            // progress.
            sleep(20);
        }
    }

    /** Runs the host's part for the given real time. */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least one step even for 0 ms, and one more after the time is up.
        do {
            step();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        step();
    }

    private void step() {
        ShadowApplication shadowApp = shadowOf(app);
        // At most 50 rounds; if every round finds work, the step ends without moving the clock.
        for (int round = 0; round < 50; round++) {
            // Runs everything already due on the main thread before the queues are drained.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent intent;
            // Stops are drained before starts; a stopped service loses its controller, so a later
            // start builds a new one.
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                ServiceController<? extends Service> s = services.remove(cls(intent));
                if (s != null) {
                    s.destroy();
                }
                busy = true;
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                service(intent);
                busy = true;
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                // Only intents that name a component of this package are launched, on top of the
                // current screen; implicit ones go to outsideIntents.
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    start(intent, stack.isEmpty() ? null : top());
                } else {
                    outsideIntents.add(intent);
                }
                busy = true;
            }
            // Scanned from the top down, so removing an entry never shifts one that has not been
            // checked yet.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    busy = true;
                }
            }
            // A quiet round means nothing else is pending, so the clock moves on 100 ms and the
            // step ends.
            if (!busy) {
                // The clock runs at five times real time, so the guide's 4 s pages pass quickly.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return;
            }
        }
    }

    private Class<?> cls(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void service(Intent intent) {
        Class<? extends Service> type = (Class<? extends Service>) cls(intent);
        ServiceController<? extends Service> s = services.get(type);
        // Created once per class; later starts go to the same instance.
        if (s == null) {
            s = Robolectric.buildService(type, intent).create();
            services.put(type, s);
        }
        // Every start command gets flags 0 and start id 1.
        s.withIntent(intent).startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity parent) {
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = null;
        if (parent != null) {
            // Takes the parent's pending startActivityForResult record, if there is one, to learn
            // the request code.
            forResult = shadowOf(parent).getNextStartedActivityForResult();
            // The parent is on top here, and it is paused and stopped before the child is set up,
            // as on a device.
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> child =
                Robolectric.buildActivity((Class<? extends Activity>) cls(intent), intent).setup();
        if (forResult != null) {
            requestCodes.put(child.get(), forResult.requestCode);
        }
        stack.add(child);
    }

    private void finish(int index) {
        ActivityController<? extends Activity> done = stack.remove(index);
        Activity child = done.get();
        done.pause().stop().destroy();
        Integer code = requestCodes.remove(child);
        // Only a screen that was on top hands back to the one below it; a finishing screen lower
        // in the stack is just destroyed.
        if (index > 0 && index == stack.size()) {
            ActivityController<? extends Activity> parent = stack.get(index - 1);
            // A result goes back only if the child was started for one, and it carries the child's
            // result code and intent.
            if (code != null) {
                shadowOf(parent.get()).receiveResult(new Intent(app, child.getClass()),
                        shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
            parent.restart().start().resume();
        }
    }

    /** A running service of the app's, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> s = services.get(type);
        // Null for a class that was never started or has since been stopped.
        return s == null ? null : type.cast(s.get());
    }

    /** Asks the quiz server what the app would ask, for the signed-in user; answers the body. */
    public String call(String query) throws Exception {
        String sid = new com.bramevia.sta9.tools.Preferences(app).getSettings("sid", "");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                com.bramevia.sta9.net.MiServer.HTTP_PREFIX + query + "&sid=" + sid).openConnection();
        // An error status makes getInputStream throw, so the call fails with an IOException.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The user leaves the app and comes back to the screen on top. */
    public void leaveAndReturn() {
        // Pauses and stops the top screen, then restarts, starts and resumes it, with nothing run
        // in between.
        stack.get(stack.size() - 1).pause().stop().restart().start().resume();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- reading what a screen shows ----

    /** The digits the images with these ids show (font_0..9 or font_for_time_0..9). */
    public static String digits(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            ImageView v = root.findViewById(id);
            // Compared by the resource id the drawable was built from.
            int res = shadowOf(v.getDrawable()).getCreatedFromResId();
            for (int d = 0; d < 10; d++) {
                // Relies on each font's ten ids being consecutive. E.g. images showing font_3 and
                // then font_for_time_0 read "30", and an image showing neither adds nothing.
                if (res == R.drawable.font_0 + d || res == R.drawable.font_for_time_0 + d) {
                    sb.append(d);
                }
            }
        }
        return sb.toString();
    }

    /** A finger's tap on the view: unlike performClick, it clicks only while the view takes clicks. */
    public static void tap(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (1, 1); the view posts its click, so the looper is idled
        // to run it.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int hearts(View root, int... ids) {
        int full = 0;
        for (int id : ids) {
            ImageView v = root.findViewById(id);
            // Counts the images drawn from heart_1; any other drawable counts as empty.
            full += shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.heart_1 ? 1 : 0;
        }
        return full;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The content of the latest popup window the app showed, or null. */
    public static View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w == null ? null : w.getContentView();
    }

    /** What the home screen shows, a line each. */
    public String describeHome(Activity home) {
        View root = home.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        sb.append("name: ").append(text(root, R.id.user_name)).append('\n');
        sb.append("hearts: ").append(hearts(root, R.id.index_heart0, R.id.index_heart1, R.id.index_heart2,
                R.id.index_heart3, R.id.index_heart4)).append('\n');
        // Leading zeros drop: six images reading "000120" give 120, and no digits at all throw
        // NumberFormatException.
        sb.append("diamonds: ").append(Integer.parseInt(
                digits(root, R.id.d_0, R.id.d_1, R.id.d_2, R.id.d_3, R.id.d_4, R.id.d_5))).append('\n');
        sb.append("rank line: ").append(text(root, R.id.prompt)).append('\n');
        // The title and the trimmed question text share one line, joined by a space.
        sb.append("question: ").append(text(root, R.id.answer_title)).append(' ')
                .append(text(root, R.id.answer_question_txt).trim()).append('\n');
        ListView list = root.findViewById(R.id.list_name);
        // No adapter means no competition lines.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            CompeteInfo c = (CompeteInfo) list.getAdapter().getItem(i);
            sb.append("competition: ").append(c.getTitle()).append(" (state ").append(c.getState()).append(")\n");
        }
        return sb.toString();
    }
}

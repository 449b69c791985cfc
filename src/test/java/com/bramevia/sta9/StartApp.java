/*
 * A single test runs AppHost in the order launch, runFor, describeHome and stop, with stop in a
 * finally block.
 */
package com.bramevia.sta9;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app under Robolectric against the quiz server stand-in until the
 * home screen shows, and prints what it shows. Run with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = host.launch();
            // Gives the home screen time to load what it shows before describeHome reads it.
            host.runFor(1500);
            System.out.println("== home screen ==");
            System.out.print(host.describeHome(home));
        } finally {
            host.stop();
        }
    }
}

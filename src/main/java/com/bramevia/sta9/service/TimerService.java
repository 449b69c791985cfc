/*
 * Sends a delayed broadcast for each start request whose "opt" is 1 to 4, using one single-thread
 * scheduler created in onCreate and shut down in onDestroy. The opt picks both the delay and the
 * action, and each scheduled broadcast carries that opt back in its extras.
 */
package com.bramevia.sta9.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerService extends Service {
	private String ACTION_NAME;
	private ScheduledExecutorService executor;
	private int time;
	private int opt;
	public static int START = 1;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			if (intent != null) {
				// A missing "opt" reads as 0 and, like any value outside 1 to 4, schedules
				// nothing.
				switch (intent.getIntExtra("opt", 0)) {
				case 1:
					opt = 1;
					show();
					break;
				case 2:
					opt = 2;
					show();
					break;
				case 3:
					opt = 3;
					show();
					break;
				case 4:
					opt = 4;
					show();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	// Each schedule carries its own action and opt, so a later start cannot change an earlier one.
	Runnable runner(final String ACTION_NAME, final int opt) {
		return new Runnable() {
			@Override
			public void run() {
				Intent servce = new Intent(ACTION_NAME);
				servce.putExtra("opt", opt);
				sendBroadcast(servce);

			}
		};
	}

	public void show() {
		// Opt 3 waits 600 ms, opt 2 waits 200 ms and opt 1 waits 1000 ms, all on the share action;
		// opt 4 switches to the init action with no delay.
		ACTION_NAME = "com.fih.sta9.share";
		if (opt == 3) {
			time = 600;
		} else if (opt == 4) {
			time = 0;
			ACTION_NAME = "com.fih.sta9.init";
		} else if (opt == 2) {
			time = 200;
		} else {
			time = 1000;
		}
		executor.schedule(runner(ACTION_NAME, opt), time, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onCreate() {
		executor = Executors.newSingleThreadScheduledExecutor();

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Broadcasts already scheduled still run; then the thread ends.
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

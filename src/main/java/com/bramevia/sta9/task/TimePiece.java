/*
 * Counts elapsed time on whatever thread runs it while a looping timer sound plays, posting a
 * message with what 0 to the handler on every tick. Another thread starts and stops counting
 * through setTag and ends the loop through stopRuner; both flags are volatile so the running loop
 * sees the change. When the loop ends the player is released, after which pauseMusic, reStartMusic
 * and stopMusic do nothing.
 */
package com.bramevia.sta9.task;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.bramevia.sta9.R;

public class TimePiece implements Runnable {
	/**
	 * Seconds and ticks (hundredths of a counted second), which run advances and getShowTimeString
	 * formats.
	 */
	private int seacond = 0;
	private int miliSeacond = 0;
	private volatile boolean Tag = false;
	private volatile boolean RUN = true;
	private MediaPlayer mp;
	private Handler handler;
	private Context mContext;

	public TimePiece(Handler handler,
			Context mContext) {
		this.handler = handler;
		this.mContext = mContext;
		initMusic();
	}

	/**
	 * 获得当前音量与最大音量的比例
	 * 
	 * @return 当前音量与最大音量的比例
	 */
	public float getVolumnRatio() {
		AudioManager mAudioManager = (AudioManager) this.mContext
				.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrentVolumn = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// For example, a current volume of 5 out of a maximum of 15 gives 0.333, used as both
		// channel volumes.
		return audioCurrentVolumn / audioMaxVolumn;
	}

	private void initMusic() {
		try {
			mp = MediaPlayer.create(mContext, R.raw.timer);
			mp.setVolume(getVolumnRatio(), getVolumnRatio());
			mp.setLooping(true); // 设置循环播放
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isTag() {
		return Tag;
	}

	public void setTag(boolean tag) {
		Tag = tag;
	}

	public int getSeacond() {
		return seacond;
	}

	public void setSeacond(int seacond) {
		this.seacond = seacond;
	}

	public int getMiliSeacond() {
		return miliSeacond;
	}

	public void setMiliSeacond(int miliSeacond) {
		this.miliSeacond = miliSeacond;
	}

	public void addSeacond(int addNumber) {
		this.seacond += addNumber;
	}

	public void stopRuner() {
		this.RUN = false;
	}

	public void pauseRuner() {
	}

	/**
	 * Stops the player if playing, and releases it, playing or paused.
	 */
	public void stopMusic() {
		try {
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
		}
	}

	public void pauseMusic() {
		try {
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.pause();
				}
			}
		} catch (Exception e) {
		}
	}

	public void reStartMusic() {
		// Released once the runner has stopped.
		if (mp != null) {
			mp.start();
		}
	}

	private void startMusic() {
		mp.start();
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				try {
					player.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	@Override
	public void run() {
		startMusic();
		while (RUN) {
			if (Tag) {
				try {
					// Each tick sleeps 15 ms, so 100 ticks, one counted second, take at least 1.5
					// s of real time.
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				miliSeacond++;
				if (miliSeacond == 100) {
					seacond++;
					miliSeacond = 0;
				}
				// Counting stops at 999 seconds and 99 ticks, shown as "99999", because RUN is
				// cleared before the next increment.
				if (seacond == 999 && miliSeacond == 99) {
					RUN = false;
					seacond = 999;
					miliSeacond = 99;
				}
				// 在这里处理消息，通知给相对应的Activity更新它的UI
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
		stopMusic();
	}
     public String getShowTimeString() {
    	 // Ticks are padded to two digits and appended to the seconds, so 12 seconds and 5 ticks
    	 // give "1205".
    	 String s=miliSeacond<10?"0"+miliSeacond:miliSeacond+"";
		return seacond + s;
	}


}

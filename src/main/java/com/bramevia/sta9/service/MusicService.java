/*
 * Owns one looping MediaPlayer for the background track, created on the first start command and
 * released when the service is destroyed; each intent's "opt" picks the action, and a missing or
 * unknown code does nothing.
 */
package com.bramevia.sta9.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.bramevia.sta9.R;

/**
 * Plays the background music; the "opt" extra starts, pauses, resumes it or applies the volume.
 */
public class MusicService extends Service {
	public static final int START_MUSIC = 1;
	public static final int PAUSE_MUSIC = 2;
	public static final int RESTART_MUSIC = 3;
	public static final int VOLUMN_MUSIC = 4;

	private MediaPlayer mPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int opt = intent == null ? 0 : intent.getIntExtra("opt", 0);
		switch (opt) {
		case START_MUSIC:
			if (mPlayer == null) {
				mPlayer = MediaPlayer.create(this, R.raw.bg1);
				// create returns null when the track can't be prepared; then nothing plays, and a
				// later start tries again.
				if (mPlayer == null) {
					break;
				}
				mPlayer.setLooping(true);
			}
			setVolume();
			mPlayer.start();
			break;
		case PAUSE_MUSIC:
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			break;
		case RESTART_MUSIC:
			// Resumes only a player that exists and is paused; it never creates one.
			if (mPlayer != null && !mPlayer.isPlaying()) {
				setVolume();
				mPlayer.start();
			}
			break;
		case VOLUMN_MUSIC:
			setVolume();
			break;
		default:
			break;
		}
		return START_NOT_STICKY;
	}

	private void setVolume() {
		if (mPlayer != null) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The float cast keeps integer division from giving 0: a music stream at 6 of 15 plays
			// at 0.4 on both channels.
			float ratio = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mPlayer.setVolume(ratio, ratio);
		}
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			// Cleared so that a later start command builds a new player.
			mPlayer = null;
		}
		super.onDestroy();
	}
}

/*
 * Base activity that, on creation, derives four text sizes from the screen's pixel width and
 * height through UIAdapter, loads one asset typeface into TYPEFACE, and binds the hardware volume
 * keys to the media stream. Resume and pause are reported to the Umeng MobclickAgent. Subclasses
 * read the public size and typeface fields once super.onCreate returns. They can also ask for the
 * music volume ratio, the screen size or width-tiered scale factors. Volume key presses adjust the
 * music stream here and then start MusicService with an opt extra.
 */
package com.bramevia.sta9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.bramevia.sta9.service.MusicService;
import com.bramevia.sta9.util.UIAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseActivty extends Activity {
    /**
     * The four size fields are filled once, in onCreate, by getTextSize and stay zero before that.
     */
    public int contentTextSize;
    public int netTextSize;
    public int noTextSize;
    public int youTextSize;
    public Typeface TYPEFACE;

    private AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are computed before the typeface is loaded, so both are ready by the time a
        // subclass's onCreate continues after the super call.
        getTextSize();
        getTypeface();
        // Must be set before getVolumnRatio or onKeyDown runs, since both use it without a null
        // check.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // 调节媒体数量
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取音量百分比
     */
    public float getVolumnRatio() {
        // Float operands make the division fractional: current 7 of max 15 gives about 0.467
        // instead of integer 0.
        float m = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float c = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return c / m;
    }

    public int getHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕宽度
        return dm.widthPixels;
    }

    /**
     * Reads the display metrics once and passes the same width and height to each UIAdapter
     * method.
     */
    private void getTextSize() {
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        contentTextSize = UIAdapter.contentFontSize(width, height);
        netTextSize = UIAdapter.netFontSize(width, height);
        noTextSize = UIAdapter.FontSize(width, height);
        youTextSize = UIAdapter.youFontSize(width, height);
    }

    /**
     * Picks one scale from pixel-width tiers with inclusive upper bounds and stores it under both
     * keys, so scaling is uniform. Width 720 passes the 540 tier and lands in the 800 tier, giving
     * 2.0. Width 480 gives 1.2, but 481 gives 1.8.
     */
    public HashMap<String, Float> getThumdXYForA() {
        HashMap<String, Float> xy = new HashMap<String, Float>();
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        float size = 0.0f;
        if (width <= 240) {
            size = 0.6f;
        } else if (width <= 320) {
            size = 0.8f;
        } else if (width <= 480) {
            size = 1.2f;
        } else if (width <= 540) {
            size = 1.8f;
        } else if (width <= 800) {
            size = 2.0f;
        } else {
            size = 2.5f;
        }
        xy.put("width", size);
        xy.put("height", size);
        return xy;
    }

    /**
     * Same width tiers as getThumdXYForA, with a smaller value in each; width 720 gives 1.8 here
     * against 2.0 there.
     */
    public HashMap<String, Float> getThumdXYForC() {
        HashMap<String, Float> xy = new HashMap<String, Float>();
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        float size = 0f;
        if (width <= 240) {
            size = 0.4f;
        } else if (width <= 320) {
            size = 0.6f;
        } else if (width <= 480) {
            size = 1.1f;
        } else if (width <= 540) {
            size = 1.6f;
        } else if (width <= 800) {
            size = 1.8f;
        } else {
            size = 2.2f;
        }
        xy.put("width", size);
        xy.put("height", size);
        return xy;
    }

    public void getTypeface() {
        TYPEFACE = Typeface.createFromAsset(getAssets(), "font/fz.ttf");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so both volume branches report the key as consumed; only the default branch
        // takes the superclass result.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                // The service gets the same opt value for up and down, so it learns that the
                // volume changed but not in which direction.
                Intent music = new Intent(this, MusicService.class);
                music.putExtra("opt", MusicService.VOLUMN_MUSIC);
                startService(music);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                Intent musicS = new Intent(this, MusicService.class);
                musicS.putExtra("opt", MusicService.VOLUMN_MUSIC);
                startService(musicS);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}

/*
 * Turns key events into actions. back and home pass the key name to LuaEvent.onKeyDown, and exit
 * calls Utility.instance.exitApp. The volume methods step the music stream through the
 * AudioManager fetched at construction.
 */
package com.lanveria.entity.core;

import android.content.Context;
import android.media.AudioManager;

import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

public class KeyDispose {

    public static KeyDispose mInstance;
    private AudioManager audio; 
    
    /**
     * AppActivity.mActivity must be set before any instance is made, since the audio service is
     * fetched from it here.
     */
    public KeyDispose() {
        audio = (AudioManager) (AppActivity.mActivity.getSystemService(Context.AUDIO_SERVICE));
    }

    public static KeyDispose instance() {
        if (mInstance == null)
            mInstance = new KeyDispose();
        return mInstance;
    }

    /**
     * 返回键
     * 
     * @param key
     * @param keyValue
     */
    public void back(String key, String keyValue) {
        LuaEvent.onKeyDown(key, keyValue);
    }

    /**
     * home键
     */
    public void home(String key, String keyValue) {

        LuaEvent.onKeyDown(key, keyValue);
    }

    /**
     * 退出应用
     */
    public void exit(String key, String keyValue) {

        Utility.instance.exitApp();
    }
    
    /**
     * Raises STREAM_MUSIC by one step and shows the system volume panel.
     */
    public  void volume_up(String key, String keyValue) {
    	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,  AudioManager.ADJUST_RAISE,
    		    AudioManager.FLAG_SHOW_UI);
    }
    public  void volume_down(String key, String keyValue) {
    	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,  AudioManager.ADJUST_LOWER,
    		    AudioManager.FLAG_SHOW_UI);
    }
}

/*
 * Plays a raw audio resource through one MediaPlayer that it owns. play() reloads the selected
 * resource in prepareAudio, and onPrepared starts it only if resume() has set mStartPlay. stop()
 * clears that flag and detaches the listener, so resume() must run again before play() is heard. A
 * load failure or release() discards the player permanently; after that, player calls are skipped
 * and isRelease() returns true.
 */
package com.bravimex.weather3.ui.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener {

    private static final String TAG = "AudioPlayer";

    private Context mContext;

    private MediaPlayer mAudioPlayer;

    /**
     * A negative ID makes play() call stop() instead of loading anything.
     */
    private int mAudioFileID = -1;
    //add for mute state 
    private int setEffectMute = 1;
    //whether playvoice or not
    private boolean mStartPlay = false;
    /**
     * Set once the player is released; nothing resets it, since no method here creates a new
     * player.
     */
    private boolean mIsRelease = false;
    private int mType;

    public AudioPlayer(Context context) {
        mContext = context;
        mAudioPlayer = new MediaPlayer();
        mAudioPlayer.setLooping(false);
        mAudioPlayer.setOnPreparedListener(this);
        mIsRelease = false;
    }

    public void setAudioFileID(int fileID) {
        mAudioFileID = fileID;
    }
    
    public void play() {
       android.util.Log.d(TAG, "play(), mStartPlay = " + mStartPlay);
        prepareAudio();
    }

    /**
     * Starts nothing itself; it arms the next onPrepared and restores the listener that stop()
     * removed.
     */
    public void resume() {
       Log.d(TAG, "resume()");
       if (mAudioPlayer != null) {
           mAudioPlayer.setOnPreparedListener(this);
           mStartPlay = true;
       }
    }

    /**
     * Starts the current player directly, without checking mStartPlay.
     */
    public void restart() {
       Log.d(TAG, "restart()");
       if (mAudioPlayer != null) {
           mAudioPlayer.start();
       }
    }

    public void stop() {
       Log.d(TAG, "stop()");
       mStartPlay = false;
       if (mAudioPlayer != null) {
           mAudioPlayer.stop();
           mAudioPlayer.setOnPreparedListener(null);
       }
    }

    public void release() {
       releaseAudioPlayer();
    }

    /**
     * reset() returns the player to idle so that a new data source is accepted, and prepare()
     * loads it on the calling thread. An IOException or IllegalStateException releases the player.
     */
    private void prepareAudio() {
        if (mAudioFileID < 0) {
            stop();
        } else {
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(mAudioFileID);
            try {
                // Loading is skipped once the player is released, or while setEffectMute is zero.
                if (mAudioPlayer != null && setEffectMute != 0) {
                    mAudioPlayer.reset();
                    mAudioPlayer.setLooping(false);
                    if (afd != null) {
                        mAudioPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                        mAudioPlayer.prepare();
                    }
                }
            } catch (IOException ex) {
                Log.e(TAG, "[prepareAudio] Unable to open file; error: " + ex.getMessage(), ex);
                releaseAudioPlayer();
            } catch (IllegalStateException isx) {
                Log.e(TAG, "[prepareAudio] Audio player is in illegal state; error: " + isx.getMessage(), isx);
                releaseAudioPlayer();
            } finally {
                // Closed on every path; MediaPlayer lets the caller close the descriptor once
                // setDataSource returns.
                if (afd != null) {
                    try {
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            }
        }
    }

    private void releaseAudioPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
            mIsRelease = true;
        }
    }

	@Override
	public void onPrepared(MediaPlayer mp) {
		android.util.Log.d(TAG, "onPrepared, mStartPlay = " + mStartPlay);
		// Without resume(), the player stays prepared but silent.
		if (mStartPlay) {
            mp.start();
        } 
	}

    public int getmType() {
        return mType;
    }
    
    public void setmType(int mType) {
        this.mType = mType;
    }

    public boolean isPlaying() {
        return mAudioPlayer != null ? mAudioPlayer.isPlaying() : false;
    }

    public boolean isRelease() {
        return mIsRelease;
    }
}

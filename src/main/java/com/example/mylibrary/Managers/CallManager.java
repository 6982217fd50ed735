/*
 * A process-wide singleton that plays and stops the looping incoming-call ring and joins the RTM
 * channel for the current call. init must run first: it builds the SoundPool, keeps the context
 * and fetches the AudioManager that attemptPlayCallSound uses without null checks. The ring sample
 * loads on the first play after init, and later plays reuse it. reset stops the stream and puts
 * audio back into normal mode with the speakerphone on. JoinIm joins a channel named after
 * Constants_z.name.
 */
package com.example.mylibrary.Managers;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.example.mylibrary.R;
import com.example.mylibrary.tools.Constants_z;
import com.example.mylibrary.tools.VMLog;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class CallManager {
    private static CallManager instance;
    private Context context;
    private int streamID;
    private int loadId;

    private SoundPool soundPool;
    private boolean isLoaded = false;
    private AudioManager audioManager;

    public static final CallManager getInstance(){
        if (instance == null){
            synchronized (CallManager.class){
                if (instance == null){
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        this.context = context;
        initSoundPool();
        isLoaded = false; // the new pool has not loaded the ring yet
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    public void JoinIm(final Activity activity, MyChannelListener.Listener listener){
        // The channel is named after Constants_z.name, and its events go to a new
        // MyChannelListener. If createChannel returns null, nothing is joined. If the join fails,
        // live_token_gq is set and the activity is closed.
        Constants_z.mRtmChannel = Constants_z.mRtmClient.createChannel(Constants_z.name, new MyChannelListener(activity,listener));
        if (Constants_z.mRtmChannel == null) {
            return;
        }
        Constants_z.mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                VMLog.i("加入成功");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                VMLog.i("加入失败");
                Constants_z.live_token_gq=true;
                activity.finish();
            }
        });
    }

    private void initSoundPool(){
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes   = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // One stream at most, so a new play takes the place of any ring already sounding.
            soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(1).build();
        }else {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }
    }

    private void loadSound(){
        loadId = soundPool.load(context, R.raw.sound_call_incoming, 1);
    }

    public void attemptPlayCallSound(){
        // The first call loads the sample and plays it from the load-complete callback. Later
        // calls play at once, because isLoaded stays true until init runs again.
        if (isLoaded){
            playCallSound();
        }else {
            loadSound();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    isLoaded = true;
                    playCallSound();
                }
            });
        }
    }

    private void playCallSound(){
        audioManager.setMode(AudioManager.MODE_NORMAL);

        if (soundPool != null){
            // Loop -1 repeats the sample until stop is called, at half volume on both channels and
            // normal rate. streamID is kept so that stopCallSound can end this stream.
            streamID = soundPool.play(loadId, 0.5f, 0.5f, 1, -1, 1f);
        }
    }

    public void stopCallSound(){
        if (soundPool != null){
            soundPool.stop(streamID);
        }
    }

    public void reset(){
        stopCallSound();
        if (audioManager != null){
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
}

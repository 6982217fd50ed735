/*
 * Creates and owns the Agora RtmClient for an app id and fans its client events out to the
 * registered listeners. init must run before getRtmClient or getSendMessageOptions, which return
 * null until then. A peer message that arrives while no listener is registered is stored in
 * mMessagePool as an offline message. Token expiry goes to no listener: it sets live_token_gq and
 * calls the token_overdue callback with 2.
 */
package com.example.mylibrary.Managers;

import android.content.Context;
import android.util.Log;

import com.example.mylibrary.tools.Constants_z;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps one RtmClient and passes its events to every registered RtmClientListener in registration
 * order. The list is copied on write, so a listener may be added or removed while the SDK thread
 * is passing an event on.
 */
public class ChatManager {


    private static final String TAG = "ChatManager";

    private RtmClient mRtmClient;
    private List<RtmClientListener> mListenerList = new CopyOnWriteArrayList<>();

    public RtmMessagePool mMessagePool = new RtmMessagePool();
    private SendMessageOptions mSendMsgOptions;

    private Context mContext;

    public ChatManager(Context context) {
        mContext = context;
    }

    public void init(String appId) {
        try {
            // A failed createInstance is logged and rethrown as a RuntimeException, so init ends
            // either with a client or with an exception.
            mRtmClient = RtmClient.createInstance(mContext, appId, new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(final int state, int reason) {
                    for (RtmClientListener listener : mListenerList) {
                        listener.onConnectionStateChanged(state, reason);
                    }
                }

                @Override
                public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) {
                    // Messages are buffered only while the list is empty. Once any listener is
                    // registered, messages go to the listeners and the pool no longer grows.
                    if (mListenerList.isEmpty()) {
                        mMessagePool.insertOfflineMessage(rtmMessage, peerId);
                    } else {
                        for (RtmClientListener listener : mListenerList) {
                            listener.onMessageReceived(rtmMessage, peerId);
                        }
                    }
                }

                @Override
                public void onTokenExpired() {
                    Constants_z.live_token_gq=true;
                    if(Constants_z.token_overdue!=null)
                        Constants_z.token_overdue.invokeAndKeepAlive(2);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtm sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        mSendMsgOptions = new SendMessageOptions();
        // Offline messaging lets the service hold messages, sent with these options, for a peer
        // that is not online.
        mSendMsgOptions.enableOfflineMessaging = true;
    }

    public RtmClient getRtmClient() {
        return mRtmClient;
    }

    public void registerListener(RtmClientListener listener) {
        mListenerList.add(listener);
    }

    public void unregisterListener(RtmClientListener listener) {
        mListenerList.remove(listener);
    }

    public SendMessageOptions getSendMessageOptions() {
        return mSendMsgOptions;
    }
}

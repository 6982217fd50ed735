/*
 * Hands each peer-to-peer text message to Constants_z.Message_txt_callback as a {peerId, text}
 * pair, on the UI thread of Constants_z.activity. The message is skipped when no callback is set.
 * Connection changes and token expiry are ignored.
 */
package com.example.mylibrary.Managers;

import com.example.mylibrary.tools.Constants_z;

import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

public class MyClientListener implements RtmClientListener {
    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) {
        Constants_z.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String message = rtmMessage.getText();
                if(Constants_z.Message_txt_callback!=null){
                    String[] val={peerId,message};
                    Constants_z.Message_txt_callback.invokeAndKeepAlive(val);
                }
            }
        });
    }

    @Override
    public void onTokenExpired() {

    }
}

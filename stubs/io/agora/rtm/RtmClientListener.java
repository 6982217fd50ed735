// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

/**
 * Events of one client. onConnectionStateChanged and onTokenExpired are never fired by this
 * stand-in (tokens do not expire here).
 */
public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();
}

// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

/**
 * Lacks the SDK's enableHistoricalMessaging field.
 */
public class SendMessageOptions {
    /** When set, a message to a peer who is offline is kept for the peer's next login. */
    public boolean enableOfflineMessaging;
}

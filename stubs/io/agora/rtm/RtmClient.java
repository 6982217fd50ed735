// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One client of the service: logs a user in and out, sends peer messages, makes channels. */
public class RtmClient {
    final RtmServer server;
    final RtmClientListener listener;
    private final RtmCallManager callManager;
    /** The logged-in user, null while offline; guarded by RtmServer.LOCK. */
    String userId;

    private RtmClient(RtmServer server, RtmClientListener listener) {
        this.server = server;
        this.listener = listener;
        this.callManager = new RtmCallManager(this);
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        // The real createInstance declares a checked Exception; this one throws only
        // IllegalArgumentException.
        if (appId == null || appId.isEmpty() || listener == null) {
            throw new IllegalArgumentException("appId and listener are required");
        }
        return new RtmClient(RtmServer.of(appId), listener);
    }

    /**
     * An empty token is refused with code 5. Logging in again, or as a user already online
     * elsewhere, first takes the earlier session offline. Messages kept for the user follow the
     * success callback.
     */
    public void login(String token, String userId, ResultCallback<Void> cb) {
        // Any non-empty token passes here, while the real service validates the token.
        if (token == null || token.isEmpty()) {
            RtmServer.fail(cb, RtmServer.INVALID_TOKEN, "empty token");
            return;
        }
        if (userId == null || userId.isEmpty()) {
            RtmServer.fail(cb, RtmServer.REFUSED, "empty user id");
            return;
        }
        List<Runnable> events = new ArrayList<>();
        List<String[]> kept;
        synchronized (RtmServer.LOCK) {
            if (this.userId != null) {
                server.dropUser(this, events);
            }
            RtmClient earlier = server.online.get(userId);
            if (earlier != null) {
                server.dropUser(earlier, events);
            }
            this.userId = userId;
            server.online.put(userId, this);
            kept = server.offline.remove(userId);
        }
        RtmServer.ok(cb, null);
        RtmServer.run(events);
        if (kept != null) {
            for (String[] m : kept) {
                listener.onMessageReceived(new RtmMessage(m[1]), m[0]);
            }
        }
    }

    /** Takes the user offline, leaving its channels; cb may be null. */
    public void logout(ResultCallback<Void> cb) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmServer.LOCK) {
            if (userId == null) {
                events = null;
            } else {
                server.dropUser(this, events);
            }
        }
        if (events == null) {
            RtmServer.fail(cb, RtmServer.REFUSED, "not logged in");
            return;
        }
        RtmServer.ok(cb, null);
        RtmServer.run(events);
    }

    public void renewToken(String token, ResultCallback<Void> cb) {
        // Only checks that the token is non-empty; nothing is stored or renewed, unlike in the
        // real client.
        if (token == null || token.isEmpty()) {
            RtmServer.fail(cb, RtmServer.INVALID_TOKEN, "empty token");
        } else {
            RtmServer.ok(cb, null);
        }
    }

    public RtmMessage createMessage() {
        return new RtmMessage("");
    }

    /**
     * Delivers to the peer's client. A peer who is offline fails with code 4; with
     * enableOfflineMessaging the message is kept for the peer's next login.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> cb) {
        String from;
        RtmClient peer = null;
        String text = message == null ? null : message.getText();
        synchronized (RtmServer.LOCK) {
            from = userId;
            if (from != null && peerId != null && message != null) {
                peer = server.online.get(peerId);
                if (peer == null && options != null && options.enableOfflineMessaging) {
                    List<String[]> kept = server.offline.get(peerId);
                    if (kept == null) {
                        kept = new ArrayList<>();
                        server.offline.put(peerId, kept);
                    }
                    kept.add(new String[]{from, text});
                }
            }
        }
        if (from == null || peerId == null || message == null) {
            RtmServer.fail(cb, RtmServer.REFUSED, from == null ? "not logged in" : "no peer or message");
        } else if (peer == null) {
            RtmServer.fail(cb, RtmServer.PEER_OFFLINE, "peer offline: " + peerId);
        } else {
            RtmServer.ok(cb, null);
            // The peer's listener runs on the sender's thread before this returns, while the real
            // SDK calls listeners from its own thread.
            peer.listener.onMessageReceived(new RtmMessage(text), from);
        }
    }

    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> cb) {
        Map<String, Boolean> status = new HashMap<>();
        synchronized (RtmServer.LOCK) {
            if (userId == null || peerIds == null) {
                status = null;
            } else {
                for (String peerId : peerIds) {
                    status.put(peerId, server.online.containsKey(peerId));
                }
            }
        }
        if (status == null) {
            RtmServer.fail(cb, RtmServer.REFUSED, "not logged in or no peers");
        } else {
            RtmServer.ok(cb, status);
        }
    }

    /** Null for an empty channel id or a missing listener. */
    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (channelId == null || channelId.isEmpty() || listener == null) {
            return null;
        }
        return new RtmChannel(this, channelId, listener);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }
}

// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-process service shared by every RtmClient of the JVM: one per appId, so users of
 * different appIds never see each other. All state is guarded by LOCK; requests collect their
 * events under the lock and fire them after it, on the calling thread.
 */
final class RtmServer {
    static final int REFUSED = 1;
    static final int PEER_OFFLINE = 4;
    static final int INVALID_TOKEN = 5;

    static final Object LOCK = new Object();
    private static final Map<String, RtmServer> PROJECTS = new HashMap<>();

    /** userId -> the client logged in as that user. */
    final Map<String, RtmClient> online = new HashMap<>();
    /** userId -> messages kept while offline, each {senderId, text}. */
    final Map<String, List<String[]>> offline = new HashMap<>();
    /** channelId -> userId -> the joined channel object, in join order. */
    final Map<String, Map<String, RtmChannel>> channels = new HashMap<>();
    /** Sent invitations not yet accepted, refused, canceled or failed. */
    final List<LocalInvitation> pending = new ArrayList<>();

    static RtmServer of(String appId) {
        synchronized (LOCK) {
            RtmServer server = PROJECTS.get(appId);
            if (server == null) {
                server = new RtmServer();
                PROJECTS.put(appId, server);
            }
            return server;
        }
    }

    /** Takes the client's user offline: leaves its channels and fails its pending invitations. */
    void dropUser(RtmClient client, List<Runnable> events) {
        online.remove(client.userId);
        client.userId = null;
        for (Map<String, RtmChannel> members : new ArrayList<>(channels.values())) {
            for (RtmChannel channel : new ArrayList<>(members.values())) {
                if (channel.client == client) {
                    channel.leaveLocked(events);
                }
            }
        }
        for (final LocalInvitation inv : new ArrayList<>(pending)) {
            if (inv.caller == client.getRtmCallManager()) {
                pending.remove(inv);
                events.add(RtmCallManager.on(inv.callee, l -> l.onRemoteInvitationFailure(inv.remote, PEER_OFFLINE)));
            } else if (inv.callee == client.getRtmCallManager()) {
                pending.remove(inv);
                events.add(RtmCallManager.on(inv.caller, l -> l.onLocalInvitationFailure(inv, PEER_OFFLINE)));
            }
        }
    }

    static void run(List<Runnable> events) {
        for (Runnable event : events) {
            event.run();
        }
    }

    static <T> void ok(ResultCallback<T> cb, T result) {
        if (cb != null) {
            cb.onSuccess(result);
        }
    }

    static void fail(ResultCallback<?> cb, int code, String description) {
        if (cb != null) {
            cb.onFailure(new ErrorInfo(code, description));
        }
    }
}

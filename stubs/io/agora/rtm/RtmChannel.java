// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A channel as one client sees it. Joining and leaving tell the other members (onMemberJoined,
 * onMemberLeft) and give every member the new count; messages go to the other members.
 */
public class RtmChannel {
    final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    /** The user this object joined as, null while not joined; guarded by RtmServer.LOCK. */
    private String joinedAs;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    /** Needs a logged-in client. Another channel object of the same user is replaced silently. */
    public void join(ResultCallback<Void> cb) {
        List<Runnable> events = new ArrayList<>();
        String refused = null;
        synchronized (RtmServer.LOCK) {
            String user = client.userId;
            if (user == null) {
                refused = "not logged in";
            } else if (joinedAs != null) {
                refused = "already joined";
            } else {
                Map<String, RtmChannel> members = client.server.channels.get(channelId);
                if (members == null) {
                    members = new LinkedHashMap<>();
                    client.server.channels.put(channelId, members);
                }
                RtmChannel replaced = members.put(user, this);
                if (replaced != null) {
                    replaced.joinedAs = null;
                }
                joinedAs = user;
                final RtmChannelMember member = new RtmChannelMember(user, channelId);
                final int count = members.size();
                for (final RtmChannel other : members.values()) {
                    if (other != this && replaced == null) {
                        events.add(() -> other.listener.onMemberJoined(member));
                    }
                    events.add(() -> other.listener.onMemberCountUpdated(count));
                }
            }
        }
        if (refused != null) {
            RtmServer.fail(cb, RtmServer.REFUSED, refused);
            return;
        }
        RtmServer.ok(cb, null);
        RtmServer.run(events);
    }

    public void leave(ResultCallback<Void> cb) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmServer.LOCK) {
            if (joinedAs == null) {
                events = null;
            } else {
                leaveLocked(events);
            }
        }
        if (events == null) {
            RtmServer.fail(cb, RtmServer.REFUSED, "not joined");
            return;
        }
        RtmServer.ok(cb, null);
        RtmServer.run(events);
    }

    /** Called under RtmServer.LOCK while joined. */
    void leaveLocked(List<Runnable> events) {
        Map<String, RtmChannel> members = client.server.channels.get(channelId);
        members.remove(joinedAs);
        final RtmChannelMember member = new RtmChannelMember(joinedAs, channelId);
        joinedAs = null;
        if (members.isEmpty()) {
            client.server.channels.remove(channelId);
        }
        final int count = members.size();
        for (final RtmChannel other : members.values()) {
            events.add(() -> {
                other.listener.onMemberLeft(member);
                other.listener.onMemberCountUpdated(count);
            });
        }
    }

    /** To the other members, each with its own copy; refused when this object is not joined. */
    public void sendMessage(RtmMessage message, ResultCallback<Void> cb) {
        List<RtmChannel> others = new ArrayList<>();
        RtmChannelMember from = null;
        synchronized (RtmServer.LOCK) {
            if (joinedAs != null && message != null) {
                from = new RtmChannelMember(joinedAs, channelId);
                for (RtmChannel other : client.server.channels.get(channelId).values()) {
                    if (other != this) {
                        others.add(other);
                    }
                }
            }
        }
        if (from == null) {
            RtmServer.fail(cb, RtmServer.REFUSED, message == null ? "no message" : "not joined");
            return;
        }
        String text = message.getText();
        RtmServer.ok(cb, null);
        for (RtmChannel other : others) {
            // The listener runs on the sender's thread before sendMessage returns, while the real
            // SDK calls listeners from its own thread.
            other.listener.onMessageReceived(new RtmMessage(text), from);
        }
    }
}

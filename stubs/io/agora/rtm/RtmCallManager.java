// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Call invitations between the call managers of logged-in clients. A sent invitation stays
 * pending until it is accepted, refused, canceled or fails (either side logging out); settling
 * one that is no longer pending is refused with code 1.
 */
public class RtmCallManager {
    private final RtmClient client;
    private volatile RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    /** An event for a manager's listener, looked up when it fires; nothing if none is set. */
    static Runnable on(final RtmCallManager to, final Consumer<RtmCallEventListener> event) {
        return () -> {
            RtmCallEventListener l = to.listener;
            if (l != null) {
                event.accept(l);
            }
        };
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    /**
     * The request is accepted (cb.onSuccess) whenever the caller is logged in; then the callee
     * gets onRemoteInvitationReceived and the caller onLocalInvitationReceivedByPeer, or, when the
     * callee is offline, the caller gets onLocalInvitationFailure with code 4.
     */
    public void sendLocalInvitation(final LocalInvitation inv, ResultCallback<Void> cb) {
        List<Runnable> events = new ArrayList<>();
        String refused = null;
        synchronized (RtmServer.LOCK) {
            String me = client.userId;
            if (inv == null) {
                refused = "no invitation";
            } else if (me == null) {
                refused = "not logged in";
            } else if (client.server.pending.contains(inv)) {
                refused = "already sent";
            } else {
                RtmClient callee = client.server.online.get(inv.getCalleeId());
                inv.caller = this;
                if (callee == null) {
                    events.add(on(this, l -> l.onLocalInvitationFailure(inv, RtmServer.PEER_OFFLINE)));
                } else {
                    inv.callee = callee.getRtmCallManager();
                    inv.remote = new RemoteInvitation(me, inv.getContent(), inv);
                    client.server.pending.add(inv);
                    events.add(on(inv.callee, l -> l.onRemoteInvitationReceived(inv.remote)));
                    events.add(on(this, l -> l.onLocalInvitationReceivedByPeer(inv)));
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

    public void acceptRemoteInvitation(RemoteInvitation remote, ResultCallback<Void> cb) {
        LocalInvitation inv = remote == null ? null : remote.local;
        settle(inv, remote, ACCEPT, cb);
    }

    public void refuseRemoteInvitation(RemoteInvitation remote, ResultCallback<Void> cb) {
        LocalInvitation inv = remote == null ? null : remote.local;
        settle(inv, remote, REFUSE, cb);
    }

    public void cancelLocalInvitation(LocalInvitation inv, ResultCallback<Void> cb) {
        settle(inv, inv == null ? null : inv.remote, CANCEL, cb);
    }

    private static final int ACCEPT = 0;
    private static final int REFUSE = 1;
    private static final int CANCEL = 2;

    /** Ends a pending invitation; the callee accepts or refuses it, the caller cancels it. */
    private void settle(final LocalInvitation inv, final RemoteInvitation remote, int how,
                        ResultCallback<Void> cb) {
        List<Runnable> events = new ArrayList<>();
        boolean pending;
        synchronized (RtmServer.LOCK) {
            pending = inv != null && remote != null && inv.remote == remote
                    && client.userId != null && client.server.pending.contains(inv)
                    && (how == CANCEL ? inv.caller == this : inv.callee == this);
            if (pending) {
                client.server.pending.remove(inv);
                if (how == ACCEPT) {
                    events.add(on(this, l -> l.onRemoteInvitationAccepted(remote)));
                    // The response is always empty here, while the real SDK passes the one the
                    // callee set on the remote invitation.
                    events.add(on(inv.caller, l -> l.onLocalInvitationAccepted(inv, "")));
                } else if (how == REFUSE) {
                    events.add(on(this, l -> l.onRemoteInvitationRefused(remote)));
                    events.add(on(inv.caller, l -> l.onLocalInvitationRefused(inv, "")));
                } else {
                    events.add(on(this, l -> l.onLocalInvitationCanceled(inv)));
                    events.add(on(inv.callee, l -> l.onRemoteInvitationCanceled(remote)));
                }
            }
        }
        if (!pending) {
            RtmServer.fail(cb, RtmServer.REFUSED, "invitation not pending");
            return;
        }
        RtmServer.ok(cb, null);
        RtmServer.run(events);
    }
}

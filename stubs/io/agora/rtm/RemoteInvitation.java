// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

/** An invitation as the callee receives it; its content is the caller's at the time of sending. */
public class RemoteInvitation {
    private final String callerId;
    private final String content;
    final LocalInvitation local;

    RemoteInvitation(String callerId, String content, LocalInvitation local) {
        this.callerId = callerId;
        this.content = content;
        this.local = local;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }
}

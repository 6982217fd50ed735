// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

/** An invitation as the caller holds it. */
public class LocalInvitation {
    private final String calleeId;
    private String content = "";
    // Set by RtmCallManager when sent; guarded by RtmServer.LOCK.
    RtmCallManager caller;
    RtmCallManager callee;
    RemoteInvitation remote;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

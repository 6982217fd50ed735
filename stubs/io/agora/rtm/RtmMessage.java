// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

/** A text message; receivers get their own copy, so the sender may reuse this one. */
public class RtmMessage {
    /**
     * Holds text only, with no message type, server timestamp or offline flag like the SDK's
     * message has.
     */
    private String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

/** A user in a channel. */
public class RtmChannelMember {
    private final String userId;
    private final String channelId;

    RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }
}

// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

/** Only named by the project (onAttributesUpdated); this stand-in never sends attributes. */
public class RtmChannelAttribute {
    /**
     * Has no key or value here, unlike the real attribute.
     */
    RtmChannelAttribute() {
    }
}

/*
 * Buffers incoming peer messages by sender id, one growing list per peer in arrival order.
 */
package com.example.mylibrary.Managers;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per peer and in arrival order, the peer messages that came in while no listener was
 * registered with ChatManager.
 */
public class RtmMessagePool {
    private Map<String, List<RtmMessage>> mOfflineMessageMap = new HashMap<>();

    /**
     * The first message from a peer creates its list; later ones append. Duplicates are kept,
     * there is no limit, and a null peerId is just another key.
     */
    void insertOfflineMessage(RtmMessage rtmMessage, String peerId) {
        List<RtmMessage> list = mOfflineMessageMap.get(peerId);
        if (list == null) {
            list = new ArrayList<>();
            mOfflineMessageMap.put(peerId, list);
        }
        list.add(rtmMessage);
    }
}

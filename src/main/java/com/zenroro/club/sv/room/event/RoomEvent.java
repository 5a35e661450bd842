/*
 * Wraps one chat-room message as a field map; callers read its type and other fields as text
 * through get.
 */
package com.zenroro.club.sv.room.event;

import java.util.Map;

/**
 * A message of the live's chat room: its type and the fields that type carries.
 */
public class RoomEvent {
    public static final String LIVE_CLOSED = "live_closed";
    public static final String LIVE_INTERRUPTED = "live_interrupted";
    public static final String LINKMIC_REQUEST = "linkmic_request";
    public static final String LINKMIC_START = "linkmic_start";
    public static final String LINKMIC_STOP = "linkmic_stop";
    public static final String CUSTOM = "custom";

    private final Map<String, Object> fields;

    public RoomEvent(Map<String, Object> fields) {
        this.fields = fields;
    }

    public String getType() {
        return get("type");
    }

    /**
     * Any non-null value comes back as its String.valueOf text, so a number 7 reads as "7"; a
     * missing key or a null value gives null.
     */
    public String get(String key) {
        Object value = fields.get(key);
        return value == null ? null : String.valueOf(value);
    }
}

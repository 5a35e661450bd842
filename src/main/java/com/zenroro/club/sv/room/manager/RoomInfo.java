/*
 * Wraps one chat room. The constructor turns each raw message map into a RoomEvent for the
 * listener. init must set the room id before enterRoom, and the entered flag makes repeated enter
 * or leave calls do nothing.
 */
package com.zenroro.club.sv.room.manager;

import com.zenroro.club.sv.room.event.RoomEvent;

import stubs.chatroom.ChatRoomService;

/**
 * The live room the screen is in: its chat room, whose messages arrive as RoomEvents. The uid
 * and stream address it is given are the pusher's business.
 */
public class RoomInfo {
    public interface RoomEventListener {
        void onRoomEvent(RoomEvent event);
    }

    private final ChatRoomService.Listener chatListener;
    private String chatRoomId;
    private boolean entered;

    public RoomInfo(RoomEventListener listener) {
        // A single listener object is kept so that leaveRoom passes ChatRoomService the same
        // instance that enterRoom registered.
        chatListener = message -> listener.onRoomEvent(new RoomEvent(message));
    }

    /**
     * Only chatRoomId is kept; the uid and rtmpUrl are not stored.
     */
    public void init(String uid, String rtmpUrl, String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void enterRoom() {
        if (!entered) {
            ChatRoomService.enter(chatRoomId, chatListener);
            entered = true;
        }
    }

    public void leaveRoom() {
        if (entered) {
            ChatRoomService.leave(chatRoomId, chatListener);
            entered = false;
        }
    }
}

/*
 * Maps the start_live answer through Gson: the common result and msg fields plus a data object
 * carrying the push address, profile fields, chat room, honour and room token. Field names must
 * match the JSON keys, since Gson binds by name.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * The answer to start_live: where to push the stream and the room to enter.
 */
public class AnchorLiveResponse extends HttpBaseResponse {
    /**
     * Null when the answer has no data object.
     */
    private AnchorLive data;

    public AnchorLive getData() {
        return data;
    }

    public static class AnchorLive {
        private String rtmp;
        private int appface;
        private String nickname;
        private ChatRoom chatRoom;
        private RoomHonor honor;
        private String roomtoken;

        public String getRtmp() {
            return rtmp;
        }

        public int getAppface() {
            return appface;
        }

        public String getNickname() {
            return nickname;
        }

        public ChatRoom getChatRoom() {
            return chatRoom;
        }

        public RoomHonor getHonor() {
            return honor;
        }

        public String getRoomtoken() {
            return roomtoken;
        }
    }

    /**
     * A nested object, so the chat room id is read from data.chatRoom.chatRoomid.
     */
    public static class ChatRoom {
        private String chatRoomid;

        public String getChatRoomid() {
            return chatRoomid;
        }
    }
}

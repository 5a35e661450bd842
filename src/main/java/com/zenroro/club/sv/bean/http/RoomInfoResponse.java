/*
 * Parses a room's data with Gson and exposes its fields through flat getters on the response
 * itself, which read through the nested data object.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * A live room's data, as loadRoomData asks for it.
 */
public class RoomInfoResponse extends HttpBaseResponse {
    /**
     * Filled by Gson from the data key; it has no getter of its own.
     */
    private RoomInfoData data;

    public static class RoomInfoData {
        private int roomid;
        private String title;
        private String nickname;
        private int appface;
        private RoomHonor honor;
        private int fans_num;
        private int packet_state;
        private String start_time;
    }

    /**
     * These getters need data to be present; loadRoomData calls them only after result is 1.
     */
    public int getRoomid() {
        return data.roomid;
    }

    public String getTitle() {
        return data.title;
    }

    public String getNickname() {
        return data.nickname;
    }

    public int getAppface() {
        return data.appface;
    }

    public RoomHonor getHonor() {
        return data.honor;
    }

    public int getFansNum() {
        return data.fans_num;
    }

    public int getPacketState() {
        return data.packet_state;
    }

    public String getStartTime() {
        return data.start_time;
    }
}

/*
 * Holds one process-wide copy of the anchor's live settings, which the start-live screen fills in
 * and its fragments read. RoomStartLiveFragment takes the live type and RTMP address from here,
 * and RoomMainFragment takes the live type. reset puts every field back to its starting value,
 * with the live type back at video, so one live's settings do not carry over to the next.
 */
package com.zenroro.club.sv.room.manager;

import com.zenroro.club.sv.bean.RoomHonor;

/**
 * The state of the anchor's own live, shared by the start-live screen and its fragments.
 */
public class RoomLiveManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final RoomLiveManager instance = new RoomLiveManager();
    private String uid;
    private LiveType liveType = LiveType.video;
    private String roomName;
    private String rtmpUrl;
    private int appFace;
    private String nickname;
    private String chatRoomId;
    private RoomHonor honor;
    private String cover;

    public static RoomLiveManager getInstance() {
        return instance;
    }

    /**
     * Mirrors the field initializers; a new field needs a matching line here, or its value will
     * outlive reset.
     */
    public void reset() {
        uid = null;
        liveType = LiveType.video;
        roomName = null;
        rtmpUrl = null;
        appFace = 0;
        nickname = null;
        chatRoomId = null;
        honor = null;
        cover = null;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** An anchor's room is known by the anchor's uid. */
    public int getRoomId() {
        // Parses the uid, so "10001" gives 10001; a null uid gives 0, and a non-numeric uid throws
        // NumberFormatException.
        return uid == null ? 0 : Integer.parseInt(uid);
    }

    public void setLiveType(LiveType liveType) {
        this.liveType = liveType;
    }

    public boolean isVideoLive() {
        return liveType == LiveType.video;
    }

    public boolean isAudioLive() {
        return liveType == LiveType.audio;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public void setAppFace(int appFace) {
        this.appFace = appFace;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}

/*
 * The kinds of live; RoomLiveManager starts at video and resets to it.
 */
package com.zenroro.club.sv.room.manager;

/**
 * The two kinds of live an anchor can start.
 */
public enum LiveType {
    video, audio
}

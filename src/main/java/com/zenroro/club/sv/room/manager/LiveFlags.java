package com.zenroro.club.sv.room.manager;

/**
 * Choices the user makes once per app run.
 */
public class LiveFlags {
    /** Set once the user agrees to go live on mobile data. */
    public static boolean mobileDataAllowed;
}

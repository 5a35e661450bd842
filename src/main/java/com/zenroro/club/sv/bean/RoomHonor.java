/*
 * Holds a level number and a name, filled from JSON by Gson.
 */
package com.zenroro.club.sv.bean;

/**
 * An anchor's honour level and its name.
 */
public class RoomHonor {
    private int level;
    private String name;
}

/*
 * Replacement for the one member of the IM UIKit's StringUtil that this app calls (the UIKit is
 * not served here), written from its caller: the length of a text where a character outside
 * ASCII (a Chinese character) counts two.
 */
package com.netease.nim.uikit.common.util.string;

public class StringUtil {

    public static int counterChars(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += text.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }
}

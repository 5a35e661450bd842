/*
 * Base for every parsed answer; a missing result field leaves it 0, which callers treat as a
 * refusal.
 */
package com.zenroro.club.sv.common.net;

/**
 * The fields every API answer carries: result 1 is success, anything else a refusal with msg.
 */
public class HttpBaseResponse {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}

/*
 * Parses a live's cover and review state with Gson; ReplaceLiveCoverActivity reads cover and
 * bg_statue from the upload answer and passes them back as its result.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * The answer to before_live: the cover of the live type, its review state, and for audio the
 * background and the last title. A cover upload answers the new cover and its state.
 */
public class LiveStatusResponse extends HttpBaseResponse {
    private LiveStatus data;

    public LiveStatus getData() {
        return data;
    }

    public static class LiveStatus {
        private String cover;
        /**
         * The review state: 1 is shown as approved, any other value as in review.
         */
        private int bg_statue;
        private String bg;
        private String roomname;

        public String getCover() {
            return cover;
        }

        public int getBg_statue() {
            return bg_statue;
        }

        public String getBg() {
            return bg;
        }

        public String getRoomname() {
            return roomname;
        }
    }
}

/*
 * Parses a room's share content with Gson; RoomBaseActivity.share passes its four fields to the
 * share service.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * What a room is shared with: title, text, link and image.
 */
public class RoomShareResponse extends HttpBaseResponse {
    private RoomShare data;

    public RoomShare getData() {
        return data;
    }

    public static class RoomShare {
        /**
         * Field names match the JSON keys title, content, url and image.
         */
        private String title;
        private String content;
        private String url;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}

/*
 * Joins a path onto a base URL that is read from resources when the class first loads, so
 * AppContext must be initialized before any use.
 */
package com.zenroro.club.sv.common.api;

import com.zenroro.club.sv.app.AppContext;
import com.xianmoliao.wtmljy.R;

/**
 * The API server's addresses, built on the base URL setting (string api_base_url).
 */
public class ApiUrls {
    /**
     * Must stay above logoutUrl: static fields initialize in textual order, so a field built from
     * it earlier would see null.
     */
    public static final String BASE_URL = AppContext.getContext().getString(R.string.api_base_url);

    /** The account-cancellation notice page. */
    public static final String logoutUrl = buildUrl("/h5/logout");

    public static String buildUrl(String path) {
        return BASE_URL + path;
    }
}

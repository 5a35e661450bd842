/*
 * Sends every request through one shared asynchronous client, so all calls share its connection
 * settings; replies arrive through the handler passed in.
 */
package com.zenroro.club.sv.common.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's one HTTP client: form POSTs to the API server.
 */
public class HttpRequests {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }
}

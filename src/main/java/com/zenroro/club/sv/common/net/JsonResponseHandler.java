/*
 * Bridges the loopj callbacks to typed answers: the raw success body is decoded as UTF-8 JSON into
 * the class given at construction, and callers cast the HttpBaseResponse they receive back to that
 * class. Transport failures and undecodable bodies both end in the one-argument onFailure.
 */
package com.zenroro.club.sv.common.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

/**
 * Parses the JSON answer into the given response class and hands it to onSuccess on the main
 * thread. Network errors, HTTP errors and unreadable answers go to onFailure.
 */
public abstract class JsonResponseHandler extends AsyncHttpResponseHandler {
    private static final Gson GSON = new Gson();
    private final Class<? extends HttpBaseResponse> responseClass;

    public JsonResponseHandler(Class<? extends HttpBaseResponse> responseClass) {
        this.responseClass = responseClass;
    }

    public abstract void onSuccess(HttpBaseResponse response);

    /**
     * Does nothing unless overridden, so callers that skip it show no sign of a failure.
     */
    public void onFailure(Throwable error) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        HttpBaseResponse response;
        try {
            response = GSON.fromJson(new String(body, StandardCharsets.UTF_8), responseClass);
        } catch (JsonParseException e) {
            onFailure(e);
            return;
        }
        // Gson yields null for an empty body, which is reported as a failure instead of reaching
        // onSuccess.
        if (response == null) {
            onFailure(new IOException("empty answer"));
            return;
        }
        onSuccess(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        onFailure(error);
    }
}

package com.dorlavio.guidelearn.api;

import com.dorlavio.guidelearn.constants.GlobalConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The guide service's look-up history, one page at a time; called on a worker thread.
 */
public enum HistoryApi {
    /**
     * An enum singleton, so every call shares one OkHttpClient and its connection pool.
     */
    INSTANCE;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * The page as the service answers it, or null when the request fails.
     */
    public JSONObject fetchHistory(int userId, int page, int rows) throws JSONException {
        FormBody body = new FormBody.Builder()
                .add("userId", String.valueOf(userId))
                .add("page", String.valueOf(page))
                .add("rows", String.valueOf(rows))
                .build();
        Request request = new Request.Builder().url(GlobalConstant.HISTORY_URL).post(body).build();
        // execute blocks, so this must not run on the main thread. try-with-resources closes the
        // response on every path.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            // A body that is not a JSON object throws JSONException to the caller instead of
            // returning null.
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            return null;
        }
    }
}

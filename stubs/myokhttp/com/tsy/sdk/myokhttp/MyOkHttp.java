/*
 * Stand-in for the MyOkHttp library, which no registry serves: only the members that the app calls,
 * handing the real work to OkHttp.
 */
package com.tsy.sdk.myokhttp;

import android.os.Handler;
import android.os.Looper;

import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOkHttp {

    private final OkHttpClient client = new OkHttpClient();

    public PostBuilder post() {
        return new PostBuilder();
    }

    /** Posts params as a form to url; the handler hears of the answer on the main thread. */
    public class PostBuilder {

        private String url;
        private Map<String, String> params;
        private Object tag;

        public PostBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public PostBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public void enqueue(final JsonResponseHandler handler) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            Request request = new Request.Builder().url(url).post(form.build()).tag(tag).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onMainThread(() -> handler.onFailure(0, e.toString()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        onMainThread(() -> handler.onFailure(code, body));
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(body);
                        onMainThread(() -> handler.onSuccess(code, json));
                    } catch (JSONException e) {
                        onMainThread(() -> handler.onFailure(code, e.toString()));
                    }
                }
            });
        }
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

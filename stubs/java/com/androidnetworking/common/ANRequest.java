// Stand-in written for this project, replacing the library Fast Android Networking
// (com.androidnetworking), with only the members the app calls. The call runs on OkHttp's
// background threads; listeners are called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A built request; a non-2xx answer or a parse failure goes to onError. */
public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;

    ANRequest(Request request) {
        this.request = request;
    }

    public <T> void getAsObject(final Class<T> type, final ParsedRequestListener<T> listener) {
        enqueue(new Handling() {
            Object parse(String body) {
                return new Gson().fromJson(body, type);
            }

            @SuppressWarnings("unchecked")
            void success(Object result) {
                listener.onResponse((T) result);
            }

            void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        enqueue(new Handling() {
            Object parse(String body) throws Exception {
                return new JSONObject(body);
            }

            void success(Object result) {
                listener.onResponse((JSONObject) result);
            }

            void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    /** Turns the body text into a result, and delivers the result or the error. */
    private abstract static class Handling {
        abstract Object parse(String body) throws Exception;

        abstract void success(Object result);

        abstract void fail(ANError error);
    }

    private void enqueue(final Handling handling) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handling, null, new ANError("connectionError", 0, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ANError error;
                try {
                    ResponseBody body = response.body();
                    String text = body == null ? "" : body.string();
                    if (!response.isSuccessful()) {
                        error = new ANError("responseFromServerError", response.code(), text, null);
                    } else {
                        Object result = handling.parse(text);
                        error = result == null ? new ANError("parseError", response.code(), text, null) : null;
                        if (error == null) {
                            deliver(handling, result, null);
                            return;
                        }
                    }
                } catch (Exception e) {
                    error = new ANError("parseError", response.code(), null, e);
                } finally {
                    response.close();
                }
                deliver(handling, null, error);
            }
        });
    }

    private static void deliver(final Handling handling, final Object result, final ANError error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    handling.fail(error);
                } else {
                    handling.success(result);
                }
            }
        });
    }

    /** Collects the url's {key} values and, for POST, the form fields. */
    public static class Builder {

        private final String method;
        private String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addPathParameter(String key, String value) {
            try {
                url = url.replace("{" + key + "}", URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Builder addPathParameter(Map<String, String> params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addPathParameter(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        /**
         * The priority is dropped in this stub, and requests go out in OkHttp's order, whereas
         * Fast Android Networking keeps it on the request and uses it to order queued requests.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(url);
            if ("POST".equals(method)) {
                request.post(form.build());
            }
            return new ANRequest(request.build());
        }
    }
}

package ir.obsanor.data.api;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import info.bramevik.framework.lib.NBlib;

import ir.obsanor.utils.device.NHelperGetDeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a set of form params to the app's API through loopj's AsyncHttpClient and hands the answer
 * body, or the HTTP failure code (0 when no answer came), to the Callback on the main thread.
 * Every request also carries the app's version code ("ver"), which the status check compares.
 */
public class ServerLoopj {

    public interface Callback {
        void onSuccess(String result);

        void onFail(int code);
    }

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(15000);
        client.setMaxRetriesAndTimeout(0, 15000);
    }

    private final Context context;
    private final RequestParams params = new RequestParams();
    private Callback callback;

    public ServerLoopj(Context context) {
        this.context = context;
    }

    public ServerLoopj setParams(HashMap<String, ?> map) {
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return this;
    }

    public ServerLoopj setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** Posts to the app's event address (the news events), named in the server setting. */
    public void postToDefaultUrl() {
        post(NBlib.de("ServerLoopj.default"));
    }

    public void post(String url) {
        params.put("ver", String.valueOf(new NHelperGetDeviceInfo(context).getVersionCode()));
        client.post(url, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (callback != null) {
                    callback.onSuccess(body == null ? "" : new String(body, StandardCharsets.UTF_8));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                if (callback != null) {
                    callback.onFail(statusCode);
                }
            }
        });
    }
}

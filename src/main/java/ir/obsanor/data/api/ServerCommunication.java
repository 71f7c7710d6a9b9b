package ir.obsanor.data.api;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import ir.obsanor.utils.device.NHelperGetDeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the params to the address given to execute() through loopj and hands the answer body or the
 * HTTP failure code (0 when no answer came) to the Callback. With async true the request runs in
 * the background and the Callback runs on the main thread (news check); with async false it runs on
 * the calling thread, which is already a worker thread (the push reports run inside TaskRunner).
 */
public class ServerCommunication {

    public interface Callback {
        void onSuccess(String result);

        void onFail(int code);
    }

    private static final AsyncHttpClient asyncClient = new AsyncHttpClient();
    private static final SyncHttpClient syncClient = new SyncHttpClient();

    static {
        asyncClient.setMaxRetriesAndTimeout(0, 15000);
        syncClient.setMaxRetriesAndTimeout(0, 15000);
    }

    private final Context context;
    private final Callback callback;
    private final RequestParams params = new RequestParams();
    private final boolean async;

    public ServerCommunication(Context context, Callback callback, HashMap<String, Object> map, boolean async) {
        this.context = context;
        this.callback = callback;
        this.async = async;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void execute(String url) {
        params.put("ver", String.valueOf(new NHelperGetDeviceInfo(context).getVersionCode()));
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                callback.onSuccess(body == null ? "" : new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onFail(statusCode);
            }
        };
        (async ? asyncClient : syncClient).post(url, params, handler);
    }
}

/*
 * Sends one JSON POST request off the main thread and passes the outcome to an OnTaskCompleted
 * listener. The constructor stores the auth token and the parameter map. execute receives the URL
 * as its first string, and doInBackground turns the map into JSON, posts it and, on HTTP 200,
 * reads the body into the response field. onPostExecute then runs on the main thread and calls
 * onSuccess with that body, or onError with the message set on the failing path. The response and
 * errorMessage fields carry the result from the background step to the callback.
 */
package ir.meltefen;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

public class MeltefenApiManager extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private OnTaskCompleted listener;
    /**
     * Starts empty, so onSuccess receives an empty string if reading the body fails after a 200
     * status.
     */
    private String response = "";
    private String errorMessage = "";
    private final String authToken;
    HashMap params;

    public MeltefenApiManager(Context context, OnTaskCompleted listener,String authToken, HashMap params) {
        this.context = context;
        this.listener = listener;
        this.params = params;
        this.authToken = authToken;
    }

    /**
     * Reads the whole body as UTF-8, trimming each line and joining the lines with no separator,
     * so line breaks and each line's outer spaces are lost. Any exception is printed and leaves
     * response unchanged.
     */
    private void readResponse(URLConnection urlConnection, String _url) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line.trim());
            }
            response = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DebugSettings.logApi) {
            Log.i("MELTEFEN", "meltefen meltefen_result_decode: " + response);
        }
    }

    /**
     * Builds a JSON object from the map entries; for example, a map with key "id" and value 5
     * becomes {"id":5}.
     */
    private String toJson(HashMap params) {
        return new JSONObject(params).toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean status = false;
        try {
            // Only the first argument is used, as the request URL.
            String _url = strings[0];
            URL url = new URL(_url);
            if (DebugSettings.logApi) {
                Log.i("MELTEFEN", "meltefen _url: " + _url);
            }

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("X-BrameVik-Auth", authToken);
            urlConnection.setRequestProperty("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.2; SM-N976N Build/QP1A.190711.020)");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestMethod("POST");
            // A body may only be written to a connection that allows output.
            urlConnection.setDoOutput(true);

            try {
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            byte[] postData = toJson(params).getBytes(StandardCharsets.UTF_8);

            try {
                wr.write(postData);
                wr.flush();
            } finally {
                wr.close();
            }

            // Reading the status code completes the request. Only 200 counts as success; any other
            // code becomes the error message and the body is not read.
            int res = urlConnection.getResponseCode();
            if (DebugSettings.logApi) {
                Log.i("MELTEFEN", "meltefen codeee: " + res);
            }
            if (res == 200) {
                readResponse(urlConnection, _url);
                status = true;
            } else {
                errorMessage = "Connection fail rescode: " + res;
            }
            } finally {
                // Runs whether the exchange succeeded or threw, releasing the connection before
                // the outer catch records a failure.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "Exception error";
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            listener.onSuccess(response);
        } else {
            listener.onError(errorMessage);
        }
    }

}

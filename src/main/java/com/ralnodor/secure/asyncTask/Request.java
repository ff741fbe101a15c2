/*
 * Sends a JSON body by HTTP POST off the main thread and passes the reply text, or "error", to a
 * RequestListener. Delivery happens in onPostExecute, which runs on the main thread. The static
 * post method does the work, and NewReq also calls it directly from its own background task.
 */
package com.ralnodor.secure.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnodor.secure.interfaces.RequestListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class Request extends AsyncTask<Void, Void, String> {

    private final RequestListener listener;
    private final JSONObject json;
    private final String url;

    public Request(Activity activity, RequestListener listener, JSONObject json, String url) {
        this.listener = listener;
        this.json = json;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return post(url, json);
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result);
    }

    // POSTs json to url; the answer, or "error" when there is none
    static String post(String url, JSONObject json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            // The body is written and its stream closed before getInputStream is called, which
            // sends the request and waits for the response.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token; an empty body makes next() throw, which also ends as "error".
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            // Any failure here ends as "error": a null or malformed url, a connect or read taking
            // over 15 s, or an error status that makes getInputStream throw.
            Log.e("Exception", e.getMessage() + "");
            return "error";
        }
    }
}

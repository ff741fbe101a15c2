/*
 * Posts the device id held in SplashActivity.AN_ID to Utils.server as a JSON body on a background
 * thread, and drops the reply.
 */
package com.ralnodor.secure.asyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.ralnodor.secure.SplashActivity;
import com.ralnodor.secure.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

// Tells the server this device's id
public class NewReq extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        JSONObject json = new JSONObject();
        try {
            // If put fails, the error is only logged and the object is still posted.
            json.put("id", SplashActivity.AN_ID);
        } catch (JSONException e) {
            Log.e("Exception", e.getMessage() + "");
        }
        Request.post(Utils.server, json);
        return null;
    }
}

/*
 * Sends one log text to the remote log endpoint as a form post tagged with a fixed folder name and
 * the device's ANDROID_ID, and reports whether the server answered with success true. Any failure,
 * including a non-JSON reply or a missing success field, yields false, and the result goes to the
 * listener set through setListener, if any.
 */
package com.velnofen.android.asyncs;

import android.os.AsyncTask;
import android.provider.Settings;

import com.velnofen.android.listeners.AsyncFinish;
import com.velnofen.android.util.Util;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SendLogger extends AsyncTask<String, Void, Boolean> {
    AsyncFinish listener;

    public void setListener(AsyncFinish listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... log) {
        try {

            // Util's context must be set before execution; the ANDROID_ID read through it
            // identifies the device as the key parameter.
            String androidId = Settings.Secure.getString(Util
                    .getInstance().context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String l = log[0];
            // Encoding keeps characters such as & and = in the log from splitting the form body:
            // "a&b" becomes "a%26b".
            l = URLEncoder.encode(l, "UTF-8");
            String folder = "LOOG-ANDROID";
            String urlAPI = Util.server("https://api.example/latest/log");
            String params = "folder={folder}&key={key}&log={log}";

            params = params.replace("{folder}", folder)
                    .replace("{key}", androidId).replace("{log}", l);

            System.out.println("DEVLOG " + params);

            URL url = new URL(urlAPI);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    os, "UTF-8"));

            writer.write(params);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            java.io.InputStream stream = conn.getInputStream();
            String responseResult = Util.getInstance().convertStreamToString(
                    stream);

            JSONObject result = new JSONObject(responseResult);
            System.out.println("DEVLOG: " + responseResult);
            // getBoolean also accepts the strings "true" and "false"; any other value throws, and
            // the method returns false.
            return result.getBoolean("success");
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Without a listener the outcome is dropped.
        if (listener != null) {
            listener.end(result);
        }
    }
}

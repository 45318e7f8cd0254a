/*
 * Fetches hall-of-fame entries by posting a type and the stored token as a form body to the
 * service URL, then reading a JSON array in which each object supplies a video_id. The list is
 * built in the background and handed, on the UI thread, to the listener held in Util if one is
 * registered.
 */
package com.velnofen.android.asyncs;

import android.os.AsyncTask;

import com.velnofen.android.classes.HallOfFame;
import com.velnofen.android.util.Util;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHallOfFame extends AsyncTask<String, Void, ArrayList<HallOfFame>> {
    @Override
    protected ArrayList<HallOfFame> doInBackground(String... type) {
        ArrayList<HallOfFame> listHallOfFame = new ArrayList<>();

        try {
            String token = Util.getInstance().TOKEN;
            String t = type[0];
            String urlAPI = Util.getInstance().SERVICE_URL;
            String params = "type={type}&token={token}";

            // Example: type "weekly" with token "abc" yields the body "type=weekly&token=abc".
            params = params.replace("{token}", token).replace("{type}", t);

            System.out.println(urlAPI);

            URL url = new URL(urlAPI);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            writer.write(params);
            writer.flush();
            writer.close();
            os.close();
            // getOutputStream has already opened the connection, so this call does not reconnect;
            // the response is read only after the request body is closed.
            conn.connect();
            InputStream stream = conn.getInputStream();
            String response = Util.convertStreamToString(stream);

            JSONArray responseArray = new JSONArray(response);

            if (responseArray.length() > 0) {

                // An exception stops parsing, so the caller receives only the entries added so
                // far, or an empty list on a network or format failure, never null.
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject hallOfFame = responseArray.getJSONObject(i);
                    HallOfFame hall = new HallOfFame();
                    hall.setVideo(hallOfFame.getString("video_id"));
                    listHallOfFame.add(hall);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return listHallOfFame;
    }

    @Override
    protected void onPostExecute(ArrayList<HallOfFame> listHallOfFame) {
        if (Util.getInstance().listenerGetHallOfFame != null) {
            Util.getInstance().listenerGetHallOfFame.listResult(listHallOfFame);
        }
    }
}

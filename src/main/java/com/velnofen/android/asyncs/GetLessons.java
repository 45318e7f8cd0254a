/*
 * Loads lessons for a given type: it posts type and token as a form body, takes the first object
 * of the returned JSON array and turns each element of its "lessons" array into a Lesson. The
 * result is passed on the UI thread to Util's lessons listener when one is set; a failure yields
 * whatever lessons were parsed before it.
 */
package com.velnofen.android.asyncs;

import android.os.AsyncTask;

import com.velnofen.android.classes.Lesson;
import com.velnofen.android.util.Util;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLessons extends AsyncTask<String, Void, ArrayList<Lesson>> {

    @Override
    protected ArrayList<Lesson> doInBackground(String... type) {
        ArrayList<Lesson> listLessons = new ArrayList<>();

        try {
            String token = Util.getInstance().TOKEN;
            String t = type[0];
            String urlAPI = Util.getInstance().SERVICE_URL;
            String params = "type={type}&token={token}";

            params = params.replace("{token}", token).replace("{type}", t);

            URL url = new URL(urlAPI);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read timeout 10 s and connect timeout 15 s; either expiry throws into the catch,
            // which returns the lessons parsed so far.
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
            String response = Util.convertStreamToString(stream);

            JSONArray responseArray = new JSONArray(response);

            // Any elements after the first in the top-level array are ignored; an empty array
            // returns an empty list.
            if (responseArray.length() > 0) {
                JSONObject object = responseArray.getJSONObject(0);
                JSONArray lessonArray = object.getJSONArray("lessons");

                for (int i = 0; i < lessonArray.length(); i++) {
                    JSONObject lesson = lessonArray.getJSONObject(i);
                    Lesson l = new Lesson();

                    // isNull is true both for a missing key and for an explicit JSON null, so each
                    // optional field is copied only when present; absent fields are left unset on
                    // the Lesson and never abort the loop.
                    if (!lesson.isNull("short_desc")) {
                        l.setTitle(lesson.getString("short_desc").toString());
                    }

                    if (!lesson.isNull("list_desc")) {
                        l.setListDescription(lesson.getString("list_desc").toString());
                    }

                    if (!lesson.isNull("description")) {
                        l.setDescription(lesson.getString("description").toString());
                    }

                    if (!lesson.isNull("image_path")) {
                        l.setImage(lesson.getString("image_path").toString());
                    }

                    // video_id and video_id_qq are read independently, so a lesson may carry
                    // either, both or neither.
                    if (!lesson.isNull("video_id")) {
                        l.setVideo(lesson.getString("video_id").toString());
                    }

                    if (!lesson.isNull("video_id_qq")) {
                        l.setVideoQQ(lesson.getString("video_id_qq").toString());
                    }

                    listLessons.add(l);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return listLessons;
    }

    @Override
    protected void onPostExecute(ArrayList<Lesson> listLessons) {
        if (Util.getInstance().listenerGetLessons != null) {
            Util.getInstance().listenerGetLessons.listResult(listLessons);
        }
    }

}

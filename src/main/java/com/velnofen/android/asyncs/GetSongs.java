/*
 * Retrieves the song catalogue: it posts a fixed "songs" type with the stored token, logs the raw
 * reply, and builds a Song from the first entry of each element's "songs" array, including its
 * chord names from "chords_summary". The list goes to Util's songs listener on the UI thread if
 * one is registered.
 */
package com.velnofen.android.asyncs;

import android.os.AsyncTask;

import com.velnofen.android.classes.Chord;
import com.velnofen.android.classes.Song;
import com.velnofen.android.util.Logger;
import com.velnofen.android.util.Util;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSongs extends AsyncTask<Void, Void, ArrayList<Song>> {

    @Override
    protected ArrayList<Song> doInBackground(Void... none) {
        ArrayList<Song> listSongs = new ArrayList<>();

        try {

            String token = Util.getInstance().TOKEN;
            String urlAPI = Util.getInstance().SERVICE_URL;
            String params = "type=songs&token={token}";

            params = params.replace("{token}", token);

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
            String responseTabs = Util.convertStreamToString(stream);

            Logger.getInstance().log(responseTabs);

            JSONArray songsArray = new JSONArray(responseTabs);

            if (songsArray.length() > 0) {

                for (int i = 0; i < songsArray.length(); i++) {
                    JSONObject songArray = songsArray.getJSONObject(i);
                    // Each top-level element must hold a non-empty "songs" array; only index 0 is
                    // read, and an empty array makes get(0) throw, ending the whole parse.
                    JSONArray songsTabs = songArray.getJSONArray("songs");
                    JSONObject song = (JSONObject) songsTabs.get(0);
                    Song s = new Song();
                    // id, title, artist, midi, price and chords_summary are required: getString,
                    // getInt and getJSONArray throw on a missing key, and the catch returns only
                    // the songs added before the failing one.
                    s.setId(song.getString("id"));
                    s.setTitle(song.getString("title").toString());
                    s.setArtist(song.getString("artist").toString());
                    s.setMidi(song.getString("midi").toString());
                    // getInt also accepts a numeric string such as "25", converting it to 25.
                    s.setPrice(song.getInt("price"));
                    s.setChords(new ArrayList<Chord>());
                    // The chord timing list starts empty and is not filled here; only chord names
                    // are set from the summary.
                    s.setChordsTime(new ArrayList<>());
                    JSONArray chordsArray = song.getJSONArray("chords_summary");

                    // Example: chords_summary [{"chord":"C"},{"chord":"G"}] gives two Chord
                    // objects, C then G, in response order.
                    for (int j = 0; j < chordsArray.length(); j++) {
                        JSONObject chord = chordsArray.getJSONObject(j);
                        Chord c = new Chord();
                        c.setChord(chord.getString("chord"));
                        s.getChords().add(c);
                    }

                    listSongs.add(s);
                }
            }

        } catch (Exception ex) {
            Logger.getInstance().log(ex.getMessage());
            ex.printStackTrace();
        }

        return listSongs;
    }

    @Override
    protected void onPostExecute(ArrayList<Song> listSongs) {
        if (Util.getInstance().listenerGetSongs != null) {
            Util.getInstance().listenerGetSongs.listResult(listSongs);
        }
    }
}

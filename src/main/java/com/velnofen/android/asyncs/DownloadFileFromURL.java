/*
 * Downloads a file in the background from the URL in the first argument and saves it in the
 * app-private "midis" directory as the second argument plus ".midi". Errors are printed and
 * swallowed, the task always yields null, and onPostExecute does nothing, so callers get no
 * completion or failure signal.
 */
package com.velnofen.android.asyncs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.velnofen.android.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... f_url) {
        try {

            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            ContextWrapper cw = new ContextWrapper(Util.context);

            // getDir creates the directory if it does not exist; Util.context must be set before
            // execute, or the wrapper has no base context to resolve it.
            File mydir = cw.getDir("midis", Context.MODE_PRIVATE);

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // Output stream to write file
            OutputStream output = new FileOutputStream(mydir.getAbsolutePath()
                    + "/" + f_url[1] + ".midi");

            byte data[] = new byte[1024];

            int count;
            while ((count = input.read(data)) != -1) {
                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
    }
}

package com.velnofen.android.asyncs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.velnofen.android.listeners.AsyncFinish;
import com.velnofen.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the SF2 zip into the "midis" directory, tracking percent progress in Util and keeping
 * the CPU awake meanwhile.
 */
public class DownloadSF2 extends AsyncTask<String, Integer, String> {
    private AsyncFinish listener;
    private PowerManager.WakeLock mWakeLock;

    public void setListener(AsyncFinish listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // This is -1 when the server sends no length, in which case no progress is published.
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();

            ContextWrapper cw = new ContextWrapper(Util.context);

            File mydir = cw.getDir("midis", Context.MODE_PRIVATE);

            output = new FileOutputStream(mydir.getAbsolutePath()
                    + "/fluidr3gm2_2.SF2.zip");
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // On cancel the loop stops early and the partially written file stays on disk.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Errors come back as text, and onPostExecute reports them to the listener as a
            // failure.
            return e.toString();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) Util.context
                .getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is released in
        // onPostExecute, or in onCancelled.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                .getName());
        mWakeLock.acquire();
        Util.getInstance().progressDownloadSF2 = 0;
        System.out.println("DEVLOG " + Util.getInstance().progressDownloadSF2);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Util.getInstance().progressDownloadSF2 = progress[0];
        System.out.println("DEVLOG " + Util.getInstance().progressDownloadSF2);
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        // Progress is forced to 100 whether the download finished, failed or returned an HTTP
        // error.
        Util.getInstance().progressDownloadSF2 = 100;
        System.out.println("DEVLOG " + Util.getInstance().progressDownloadSF2);
        // A listener must be set before execution, or this throws after the wake lock is released.
        listener.end(result == null);
    }

    @Override
    protected void onCancelled(String result) {
        mWakeLock.release();
    }
}

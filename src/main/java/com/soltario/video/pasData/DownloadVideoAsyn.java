package com.soltario.video.pasData;

import android.content.Context;
import android.os.AsyncTask;

import com.soltario.video.fragment.FragmentDownloaded;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into FragmentDownloaded.PATH under the given file name. Progress and the result
 * reach the callback on the UI thread, so it may be set after execute.
 */
public class DownloadVideoAsyn extends AsyncTask<String, Integer, Boolean> {
    private String fileName;
    private EventDownloadVideoCallBack callBack;

    // The caller's type and context are not needed to download.
    public DownloadVideoAsyn(String fileName, int type, Context context) {
        this.fileName = fileName;
    }

    public void setCallBack(EventDownloadVideoCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File folder = new File(FragmentDownloaded.PATH);
        folder.mkdirs();
        File file = new File(folder, fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            long length = connection.getContentLengthLong();
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int percent = -1;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    total += read;
                    // Whole percentages, each once, when the length is known.
                    if (length > 0 && total * 100 / length != percent) {
                        percent = (int) (total * 100 / length);
                        publishProgress(percent);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callBack.updateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean finished) {
        if (finished) {
            callBack.downloadVideoFinish(fileName);
        } else {
            callBack.downloadVideoFail(fileName);
        }
    }

    public interface EventDownloadVideoCallBack {
        void downloadVideoFinish(String path);

        void updateProgress(int progress);

        void downloadVideoFail(String path);
    }
}

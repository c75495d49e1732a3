/*
 * Runs as a worker thread that downloads a JSON array of image entries to local files one at a
 * time. The OkHttp client is static, so every instance shares it, and so does ImgDonwoad2, which
 * calls save directly. A download that fails is logged and returns false, and the loop moves on to
 * the next entry.
 */
package com.zenvetro.sdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves each item's "filePath" url to its "img" path.
 */
public class ImgDonwoad extends Thread {
    private static final String TAG = "SDK***ImgDonwoad";
    private static final OkHttpClient client = new OkHttpClient();
    private JSONArray items;

    public ImgDonwoad(JSONArray items) {
        this.items = items;
    }

    @Override
    public void run() {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            save(item.optString("filePath"), new File(item.optString("img")));
        }
    }

    /** Downloads url into file, creating its folders; false when the download fails. */
    static boolean save(String url, File file) {
        // try-with-resources closes the response, and with it the body, on every path out of this
        // block.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                Log.e(TAG, "save: " + url + " answered " + response.code());
                return false;
            }
            // A folder that cannot be made surfaces as an IOException from FileOutputStream, which
            // is logged and returns false.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // The whole body is read into memory before it is written.
                out.write(response.body().bytes());
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "save: " + url, e);
            return false;
        }
    }
}

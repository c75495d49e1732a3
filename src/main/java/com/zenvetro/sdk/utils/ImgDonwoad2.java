package com.zenvetro.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves each item's "filePath" url as its "fileName" in the zenvetro folder of external storage
 * and answers the saved paths.
 */
public class ImgDonwoad2 {
    private static final String TAG = "SDK***ImgDonwoad2";

    /** The caller is on the main thread: the downloads run on a worker thread, waited for here. */
    public static List<String> donwloadImag(final JSONArray items) {
        final List<String> paths = new ArrayList<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String dir = Environment.getExternalStorageDirectory().getPath() + "/zenvetro";
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    File file = new File(dir, item.optString("fileName"));
                    if (ImgDonwoad.save(item.optString("filePath"), file)) {
                        paths.add(file.getPath());
                    }
                }
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "donwloadImag: interrupted", e);
        }
        return paths;
    }
}

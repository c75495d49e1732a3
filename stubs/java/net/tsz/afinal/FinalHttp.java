// Small working replacement for afinal's FinalHttp: GET through OkHttp with the configured
// User-Agent; a failed execution is tried again up to the retry count. A 2xx body goes to
// onSuccess as a String, anything else to onFailure (errorNo is the HTTP code, 0 when no answer
// came). Callbacks run on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FinalHttp {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String userAgent;
    private int retryCount;

    public void configUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public <T> void get(String url, AjaxCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder().url(url);
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        execute(builder.build(), callBack, 0);
    }

    private <T> void execute(final Request request, final AjaxCallBack<T> callBack, final int tries) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (tries < retryCount) {
                    execute(request, callBack, tries + 1);
                } else {
                    fail(callBack, e, 0, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(new Runnable() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void run() {
                                callBack.onSuccess((T) body);
                            }
                        });
                    } else {
                        fail(callBack, new IOException("HTTP " + response.code() + " " + response.message()),
                                response.code(), response.message());
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }
}

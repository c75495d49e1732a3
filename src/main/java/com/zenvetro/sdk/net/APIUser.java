/*
 * Builds signed POST requests and sends them asynchronously through OkHttp, handing each reply to
 * a BaseJsonRes callback. Each send method collects the caller's sign keys and joins their map
 * values into a key=value& string. It appends a secret field, hashes the result twice with
 * CipherUtils.md5 and adds it as the sign field. Two methods post a URL-encoded form and one posts
 * multipart data with an image file, and sendPayParam signs with payKey instead of ucKey.
 */
package com.zenvetro.sdk.net;

import android.util.Log;

import com.zenvetro.sdk.utils.CipherUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class APIUser {
    private static final String TAG = "SDK***APIUser";
    private static APIUser instance;

    /**
     * Secret appended to the sign string by both sendParam overloads; it only affects the hash and
     * is not itself added to the request.
     */
    private String ucKey = "UC_SIGN_KEY_PLACEHOLDER";
    /**
     * Used in place of ucKey by sendPayParam only.
     */
    private String payKey = "PAY_SIGN_KEY_PLACEHOLDER";
    private APIUser() {

    }

    /**
     * Returns one shared instance, creating it on the first call.
     */
    public static APIUser ins() {
        if (instance == null) {
            instance = new APIUser();
        }
        return instance;
    }

    //上报数据
    public  void sendParam(Map<String, String> map, String[] sign_keys, String url, String sign_apikey, final BaseJsonRes jsonRes) {
        // Signs with ucKey and posts a URL-encoded form; jsonRes receives the outcome on the main
        // thread through BaseJsonRes.
        Log.i(TAG, "sendParam: url---------------------" + url);
        List<String> signKeysList = new ArrayList<>();
        if (sign_keys != null && sign_keys.length > 0) {
            // The order this list ends up in is the order of the sign string. With null or empty
            // sign_keys the list stays empty and only the secret is hashed.
            signKeysList = ToolUtils.arr2list(ToolUtils.strSort(sign_keys));
        }

        ToolUtils.checkMap(map);

        String signParam = "";
        for (int i = 0; i < signKeysList.size(); i++) {
            String signKey = signKeysList.get(i);
            String signVal = map.get(signKey);
            // "0" is signed as empty text, as the body loop also sends it empty, so signed and
            // sent values agree. Example: keys a and b with values "1" and "0" give "a=1&b=&",
            // trailing ampersand kept, and a key absent from map adds "k=null&".
            if ("0".equals(signVal)) signVal = "";
            signParam += signKey + "=" + signVal + "&";
        }

        Log.d(TAG, "sendParam: signParam---------------------" + signParam);
        //MD5加密的sign,md5要加密两边
        String sign = CipherUtils.md5(CipherUtils.md5(signParam + ucKey));

        // A fresh client is built for every call, with five-minute connect, read and write
        // timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();

        FormBody.Builder builder = new FormBody.Builder();

        // Every map entry is sent, including keys not named in sign_keys, but only the named ones
        // are covered by the signature.
        for (String key : map.keySet()) {
            String mapVal = map.get(key);
            if ("0".equals(mapVal)) {
                mapVal = "";
            }
            builder.add(key, mapVal);
        }

        // Added after the loop, so a map entry also named sign would be sent alongside this one.
        builder.add("sign", sign);

        RequestBody formBody = builder.build();

        //建立连接,发起请求
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Call call = client.newCall(request);
        // enqueue returns at once; OkHttp runs the request on its own thread and calls onFailure
        // or onResponse of jsonRes there.
        call.enqueue(jsonRes);
    }

    /**
     * Same steps as the form sendParam, except that the hash uses payKey and the logged URL has
     * its HOST_URL prefix masked.
     */
    public  void sendPayParam(Map<String, String> map, String[] sign_keys, String url, String sign_apikey, final BaseJsonRes jsonRes) {
        Log.i(TAG, "sendParam: url---------------------" + url.replaceAll(ApiUrl.HOST_URL,"https://******/"));
        List<String> signKeysList = new ArrayList<>();
        if (sign_keys != null && sign_keys.length > 0) {
            signKeysList = ToolUtils.arr2list(ToolUtils.strSort(sign_keys));
        }

        ToolUtils.checkMap(map);

        String signParam = "";
        for (int i = 0; i < signKeysList.size(); i++) {
            String signKey = signKeysList.get(i);
            String signVal = map.get(signKey);
            if ("0".equals(signVal)) signVal = "";
            signParam += signKey + "=" + signVal + "&";
        }

        Log.d(TAG, "sendParam: signParam---------------------" + signParam);
        //MD5加密的sign,md5要加密两边
        String sign = CipherUtils.md5(CipherUtils.md5(signParam + payKey));

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();

        FormBody.Builder builder = new FormBody.Builder();

        for (String key : map.keySet()) {
            String mapVal = map.get(key);
            if ("0".equals(mapVal)) {
                mapVal = "";
            }
            builder.add(key, mapVal);
        }

        builder.add("sign", sign);

        RequestBody formBody = builder.build();

        //建立连接,发起请求
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(jsonRes);
    }


    /*MultipartBody*/
    public void sendParam(Map<String, String> map, String[] sign_keys, String imgKey, File file, String url, String sign_apikey, final BaseJsonRes jsonRes) {
        // Multipart variant: same ucKey signature, each map entry sent as a form-data part, then
        // the file.
        Log.i(TAG, "sendParam: url---------------------" + url.replaceAll(ApiUrl.HOST_URL,"https://******/"));
        List<String> signKeysList = new ArrayList<>();
        if (sign_keys != null && sign_keys.length > 0) {
            signKeysList = ToolUtils.arr2list(ToolUtils.strSort(sign_keys));
        }

        ToolUtils.checkMap(map);

        String signParam = "";
        for (int i = 0; i < signKeysList.size(); i++) {
            String signKey = signKeysList.get(i);
            String signVal = map.get(signKey);
            if ("0".equals(signVal)) signVal = "";
            signParam += signKey + "=" + signVal + "&";
        }
        Log.d(TAG, "sendParam: signParam---------------------" + signParam);
        //MD5加密的sign,md5要加密两边
        String sign = CipherUtils.md5(CipherUtils.md5(signParam + ucKey));

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (String key : map.keySet()) {
            String mapVal = map.get(key);
            if ("0".equals(mapVal)) {
                mapVal = "";
            }
            builder.addFormDataPart(key, mapVal);
        }

        builder.addFormDataPart("sign", sign);

        builder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"" + imgKey
                        + "\";filename=\"" + imgKey + "\""), RequestBody.create(MediaType.parse("image/png"), file));


        // The file part uses imgKey as both field name and filename and is labelled image/png
        // whatever the file holds.
        MultipartBody requestBody = builder.build();

        //建立连接,发起请求
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(jsonRes);
    }
}

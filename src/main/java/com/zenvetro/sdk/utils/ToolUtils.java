/*
 * Static string and map helpers for the SDK: URL and Base64 coding, an in-place sort, an array
 * copy, null cleanup, a toast, an email check and an install-source lookup. getSource first lets
 * getKochavaSource refresh the stored attribution through SPUtils and then reads source_type back,
 * so that refresh has to come before the read.
 */
package com.zenvetro.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.kochava.base.Tracker;
import com.zenvetro.sdk.constant.Constant;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolUtils {
    private final static String TAG = "SDK***ToolUtils";

    public static String urlEncode(String s) {
        return URLEncoder.encode(s);
    }

    public static String urlDecode(String s) {
        return URLDecoder.decode(s);
    }

    /**
     * Selection sort done in place, returning the same array: {"b","c","a"} becomes {"a","c","b"}
     * after slot 0 and {"a","b","c"} after slot 1.
     */
    public static String[] strSort(String[] arr) {
        for (int i = 0; i < arr.length; i++) {
            int index = i;
            String min = arr[i];
            for (int j = i + 1; j < arr.length; j++) {
                if (arr[index].compareTo(arr[j]) > 0) {
                    index = j;
                    min = arr[index];
                }
            }
            if (index != i) {
                String tmp = arr[i];
                arr[i] = min;
                arr[index] = tmp;
            }
        }
        return arr;
    }

    public static List<String> arr2list(String[] arr) {
        List<String> arrlist = new ArrayList<String>();
        for (String val : arr) {
            arrlist.add(val);
        }
        return arrlist;
    }

    public static String Base64Encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    public static String Base64Decode(String s) {
        return new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
    }

    /**
     * source_type "2" picks the stored Tracker source, "3" picks the stored branch_source, and
     * anything else gives "Google play". The split is at the first underscore unless that
     * underscore is the first character. For example, "fb_ads_1" gives mainsource "fb" and
     * subsource "ads_1", while "Google play" stays whole with an empty subsource.
     */
    public static Map<String, String> getSource(){
        getKochavaSource();
        Map<String, String> res = new HashMap<>();
        String source = "";
        String mainSource = "";
        String subSource = "";
        switch ((String)SPUtils.getParam(Constant.ctx, "source_type","")){
            case "2":
                source = (String)SPUtils.getParam(Constant.ctx, "kochava_source","");
                break;
            case "3":
                source = (String)SPUtils.getParam(Constant.ctx, "branch_source","");
                break;
            default:
                source = "Google play";
        }
        if(!TextUtils.isEmpty( source )){
            if(source.indexOf("_") > 0){
                mainSource = source.substring(0, source.indexOf("_"));
                subSource = source.substring(source.indexOf("_")+1);
            }else{
                mainSource = source;
            }
        }
        res.put("source",source);
        res.put("mainsource",mainSource);
        res.put("subsource",subSource);
        return res;
    }

    /**
     * Stores adgroup_name, or network when adgroup_name is missing or empty, together with
     * source_type "2". When both are empty nothing is written and the earlier source_type stays.
     * Text that is not JSON is only logged.
     */
    private static void getKochavaSource(){
        String data = Tracker.getAttribution();
        if(!data.isEmpty()){
            String source = "";
            try {
                JSONObject jsonObject = new JSONObject(data);
                try {
                    source = jsonObject.getString("adgroup_name");
                }catch (Exception e) { }
                if(TextUtils.isEmpty(source)){
                    try {
                        source = jsonObject.getString("network");
                    }catch (Exception e) { }
                    if(TextUtils.isEmpty(source)){
                        return;
                    }
                }
                SPUtils.putParam(Constant.ctx, "source_type","2");
                SPUtils.putParam(Constant.ctx, "kochava_source",source);
            } catch (JSONException e) {
                Log.i(TAG,"非kochava渠道===");
            }
        }
    }

    /**
     * Turns each null value into an empty string in the given map itself.
     */
    public static void checkMap(Map<String, String> map){
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if(value == null ){
                value = "";
            }
            map.put(key, value);
        }
    }

    /**
     * Does nothing when no context has been stored in Constant.ctx.
     */
    public static void toast(String s){
        if(Constant.ctx!=null){
            Toast.makeText(Constant.ctx, s, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean checkEmail(String email){
        String emailPattern = "^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

}

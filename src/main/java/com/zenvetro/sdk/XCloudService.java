/*
 * Sends the SDK's account, payment, role, device, sharing and analytics reports to a backend. Each
 * public method builds a string map from values stored in preferences under Constant.ctx (uid,
 * sid, gidloginid), device helpers and its own arguments, usually adds a seconds-based "time", and
 * passes the map with a list of key names and an endpoint to APIUser. Replies come back through
 * anonymous BaseJsonRes callbacks that forward to the abstract onSuccess and onFail a subclass
 * supplies. getSidInfo writes the "sid" that createRole, upgrade and sendAnalytics later read, so
 * server selection should come before them.
 */
package com.zenvetro.sdk;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.ApiUrl;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request of one instance reports to the same two abstract callbacks, so a subclass can tell
 * replies apart only by their content.
 */
public abstract class XCloudService {
    private static final String TAG="SDK***"+XCloudService.class.getSimpleName();
    /**
     * Written by createRole and upgrade with the latest role id passed in.
     */
    private String roleId;
    /**
     * Written by upgrade with the latest level passed in.
     */
    private String level;
    public XCloudService() {

    }

    /**
     * 上报登录来源信息
     */
    public void upSource(){
        Map<String,String> param = new HashMap<>();
        String uid = (String) SPUtils.getParam(Constant.ctx,"uid","");
        String gidloginid = (String) SPUtils.getParam(Constant.ctx,"gidloginid","");
        // TextUtils.isEmpty also treats null as empty, so a null read from preferences becomes ""
        // rather than a null map value.
        if (TextUtils.isEmpty(uid)){
            uid = "";
        }
        if (TextUtils.isEmpty(gidloginid)){
            gidloginid = "";
        }
        String imei = PhoneManager.getAndroidId();

        param.put("uid",uid);
        param.put("gidloginid",gidloginid);
        // The Android ID is sent under the key "only".
        param.put("only",imei);
        // Source fields are merged after the fixed keys, so a source key named uid, gidloginid or
        // only would replace them; "time" is put afterwards and so always wins.
        param.putAll(ToolUtils.getSource());
        param.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Only these four names are listed; the merged source fields are in the map but not in
        // this list.
        String[] keys = new String[]{ "uid","gidloginid","only","time"};

        APIUser.ins().sendParam(param, keys, "https://api.gamesdk.example/Pt/getsource", "https://api.gamesdk.example/Pt/getsource", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }

    /**
     * 用户注册登录方式
     */
    public void accountBinding(Map<String,String> param){
        Map<String,String> requestParams = new HashMap<>();
        String uid = (String) SPUtils.getParam(Constant.ctx,"uid","");
        if (TextUtils.isEmpty(uid)){
            uid = "";
        }
        requestParams.put("uid",uid);
        // The caller's map is merged after "uid", so a caller-supplied "uid" replaces the stored
        // one, while "time" is put last and always overrides. The key list expects the caller to
        // supply "type".
        requestParams.putAll(param);
        requestParams.put("time",String.valueOf(System.currentTimeMillis() / 1000));
        String[] keys = new String[]{ "uid","type","time" };
        APIUser.ins().sendParam(requestParams, keys, "https://api.gamesdk.example/Suspension/login_method", "https://api.gamesdk.example/Suspension/login_method", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                // The shared web view, when one exists, is reloaded before the subclass is
                // notified.
                if (Constant.wv!=null){
                    Constant.wv.reload();
                }
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }
    /**
     * 创建支付订单
     * <br/>expense_num</br> 作为 app_id 提交
     * <br/>game_order</br> 用户订单号
     * <br/>data</br> google 唯一id：token
     * <br/>product_id</br> google 商品id
     */
    public void order(String game_uid,int sid,int gid,String expense_num,String game_order,float amount,String currency,
                      int game_money,int game_good_id,String data_sign,String data,int time,String product_id,String role_name){
        Map<String, String> requestParams = new HashMap<>();
        // Uses the caller's game_uid, not the uid kept in preferences.
        requestParams.put("uid",game_uid);
        requestParams.put("sid",String.valueOf(sid));
        requestParams.put("gid",String.valueOf(gid));
        requestParams.put("app_id",expense_num);
        requestParams.put("game_order", game_order);
        // Float formatting follows String.valueOf, e.g. 4.99f gives "4.99" and 5f gives "5.0".
        requestParams.put("amount", String.valueOf(amount));
        requestParams.put("currency", currency);
        requestParams.put("game_money", String.valueOf(game_money));
        requestParams.put("game_good_id", String.valueOf(game_good_id));
        requestParams.put("channel", Constant.CHANNEL);
        requestParams.put("data", data);
        // The timestamp comes from the caller rather than the device clock.
        requestParams.put("time", String.valueOf(time));
        requestParams.put("product_id", product_id);
        requestParams.put("role_name", role_name);
        requestParams.put("ip", PhoneManager.getIP(Constant.ctx));

        // All fifteen entries are listed; the first thirteen are in alphabetical order and
        // role_name and ip follow.
        String[] keys = new String[]{"amount", "app_id", "channel", "currency", "data", "game_good_id", "game_money", "game_order", "gid",
                "product_id", "sid", "time", "uid", "role_name", "ip"};

        // Goes through sendPayParam rather than the sendParam used everywhere else.
        APIUser.ins().sendPayParam(requestParams, keys, "https://api.gamesdk.example/Api/order", "https://api.gamesdk.example/Api/order", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }
    /**
     * 提交用户选服信息
     * @param sid
     */
    public void getSidInfo(String sid){
        // Stored before the request, so later role and analytics reports use this server even if
        // the request fails. A null sid is stored as the text "null", while lastsid in the map
        // stays null.
        SPUtils.putParam(Constant.ctx, "sid", String.valueOf(sid));
        // Unlike upSource, there is no empty check here, so a null read from preferences reaches
        // the map.
        String gidloginid = (String) SPUtils.getParam(Constant.ctx,"gidloginid","");
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid","");
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("uid",uid);
        requestParams.put("lastsid", sid);
        requestParams.put("entry_type", "Google play");
        requestParams.put("entry_name", Constant.ENTRY_NAME);
        requestParams.put("entry_lang", Constant.LANGUAGE);
        requestParams.putAll(ToolUtils.getSource());
        requestParams.put("gidloginid", gidloginid);
        // The url field is always sent empty.
        requestParams.put("url", "");
        requestParams.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String[] keys = new String[]{"uid", "lastsid", "entry_type", "entry_name", "entry_lang", "gidloginid"
                , "url", "time"};

        APIUser.ins().sendParam(requestParams, keys, "https://api.gamesdk.example/Pt/getsid", "https://api.gamesdk.example/Pt/getsid", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                // On success the floating menu gains an item before the subclass is notified.
                FloatBallOpen.getInstance().addFloatMenuItem();
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }
    /**
     * 上报设备信息
     */
    public void getPhoneInfo(){
        String model = Build.MODEL;
        // getWindowSize is called once for the width and again for the height.
        String widthPixels = String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x);
        String heightPixels = String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y);
        String simoperatornam = PhoneManager.getSimOperator(Constant.ctx);
        // Seconds since the epoch cast to int, e.g. 12345 ms gives 12.
        int time = (int) (System.currentTimeMillis()/1000);
        String imei = PhoneManager.getAndroidId();
        Map<String,String> param = new HashMap<>();
        param.put("imei",imei);
        param.put("model",model);
        param.put("width",widthPixels);
        param.put("height",heightPixels);
        param.put("simoperatornam",simoperatornam);
        param.put("time",String.valueOf(time));

        // Keys are listed in alphabetical order.
        String[] keys = new String[]{  "height","imei","model","simoperatornam","time","width" };
        APIUser.ins().sendParam(param, keys, "https://api.gamesdk.example/Pt/getandroid", "https://api.gamesdk.example/Pt/getandroid", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }
    /**
     * 用户上传图片
     * @param imagecode 图片类型
     * @param filePath   上传文件地址全路径
     */
    public void upload(String imagecode, String filePath) {
        String url = "https://api.gamesdk.example/Pt/upload";
        File file = new File(filePath);
        long time = System.currentTimeMillis() / 1000;
        Map<String, String> map = new HashMap<>();
        // Dots become underscores, e.g. "shot.v2.png" gives "shot_v2_png"; the file itself is
        // still sent under its unchanged name.
        map.put("filename", file.getName().replace(".", "_"));
        map.put("imagecode", imagecode);
        map.put("lang", Constant.LANGUAGE);
        map.put("time", String.valueOf(time));
        // "lang" is in the map but not in this list.
        String[] paramsNames = {"filename", "imagecode", "time"};
        APIUser.ins().sendParam(map, paramsNames, file.getName(), file, url, url, new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                Log.d(TAG,"upload Success="+msg);
                XCloudService.this.onSuccess(msg);
            }
            @Override
            public void onMyFailure(String msg) {
                Log.d(TAG,"upload Failure="+msg);
                XCloudService.this.onFail(msg);
            }
        });
    }

    /**
     * sdk 分享图接口
     */
    public void getShareImage(String type) {
        long time = System.currentTimeMillis() / 1000;

        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("lang", Constant.LANGUAGE);
        map.put("time", String.valueOf(time));
        String[] keys = new String[]{"type", "time"};
        APIUser.ins().sendParam(map, keys, "https://api.gamesdk.example/Suspension/share", "https://api.gamesdk.example/Suspension/share", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }

    /**
     * sdk 分享链接接口
     */
    public void getShareUrl() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        // Passes null instead of a key list, and the map carries no time or language.
        APIUser.ins().sendParam(map, null, "https://api.gamesdk.example/Suspension/share_type", "https://api.gamesdk.example/Suspension/share_type", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }
    /**
     * sdk 分享码接口
     */
    public void getShareCDK(final String type){
        // Held final so the success callback can build the storage key from the uid read at call
        // time.
        final String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("type", type);
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String[] keys = new String[]{"uid", "type", "time"};
        APIUser.ins().sendParam(map, keys, ApiUrl.Share_cdk_URL, ApiUrl.Share_cdk_URL, new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                // Kept under the key its readers use (share_whatsapp_cdk_<uid>, share_messenger_cdk_<uid>).
                // Not passed to onSuccess: the callers' onSuccess is the share that asked for it.
                try {
                    SPUtils.putParam(Constant.ctx, "share_" + type + "_cdk_" + uid, new JSONObject(msg).getString("cdk"));
                } catch (JSONException e) {
                    Log.e(TAG, "getShareCDK: " + e.getMessage(), e);
                }
            }

            @Override
            public void onMyFailure(String msg) {
                // Failures still reach onFail, unlike successes.
                XCloudService.this.onFail(msg);
            }
        });
    }

    /**
     * 上报创建角色
     * @param rid
     * @param rolename
     * @param profession
     * @param grade
     * @param combat
     * @param data
     */
    public void createRole(String rid,String rolename,String profession,String grade,String combat,String data){
        // Remembers the role id before sending.
        this.roleId = rid;
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        // Reads the server chosen through getSidInfo; it is "" if none was chosen yet.
        String lastSid = (String) SPUtils.getParam(Constant.ctx,"sid","");
        long time = System.currentTimeMillis() / 1000;
        Map<String,String> param = new HashMap<>();
        param.put("uid",uid);
        param.put("rid",rid);
        param.put("rolename",rolename);
        param.put("sid",lastSid);
        param.put("profession",profession);
        param.put("grade",grade);
        param.put("combat",combat);
        // "dph" is always sent empty.
        param.put("dph","");
        param.put("data",data);
        param.put("entry_type","Google play");
        // The timestamp goes under "moditime" rather than "time".
        param.put("moditime",String.valueOf(time));
        String[] keys = new String[]{ "uid","rid","sid","profession","rolename","grade","combat","dph","data","entry_type","moditime" };
        APIUser.ins().sendParam(param, keys, "https://api.gamesdk.example/Pt/userinfo", "https://api.gamesdk.example/Pt/userinfo", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }

    /**
     * 提交用户等级升级请求
     * @param profession
     * @param level
     * @param dph
     */
    public void upgrade(String rid, String rolename,String profession, String level, String dph, String data) {
        // Both fields are updated before the request is sent, whatever its outcome.
        this.level = level;
        this.roleId = rid;
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        String sid = (String) SPUtils.getParam(Constant.ctx,"sid","");
        long time = System.currentTimeMillis() / 1000;
        Map<String,String> param = new HashMap<>();
        param.put("uid",uid);
        param.put("rid",rid);
        param.put("rolename",rolename);
        param.put("sid",sid);
        param.put("profession",profession);
        // The level is sent as "grade" and the dph argument as "combat", while the "dph" field
        // itself stays empty, matching createRole's layout.
        param.put("grade",level);
        param.put("combat",dph);
        param.put("dph","");
        param.put("data",data);
        param.put("entry_type","Google play");
        param.put("moditime",String.valueOf(time));
        String[] keys = new String[]{ "uid","rid","sid","profession","rolename","grade","combat","dph","data","entry_type","moditime" };
        // Same field set and key list as createRole, but to a separate endpoint.
        APIUser.ins().sendParam(param, keys, "https://api.gamesdk.example/Pt/userup", "https://api.gamesdk.example/Pt/userup", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                XCloudService.this.onSuccess(msg);
            }

            @Override
            public void onMyFailure(String msg) {
                XCloudService.this.onFail(msg);
            }
        });
    }
    /**
     * 埋点统计
     * @param rid
     * @param mainclass
     * @param subclass
     */
    public void sendAnalytics(String rid,int mainclass,String subclass){
        String eventName = String.valueOf(mainclass);
        String active = subclass;
        // An empty or null subclass falls back to the event number, e.g. mainclass 3 with subclass
        // "" gives active "3"; the "subclass" entry sent to the server still keeps the raw value.
        if (TextUtils.isEmpty(subclass)){
            active = eventName;
        }
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        String sid = (String) SPUtils.getParam(Constant.ctx,"sid","");
        long time = System.currentTimeMillis() / 1000;
        try{
            Bundle param = new Bundle();
            param.putString("uid",uid);
            param.putString("rid",rid);
            param.putString("sid",sid);
            param.putString("active",active);
            param.putString("eventName",eventName);
            // Any exception here, including one from a missing logger, is caught, so the server
            // report below still runs.
            Constant.logger.logEvent(eventName,param);
        }catch (Exception e){
            Log.e(TAG,"facebook analytics异常",e);
        }
        try{
            Map<String,String> param = new HashMap<>();
            param.put("uid",uid);
            param.put("sid",sid);
            param.put("rid",rid);
            param.put("mainclass",eventName);
            param.put("subclass",subclass);
            param.put("entry_type","Google play");
            param.put("moditime",String.valueOf(time));
            // "mark" is sent in the map but left out of the key list.
            param.put("mark",Constant.IMEI);
            String[] keys = new String[]{ "uid","sid","rid","mainclass","subclass","entry_type","moditime" };
            // This block has its own catch, so an exception while building or sending the report
            // is only logged and reaches neither callback.
            APIUser.ins().sendParam(param, keys, "https://api.gamesdk.example/Pt/buried", "https://api.gamesdk.example/Pt/buried", new BaseJsonRes() {
                @Override
                public void onMySuccess(String msg) {
                    XCloudService.this.onSuccess(msg);
                }

                @Override
                public void onMyFailure(String msg) {
                    XCloudService.this.onFail(msg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG,"sendUCAnalytics: 埋点接口异常",e);
        }
    }
    public void language(String language){
        // Sets the global language later read as "entry_lang" by getSidInfo and as "lang" by
        // upload and getShareImage, so it should be set before those calls.
        Constant.LANGUAGE = language;
    }
    /**
     * Receives the raw reply text of every request except getShareCDK.
     */
    public abstract void onSuccess(String json);
    /**
     * Receives the failure text of every request.
     */
    public abstract void onFail(String json);
    /**
     * Has no body in this class, so calls have no effect unless a subclass overrides it.
     */
    public void openVideo(int type){

    }
}

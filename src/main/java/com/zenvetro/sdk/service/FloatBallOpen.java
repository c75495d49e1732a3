/*
 * Manages one floating ball with a radial menu that floats over the host app. init builds the
 * ball, and when write storage permission is granted it asks the server for menu entries and
 * caches them as JSON text under the menu_item key. addFloatMenuItem later reads that cache to
 * build the menu, so it only has an effect after init has created the manager. Visibility goes
 * through myHandler, which shows on message code 291 and hides on any other code, and the ball
 * stays hidden while Constant.noneflag is set. The lifecycle listener counts resumed activities so
 * the ball hides once none is resumed, while the share methods are independent of the ball.
 */
package com.zenvetro.sdk.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.floatball.FloatBallManager;
import com.zenvetro.sdk.floatball.floatball.FloatBallCfg;
import com.zenvetro.sdk.floatball.menu.FloatMenuCfg;
import com.zenvetro.sdk.floatball.menu.MenuItem;
import com.zenvetro.sdk.floatball.permission.FloatPermissionManager;
import com.zenvetro.sdk.floatball.utils.BackGroudSeletor;
import com.zenvetro.sdk.floatball.utils.DensityUtil;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.ApiUrl;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.utils.ImgDonwoad;
import com.zenvetro.sdk.utils.ImgDonwoad2;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zenvetro.sdk.view.FloatballWebViewActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatBallOpen
{
    private static final String TAG = "SDK***FloatBallOpen";

    private Activity act;
    private FloatPermissionManager mFloatPermissionManager;
    /**
     * Counts activities between resume and pause: onActivityResumed adds one and onActivityPaused
     * subtracts one, so a value of zero or less counts as background.
     */
    private int resumed = 0;
    private FloatBallManager mFloatballManager;
    private String uid;
    /**
     * Created lazily by getInstance. Because the field is public and mutable, assigning it
     * replaces the shared instance.
     */
    public static FloatBallOpen floatBallOpen;

    /**
     * Uses the looper of the thread that creates the singleton. Callers post 291 to request
     * showing and 292 to request hiding, and any code other than 291 hides.
     */
    final Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 291)
            {
                setFloatballVisible(true);
            }
            else
            {
                setFloatballVisible(false);
            }

        }
    };

    /**
     * A single listener object, so the unregister calls in init and onDestroy remove exactly the
     * object that was registered.
     */
    private ActivityLifeCycleListener mActivityLifeCycleListener = new ActivityLifeCycleListener();

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private FloatBallOpen()
    {
    }

    public static FloatBallOpen getInstance()
    {
        if (floatBallOpen == null)
        {
            floatBallOpen = new FloatBallOpen();
        }
        return floatBallOpen;
    }

    /**
     * Rebuilds the ball from scratch. It clears the hidden flag, creates a manager with a menu,
     * starts the menu download and attaches the click handlers. Constant.ctx and Constant.act must
     * already be set, because both are dereferenced here.
     */
    public void init()
    {
        Constant.noneflag = false;
        // The previous manager is hidden before its reference is dropped, because nothing here can
        // reach it afterwards.
        if (mFloatballManager != null)
        {
            mFloatballManager.hide();
            mFloatballManager = null;
        }

        initSinglePageFloatball(true);

        // A failed permission check or download start is only logged, so init still sets up the
        // click listener and the lifecycle callbacks.
        try
        {
            if (ContextCompat.checkSelfPermission(Constant.ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                //有权限了
                downloadImage();
            }
            else
            {
                //没有权限
                Log.d(TAG, "init: 没有存储权限");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "init: 下载悬浮球菜单图片失败", e);
        }

        // A short click does nothing. A long click sets Constant.noneflag, so later show requests
        // are ignored until init clears the flag.
        mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener()
        {
            @Override
            public void onFloatBallClick()
            {
            }

            @Override
            public void onFloatBallLongClick()
            {

                Constant.noneflag = true;
                mFloatballManager.hide();
            }
        });
        // Registered once, also when init runs again; onDestroy unregisters it from the same application.
        Constant.act.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
        Constant.act.getApplication().registerActivityLifecycleCallbacks(mActivityLifeCycleListener);
    }


    /**
     * Builds a 45dp ball anchored at the center of the right edge. With hasMenu it also configures
     * a menu with a 180dp radius and a second size of 40dp.
     */
    private void initSinglePageFloatball(boolean hasMenu)
    {
        int size = DensityUtil.dip2px(Constant.ctx, 45);

        FloatBallCfg ballCfg = new FloatBallCfg(size, BackGroudSeletor.getdrawble("ic_floatball", Constant.ctx), FloatBallCfg.Gravity.RIGHT_CENTER);

        if (!hasMenu)
        {
            mFloatballManager = new FloatBallManager(Constant.ctx.getApplicationContext(), ballCfg);
        }
        else
        {
            int menuradius = DensityUtil.dip2px(Constant.ctx, 180);
            FloatMenuCfg menuCfg = new FloatMenuCfg(menuradius, DensityUtil.dip2px(Constant.ctx, 40));

            mFloatballManager = new FloatBallManager(Constant.ctx.getApplicationContext(), ballCfg, menuCfg);
        }

        // Must run after mFloatballManager is assigned, because setFloatPermission calls
        // setPermission on it.
        setFloatPermission();
    }

    /**
     * For each server entry, builds a record holding the remote image URL, the file name, the
     * target URL, the browser flag and a local path under a zenvetro folder on external storage.
     * It passes the records to ImgDonwoad and saves them under menu_item. An empty list stores an
     * empty string, and addFloatMenuItem then adds nothing.
     */
    private void downloadImage()
    {
        APIUser.ins().sendParam(new HashMap(), null, ApiUrl.Float_Item_URL, ApiUrl.Float_Item_URL, new BaseJsonRes()
        {
            @Override
            public void onMySuccess(String data)
            {
                if(TextUtils.isEmpty(data))
                {
                    return;
                }

                // getString and getJSONObject throw when a key is missing, so one incomplete entry
                // aborts the whole parse and leaves the previous menu_item value untouched.
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    String cdnUrl = jsonObject.getString("cdn_url"); //cdn地址
                    // Ensures exactly one separator: a base ending in x becomes x/, so joining it
                    // with img a.png gives x/a.png rather than xa.png.
                    if(!cdnUrl.endsWith("/"))
                    {
                        cdnUrl += "/";
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    if(jsonArray != null && jsonArray.length() != 0)
                    {
                        JSONArray sItems = new JSONArray(); //本地路径存储数据
                        String path = Environment.getExternalStorageDirectory().getPath();
                        String dir = path + "/zenvetro";
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String img = json.getString("img");
                            String url = cdnUrl + img;  //图片绝对地址
                            String redirectUrl = json.getString("url");
                            String browser = json.getString("browser");

                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("filePath",url);
                            jsonObj.put("fileName",img);
                            jsonObj.put("url",redirectUrl); //跳转地址
                            jsonObj.put("browser",browser); //1:外部浏览器打开
                            jsonObj.put("img",dir + "/" + img); //本地图片绝对地址
                            sItems.put(i,jsonObj);
                        }

                        // The records are saved right after the download is started, regardless of
                        // how the download turns out.
                        new ImgDonwoad(sItems).start();
                        SPUtils.putParam(Constant.ctx, "menu_item", sItems.toString());
                    }
                    else
                    {
                        SPUtils.putParam(Constant.ctx, "menu_item", "");
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyFailure(String data)
            {
                Log.e(TAG, "onMyFailure: 获取悬浮球菜单失败=" + data);
            }
        });
    }

    /**
     * 添加悬浮球菜单项 从本地中读取
     */
    public void addFloatMenuItem()
    {
        try
        {
            // Returns early when init has not run yet, because there is no manager to add items
            // to.
            if(mFloatballManager == null)
            {
                Log.i(TAG, "addFloatMenuItem: mFloatballManager is null");
                return;
            }
            // The uid is read on every call, so a uid stored after init is still appended to the
            // menu URLs.
            uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");

            // A count above one is treated as an already built menu. The method only requests
            // showing, so the entries are not added a second time.
            if (mFloatballManager.getMenuItemSize() > 1)
            {
                myHandler.sendEmptyMessage(291);
                return;
            }

            String data = (String) SPUtils.getParam(Constant.ctx, "menu_item", "");
            if(TextUtils.isEmpty(data))
            {
                return;
            }

            JSONArray list = new JSONArray(data);
            int len = list.length();
            for(int i =0; i<len; i++)
            {
                JSONObject json = list.getJSONObject(i);
                String image = json.getString("img");               //悬浮球菜单图标
                String url = json.getString("url");                 //悬浮球菜单跳转地址
                String browser = json.getString("browser");         //是否是外部浏览器打开

                // A URL ending in uid= gets the stored uid appended, so with uid 42 page?uid=
                // becomes page?uid=42. The lang parameter then follows with & because a query
                // already exists, while a plain page gets ?lang= instead.
                if(url.endsWith("uid="))
                {
                    url = url + uid;       //菜单跳转地址
                }
                String u;
                if (url.indexOf("?") < 0)
                {
                    u = url + "?lang=" + Constant.LANGUAGE;
                }
                else
                {
                    u = url + "&lang=" + Constant.LANGUAGE;
                }
                Log.i(TAG, "addFloatMenuItem: image=" + image + ",url=" + u +",browser" + browser);

                mFloatballManager.addMenuItem(createMenuItem(image, u, browser));
            }

            // The hide entry always goes last, after the server entries. It sets
            // Constant.noneflag, so the ball stays hidden until init runs again.
            MenuItem menuItem = new MenuItem(BackGroudSeletor.getdrawble("ic_hide", Constant.ctx))
            {
                @Override
                public void action()
                {
                    Constant.noneflag = true;
                    mFloatballManager.hide();
                }
            };
            mFloatballManager.addMenuItem(menuItem);
            // buildMenu runs only after every item has been added. The 291 message then asks the
            // handler to show the ball.
            mFloatballManager.buildMenu();
            myHandler.sendEmptyMessage(291);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "addFloatMenuItem: ", e);
        }
    }

    /**
     * Each item closes the menu and finishes any open FloatballWebViewActivity before opening its
     * URL. A browser value of 1 sends an ACTION_VIEW intent, and any other value loads the page in
     * FloatballWebViewActivity. Both branches read the MenuItem fields mUrl and mBrowser.
     */
    private MenuItem createMenuItem(String image, String url1, String browser)
    {
        return new MenuItem(BackGroudSeletor.getdrawble2(image, Constant.ctx), url1,browser)
        {
            @Override
            public void action()
            {
                mFloatballManager.closeMenu();

                // Finishing the page already shown keeps one web page per menu tap instead of
                // stacking several.
                if(Constant.floatballWebViewActivity != null)
                {
                    Constant.floatballWebViewActivity.finish();
                }

                if("1".equals(mBrowser))    //外部浏览器
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mUrl));
                    Constant.act.startActivity(intent);
                }
                else
                {
                    Intent it = new Intent(Constant.ctx, FloatballWebViewActivity.class);
                    it.putExtra("url", mUrl);
                    Constant.act.startActivity(it);
                }
            }
        };
    }

    /**
     * Hands the manager's permission check and request to FloatPermissionManager.
     * onRequestFloatBallPermission requests the permission through Constant.act and always returns
     * true.
     */
    private void setFloatPermission()
    {
        mFloatPermissionManager = new FloatPermissionManager();
        mFloatballManager.setPermission(new FloatBallManager.IFloatBallPermission()
        {
            @Override
            public boolean hasFloatBallPermission(Context context)
            {
                return mFloatPermissionManager.checkPermission(context);
            }

            @Override
            public void requestFloatBallPermission(Activity activity)
            {
                mFloatPermissionManager.applyPermission(activity);
            }

            @Override
            public boolean onRequestFloatBallPermission()
            {
                requestFloatBallPermission(Constant.act);
                return true;
            }
        });

    }

    /**
     * Requests share data with getShareImage("6") and downloads the image at its url through
     * ImgDonwoad2. It then opens a chooser for an ACTION_SEND intent that carries the first
     * downloaded path plus text built from imagetitle, imagesubtitle and a share link ending in
     * the stored uid. Finally it reports the share through getShareCDK.
     */
    public void whatsAppShare(Activity activity)
    {
        this.act = activity;
        new XCloudService(){
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    String userId = (String) SPUtils.getParam(Constant.ctx, "uid", "");

                    String imgShareUrl = jsonObject.getString("url");

                    JSONArray mJSONArray = new JSONArray();
                    JSONObject mobject = new JSONObject();
                    mobject.put("filePath", imgShareUrl);
                    // Converts milliseconds to whole seconds, so 12345 ms gives 12. Shares made
                    // within the same second therefore get the same file name.
                    String timeStamp = System.currentTimeMillis()/1000+"";  //获取当前时间戳
                    String fileName = "tecnofut_"+timeStamp+".jpg";
                    mobject.put("fileName", fileName);
                    mJSONArray.put(0, mobject);

                    List<String> mPathList = ImgDonwoad2.donwloadImag(mJSONArray);
                    String mImg = "";

                    // When nothing was downloaded, mImg stays empty and the stream extra is parsed
                    // from an empty string.
                    if(mPathList!=null&&mPathList.size()>0){
                        mImg= mPathList.get(0);
                    }

                    String imagetitle = jsonObject.getString("imagetitle");
                    String imagesubtitle = jsonObject.getString("imagesubtitle");

                    String sharedcontent = imagetitle+" "+imagesubtitle+" "+Constant.SHARE_URL+"whatsappshare_"+userId;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImg));
                    intent.putExtra(Intent.EXTRA_TEXT, sharedcontent);  //文件内容
                    // Any failure other than a JSON error, including one from the download or from
                    // starting the chooser, is logged and shown to the user as a toast.
                    intent.setPackage("com.whatsapp");
                    FloatBallOpen.this.act.startActivity(Intent.createChooser(intent, "Share Image"));
                    Constant.FILEPATH = "";

                    getShareCDK("whatsapp");

                }
                catch (JSONException e)
                {
                    Log.e(TAG, "JSONException: " + e.getMessage(), e);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                    ToolUtils.toast("Por favor, instalem o WhatsApp e desembarquem.");
                }
            }

            @Override
            public void onFail(String data) {
                Log.e(TAG, "onFail: " + data);
            }
        }.getShareImage("6");
    }

    /**
     * Stores the activity and requests the same share data. On success it reads the title fields
     * and the url, then reports the share through getShareCDK with messenger.
     */
    public void messengerShare(Activity activity)
    {
        this.act = activity;
        new XCloudService(){
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    String imagetitle = jsonObject.getString("imagetitle");
                    String imagesubtitle = jsonObject.getString("imagesubtitle");

                    String sharedcontent = jsonObject.getString("url");

                    getShareCDK("messenger");
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "onSuccess: " + e.getMessage(), e);
                }
            }

            @Override
            public void onFail(String data) {
                Log.e(TAG, "onFail: " + data);

            }
        }.getShareImage("6");
    }

    public void linkShare()
    {
        // Copies the share link for the stored uid, so uid 42 gives SHARE_URL followed by
        // linkshare_42. An empty uid leaves the link ending in linkshare_.
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        ClipboardManager mClipboardManager = (ClipboardManager) Constant.ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.setText(Constant.SHARE_URL+"linkshare_"+uid);
    }

    /**
     * 设置悬浮球是否展示
     * @param visible true 展示 false 不展示
     */
    public void setFloatballVisible(boolean visible)
    {
        // Does nothing until the manager exists and holds at least one menu item, so show requests
        // sent before addFloatMenuItem builds the menu are dropped.
        if(mFloatballManager != null && mFloatballManager.getMenuItemSize() >= 1)
        {
            if(visible && !Constant.noneflag)
            {
                mFloatballManager.show();
            }
            else
            {
                mFloatballManager.hide();
            }
        }
    }
    public boolean isApplicationInForeground()
    {
        return resumed > 0;
    }

    /**
     * Removes the listener from the same application that init registered it on, so Constant.act
     * must still be set when this runs.
     */
    public void onDestroy()
    {
        Constant.act.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
    }

    public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        /**
         * Each resume requests showing only when the stored uid is non-empty. setFloatballVisible
         * still applies its own checks.
         */
        @Override
        public void onActivityResumed(Activity activity)
        {
            resumed++;
            String uid = (String)SPUtils.getParam(Constant.ctx, "uid", "");
            if (!TextUtils.isEmpty(uid)) {
                myHandler.sendEmptyMessage(291);
            }
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            // When switching from activity A to activity B, A pauses before B resumes. The counter
            // goes from 1 to 0, which posts a hide, and then back to 1, which posts a show.
            resumed--;

            if(!isApplicationInForeground())
            {
                myHandler.sendEmptyMessage(292);
            }
        }

        @Override
        public void onActivityStopped(Activity activity)
        {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {

        }
    }
}

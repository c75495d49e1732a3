/*
 * Hosts a web page for the floating ball. It loads the URL passed as the "url" extra into a
 * WebView and registers itself as the JavaScript object floatballObject, so the page can call the
 * annotated methods to go back or close, start WhatsApp, Messenger or link sharing, copy share
 * codes, and start Facebook or Google binding. After every page load, the stored share codes for
 * the current uid are pushed back into the page through setCDK1 and setCDK2. The WebView and the
 * activity are published in Constant, and activity results are passed to FBLogin.
 */
package com.zenvetro.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.service.GoogleLoginService;
import com.zenvetro.sdk.utils.SPUtils;

import org.json.JSONObject;

public class FloatballWebViewActivity extends Activity {
    private final static String TAG = "SDK***FloatballWebViewActivit";
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Shows the progress bar while a page loads and pushes the share codes once it finishes.
     * onPageFinished runs again after each reload or navigation, so the codes are resent every
     * time.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String s) {
            progressBar.setVisibility(View.GONE);
            getCDK("");
        }
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "拦截url:" + url);
            // Only logs the URL; the default result lets the WebView load it itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Replaces the page's alert with a native dialog whose button only dismisses it.
        // result.confirm() is called at once so the script carries on without waiting, and
        // returning true keeps the WebView from showing its own alert.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            result.confirm();
            return true;
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG, "网页标题:" + title);
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_flaotball);
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);

        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "onCreate: url=" + url);
        webView.loadUrl(url);
        webView.addJavascriptInterface(this, "floatballObject");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);       // 允许通过js打开新窗口
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);                 // 打开本地缓存提供JS调用
        webSettings.setDatabaseEnabled(true);                         // 开启 database storage 模式
        webSettings.setAllowFileAccess(true);                               // 允许访问文件
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);       //默认缓存模式
        webSettings.setSupportZoom(true);//缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);  //页面适配屏幕
        // Kept in static fields so code outside this activity can reach the page and call
        // reload().
        Constant.wv = webView;
        Constant.floatballWebViewActivity = FloatballWebViewActivity.this;
        // The refresh button reloads the current page, which triggers onPageFinished and resends
        // the codes.
        findViewById(R.id.bt_sx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });

    }

    @JavascriptInterface
    public void windowBack(String message){
        // The page calls the bridge on a thread of its own; the WebView is used on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Steps back through the page history first and closes the activity only when no
                // history is left.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void windowClose(String message){
        finish();
    }

    /**
     * Has the same effect as windowClose; the message argument is not read.
     */
    @JavascriptInterface
    public void bindUid(String message){
        finish();
    }

    @JavascriptInterface
    public void whatsappShare(String message){
        // SHARE_TYPE is set before the share starts ("1" here, "2" in messengerShare), so it
        // already holds the channel when whatsAppShare runs.
        Constant.SHARE_TYPE = "1";
        FloatBallOpen.getInstance().whatsAppShare(FloatballWebViewActivity.this);
    }

    @JavascriptInterface
    public void copyCDK1(String message){
        // Codes are stored per user under share_whatsapp_cdk_ plus the uid; for example, uid "42"
        // reads share_whatsapp_cdk_42. An empty code leaves the clipboard unchanged.
        String uid = (String)SPUtils.getParam(Constant.ctx, "uid","");
        String cdk = (String)SPUtils.getParam(Constant.ctx, "share_whatsapp_cdk_"+uid,"");
        if(!TextUtils.isEmpty( cdk )){
            ClipboardManager cmb = (ClipboardManager) Constant.ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cmb.setText(cdk);
        }
    }

    @JavascriptInterface
    public void copyCDK2(String message){
        String uid = (String)SPUtils.getParam(Constant.ctx, "uid","");
        // Same as copyCDK1, but for the Messenger code key.
        String cdk = (String)SPUtils.getParam(Constant.ctx, "share_messenger_cdk_"+uid,"");
        if(!TextUtils.isEmpty( cdk )){
            ClipboardManager cmb = (ClipboardManager) Constant.ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cmb.setText(cdk);
        }
    }

    @JavascriptInterface
    public void messengerShare(String message){
        Constant.SHARE_TYPE = "2";
        FloatBallOpen.getInstance().messengerShare(FloatballWebViewActivity.this);
    }

    @JavascriptInterface
    public void linkShare(String message){
        FloatBallOpen.getInstance().linkShare();
    }

    @JavascriptInterface
    public void getCDK(String message){
        // Posts to the UI thread because WebView.loadUrl must be called there, while this method
        // is reached both from the page's bridge thread and from onPageFinished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each code is checked on its own, so the page may get setCDK1, setCDK2, both or
                // neither. With the code ABC, the page runs setCDK1("ABC").
                String uid = (String)SPUtils.getParam(Constant.ctx, "uid","");
                String cdk = (String)SPUtils.getParam(Constant.ctx, "share_whatsapp_cdk_"+uid,"");
                if(!TextUtils.isEmpty( cdk )){
                    // 作为转义后的JS字符串传入
                    webView.loadUrl("javascript:setCDK1("+JSONObject.quote(cdk)+")");
                }
                cdk = (String)SPUtils.getParam(Constant.ctx, "share_messenger_cdk_"+uid,"");
                if(!TextUtils.isEmpty( cdk )){
                    webView.loadUrl("javascript:setCDK2("+JSONObject.quote(cdk)+")");
                }
            }
        });
    }

    @JavascriptInterface
    public void updateFB(String message){
        Log.d(TAG, "updateFB: ");
        // Starts Facebook login with the FBBD request; its activity result comes back through
        // onActivityResult below.
        FBLogin.getInstance().login(FloatballWebViewActivity.this, Constant.FBBD);
    }

    @JavascriptInterface
    public void updatePH(String message){
        // Only logs; no phone binding runs here.
        Log.d(TAG, "updatePH: ");
    }

    @JavascriptInterface
    public void updateGO(String message){
        Log.d(TAG, "updateGO: ");
        GoogleLoginService.getInstance().startSignInIntent(FloatballWebViewActivity.this, Constant.GOBD);
    }

    public void reload(){
        webView.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to FBLogin before the default handling, so the Facebook flow started
        // by updateFB can complete.
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its parent and cleared before destroy(), because
            // destroy is meant for a WebView that is no longer in the view tree.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }
}

/*
 * Shows a login chooser with Google sign-in, guest login and a switch to email login, plus a terms
 * line whose Privacy Policy and Terms of Use parts open their own screens. Each login start is
 * guarded by the shared Constant.ON_LOGIN flag: a flow sets it when it begins, further taps are
 * ignored while it is true, and windowClose clears it. The activity and its progress bar are
 * published in Constant.loginAct and Constant.pBar, and windowClose clears pBar again before
 * finishing. Activity results are forwarded to FBLogin.
 */
package com.zenvetro.sdk.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvetro.sdk.R;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.service.GoogleLoginService;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "SDK***LoginActivity";
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Constant.loginAct = LoginActivity.this;
        progressBar = findViewById(R.id.progressbar);
        Constant.pBar = progressBar;
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowClose();
            }
        });
        findViewById(R.id.google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoGoogleLogin();
            }
        });
        findViewById(R.id.turista_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turistaLogin();
            }
        });
        // Email login replaces this screen: it starts LoginByEmailActivity and finishes this one
        // without calling windowClose, so ON_LOGIN and Constant.pBar are left as they are.
        findViewById(R.id.email_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginByEmailActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView textView = findViewById(R.id.tb_fwb);
        // Two span objects are used because a Spannable keeps each span object only once, so
        // reusing one in a second piece would move it rather than add it; both use the same grey.
        ForegroundColorSpan foregroundColorBlack = new ForegroundColorSpan(Color.parseColor("#838ea2"));
        ForegroundColorSpan foregroundColorBlue = new ForegroundColorSpan(Color.parseColor("#838ea2"));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString("Login/register means you agree to our \n");
        spannableString.setSpan(foregroundColorBlack,0,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        SpannableString spannableString1 = new SpannableString("Privacy Policy");
        // Tapping a link shows the progress bar and opens the policy screen, then closes this one
        // through windowClose, which hides the bar again and clears ON_LOGIN.
        spannableString1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
                windowClose();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link styling from super and only changes the colour to
                // #386af6.
                ds.setColor(Color.parseColor("#386af6"));
            }
        },0,spannableString1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString1);
        SpannableString spannableString2 = new SpannableString(" and ");
        spannableString2.setSpan(foregroundColorBlue,0,spannableString2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString2);
        SpannableString spannableString3 = new SpannableString("Terms of Use.");
        spannableString3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(LoginActivity.this, TermsOfUseActivity.class);
                startActivity(intent);
                windowClose();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#386af6"));
            }
        },0,spannableString3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString3);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    /**
     * Marks a login as in progress, sends analytics event 21 with empty callbacks, then starts
     * Facebook login with the FBLG request. A second call while ON_LOGIN is true returns at once.
     */
    private void gotoFBLogin(){
        if(Constant.ON_LOGIN){return;}
        Constant.ON_LOGIN = true;
        new XCloudService(){
            @Override
            public void onSuccess(String data) {
            }
            @Override
            public void onFail(String data) {
            }
        }.sendAnalytics("",21,"fb登录");
        FBLogin.getInstance().login(LoginActivity.this, Constant.FBLG);
    }

    /**
     * Follows the same pattern as gotoFBLogin, with event 31 and Google sign-in using the GOLG
     * request.
     */
    private void gotoGoogleLogin(){
        if(Constant.ON_LOGIN){return;}
        Constant.ON_LOGIN = true;
        new XCloudService(){
            @Override
            public void onSuccess(String data) {
            }
            @Override
            public void onFail(String data) {
            }
        }.sendAnalytics("",31,"google登录");
        GoogleLoginService.getInstance().startSignInIntent(LoginActivity.this, Constant.GOLG);
    }

    /**
     * Guest login builds the request map itself and hands it to FBLogin.turistaLoginInfo, showing
     * the progress bar meanwhile; the analytics event here is 51.
     */
    private void turistaLogin(){
        if(Constant.ON_LOGIN){return;}
        Constant.ON_LOGIN = true;
        progressBar.setVisibility(View.VISIBLE);
        new XCloudService(){
            @Override
            public void onSuccess(String data) {
            }
            @Override
            public void onFail(String data) {
            }
        }.sendAnalytics("",51,"truista登录");
        Map<String, String> turistaLoginMap = new HashMap<>();
        turistaLoginMap.put("only_mark", PhoneManager.getUUID());
        // entry_type is fixed to "Google play" here, while ToolUtils.getSource adds source,
        // mainsource and subsource from the stored install source.
        turistaLoginMap.put("entry_type", "Google play");
        turistaLoginMap.put("entry_name", Constant.ENTRY_NAME);
        turistaLoginMap.put("entry_lang", Constant.LANGUAGE);
        turistaLoginMap.putAll(ToolUtils.getSource());
        JSONObject device = new JSONObject();
        // If any device field throws, the remaining fields are skipped, but the partly filled
        // object is still sent because the catch only logs.
        try {
            device.put("imei", PhoneManager.getAndroidId());
            // Seconds as text: 12345678 ms becomes "12345" through integer division.
            device.put("time",String.valueOf(System.currentTimeMillis()/1000));
            device.put("model", android.os.Build.MODEL);
            device.put("width",String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));
            device.put("height",String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));
            device.put("simoperatornam",PhoneManager.getSimOperator(Constant.ctx));
            device.put("version", PhoneManager.getVersionRelease());
        } catch (Exception e) {
            Log.e(TAG, "===获取设备信息失败:", e );
        }
        turistaLoginMap.put("device", device.toString());
        turistaLoginMap.put("time",String.valueOf(System.currentTimeMillis()/1000));
        FBLogin.getInstance().turistaLoginInfo(turistaLoginMap);
    }

    /**
     * Clears the in-progress flag and the shared progress bar reference so a later login can
     * start, then hides the bar and finishes.
     */
    public void windowClose(){
        Constant.ON_LOGIN = false;
        Constant.pBar = null;
        progressBar.setVisibility(View.GONE);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to FBLogin first, which covers the Facebook login started by
        // gotoFBLogin.
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}

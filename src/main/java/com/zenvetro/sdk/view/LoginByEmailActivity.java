/*
 * Runs a sign-in screen with Facebook, Google, guest and email/password login, plus links to
 * registration and password reset. Each login path first sends an analytics event through a
 * throwaway XCloudService, then hands off to FBLogin or GoogleLoginService. The guest and email
 * paths build a flat string map of entry, source, device and time fields for FBLogin. The
 * Facebook, Google and guest paths share the static Constant.ON_LOGIN flag so only one of them can
 * start at a time, and windowClose clears it. Every activity result is forwarded to FBLogin.
 */
package com.zenvetro.sdk.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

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

public class LoginByEmailActivity extends AppCompatActivity{
    private static final String TAG = "SDK***LoginByEmailActivity";
    private ProgressBar progressBar;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_email);
        progressBar=findViewById(R.id.progressbar);
        // The progress bar and this activity are put into static Constant fields; windowClose
        // nulls pBar again but leaves loginAct pointing at this activity.
        Constant.pBar=progressBar;
        Constant.loginAct=this;

        findViewById(R.id.fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFBLogin();
            }
        });

        findViewById(R.id.google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGoogleLogin();
            }
        });
        findViewById(R.id.turista_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                turistaLogin();
            }
        });
        findViewById(R.id.turista_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turistaLogin();
            }
        });
        findViewById(R.id.iv_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, so whatever the user typed last is used.
                String email = ((EditText)findViewById(R.id.email)).getText().toString();
                String pwd = ((EditText)findViewById(R.id.pwd)).getText().toString();
                // The checks run in order: empty email, then email format, then empty password.
                // The first one that fails shows a toast at the top of the screen and returns
                // before the progress bar appears.
                if(TextUtils.isEmpty(email)){
                    Toast t = Toast.makeText(LoginByEmailActivity.this, "Por favor preencha o endereço de e-mail", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0 ,0);
                    t.show();
                    return;
                }
                if(!ToolUtils.checkEmail(email)) {
                    Toast t = Toast.makeText(LoginByEmailActivity.this, "Incorrect Email format.", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0 ,0);
                    t.show();
                    return;
                }

                if(TextUtils.isEmpty(pwd)){
                    Toast t = Toast.makeText(LoginByEmailActivity.this, "Por favor escreva a senha", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0 ,0);
                    t.show();
                    return;
                }

                // Unlike the other login paths, the email path does not consult or set
                // Constant.ON_LOGIN, so repeated taps each send a request.
                progressBar.setVisibility(View.VISIBLE);
                emailLogin(email,pwd);
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The next screen is started before windowClose finishes this one, so the progress
                // bar shown just above is hidden again and ON_LOGIN is reset.
                Intent it = new Intent(LoginByEmailActivity.this, RegisterActivity.class);
                startActivity(it);
                windowClose();

            }
        });
        findViewById(R.id.reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                Intent it = new Intent(LoginByEmailActivity.this, ResetPwdActivity.class);
                startActivity(it);
                windowClose();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowClose();
            }
        });
    }



    /**
     * 邮箱账号登录
     */
    private void emailLogin(String email, String pwd) {
        // Both callbacks are empty, so the outcome of the analytics event is ignored and the login
        // request goes out whether or not it succeeds.
        new XCloudService() {
            @Override
            public void onSuccess(String res) {

            }

            @Override
            public void onFail(String err) {

            }
        }.sendAnalytics("", 44, "XCG点击注册");
        Map<String ,String > bodyInfo=new HashMap<>();
        bodyInfo.put("email", email);
        bodyInfo.put("password", pwd);
        bodyInfo.put("entry_type", "Google play");
        bodyInfo.put("entry_name", Constant.ENTRY_NAME);
        bodyInfo.put("entry_lang", Constant.LANGUAGE);

        //添加来源信息
        Map<String, String> source = ToolUtils.getSource();
        // The source entries are merged after the entry fields, so a source key with the same name
        // overwrites them. The device and time values put below in turn overwrite any source entry
        // with those names.
        bodyInfo.putAll(source);

        JSONObject device = new JSONObject();
        try {
            device.put("imei", PhoneManager.getAndroidId());
            // The timestamp is in whole seconds, so 1234567 ms becomes "1234".
            device.put("time",String.valueOf(System.currentTimeMillis()/1000));//当前时间戳
            device.put("model",Build.MODEL);//手机机型
            device.put("width",String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));//屏幕宽
            device.put("height",String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));//屏幕高
            device.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));//运营商名称
            device.put("version",PhoneManager.getVersionRelease()); //操作系统 版本
        } catch (Exception e) {
            // If a put fails partway through, the fields already added stay in the object and the
            // request is still sent with that partial device data.
            Log.e(TAG, "===获取设备信息失败:",e);
        }

        // The device details travel as one JSON-encoded string value inside the otherwise flat
        // string map.
        bodyInfo.put("device", device.toString());
        bodyInfo.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        FBLogin.getInstance().xcgLoginInfo(bodyInfo);
    }

    /**
     *去FB登录
     */
    private void gotoFBLogin() {
        // A login that is already under way makes this tap a no-op. The flag stays true until
        // windowClose resets it.
        if (Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;//登录流程标记
        new XCloudService() {
            @Override
            public void onSuccess(String res) {

            }

            @Override
            public void onFail(String err) {

            }
        }.sendAnalytics("", 21, "fb登录");

        //调取SDK的FB登录
        FBLogin.getInstance().login(this, Constant.FBLG);
    }
    /**
     * 去google登录页面
     */
    private void gotoGoogleLogin() {
        if (Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;//登录流程标记
        new XCloudService() {
            @Override
            public void onSuccess(String res) {

            }

            @Override
            public void onFail(String err) {

            }
        }.sendAnalytics("", 31, "google登录");
        Log.d(TAG, "gotoGoogleLogin: ");
        // Google uses request code GOLG. onActivityResult below passes every result to FBLogin,
        // whatever the request code.
        GoogleLoginService.getInstance().startSignInIntent(this, Constant.GOLG);
    }
    /**
     * 游客登錄
     */
    private void turistaLogin() {
        // Uses the same single-login guard as the Facebook and Google paths.
        if (Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;//登录流程标记
        new XCloudService() {
            @Override
            public void onSuccess(String res) {

            }

            @Override
            public void onFail(String err) {

            }
        }.sendAnalytics("", 51, "truista登录");
        // The guest request identifies the player by PhoneManager.getUUID() instead of
        // credentials, but otherwise carries the same entry, source, device and time fields as the
        // email request.
        Map<String, String> turistaLoginMap = new HashMap<>();
        //设备唯一标识
        turistaLoginMap.put("only_mark",  PhoneManager.getUUID());

        turistaLoginMap.put("entry_type", "Google play");
        turistaLoginMap.put("entry_name", Constant.ENTRY_NAME);
        turistaLoginMap.put("entry_lang", Constant.LANGUAGE);

        //添加来源信息
        Map<String, String> source = ToolUtils.getSource();
        turistaLoginMap.putAll(source);

        JSONObject device = new JSONObject();
        try {
            device.put("imei", PhoneManager.getAndroidId());
            device.put("time",String.valueOf(System.currentTimeMillis()/1000));//当前时间戳
            device.put("model",Build.MODEL);//手机机型
            device.put("width",String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));//屏幕宽
            device.put("height",String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));//屏幕高
            device.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));//运营商名称
            device.put("version",PhoneManager.getVersionRelease()); //操作系统 版本
        } catch (Exception e) {
            Log.e(TAG, "===获取设备信息失败:",e);
        }

        turistaLoginMap.put("device", device.toString());
        turistaLoginMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        FBLogin.getInstance().turistaLoginInfo(turistaLoginMap);
    }

    public void windowClose(){
        // Clearing ON_LOGIN lets the next screen start a login flow. The shared progress-bar
        // reference is dropped before this activity finishes.
        Constant.ON_LOGIN=false;
        Constant.pBar=null;
        progressBar.setVisibility(View.GONE);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }
}

/*
 * Shows the password reset screen. After the email passes empty and format checks, sendEmail posts
 * it to the reset endpoint and reports the outcome in a toast while the screen stays open. The
 * screen also offers Facebook, Google and guest login, guarded by the shared Constant.ON_LOGIN
 * flag that windowClose clears. Its links to email login and sign-up each close this screen after
 * opening the next one. onCreate publishes the progress bar and the activity in Constant for code
 * outside this class.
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
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.service.GoogleLoginService;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPwdActivity extends AppCompatActivity {
    private static final String TAG = "SDK***ResetPwdActivity";
    private ProgressBar progressBar;
    private static Map resetPwdMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        progressBar = findViewById(R.id.progressbar);
        // Places this screen's progress bar and activity in the static Constant fields so code
        // outside this class can reach them.
        Constant.pBar = progressBar;
        Constant.loginAct = ResetPwdActivity.this;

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
                // The bar is shown here, before turistaLogin's ON_LOGIN check, so it becomes
                // visible even when that check returns without starting a login.
                progressBar.setVisibility(View.VISIBLE);
                turistaLogin();
            }
        });


        findViewById(R.id.tv_enterar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens email login, then windowClose hides the bar again and finishes this screen
                // so it is not left beneath the new one.
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(ResetPwdActivity.this, LoginByEmailActivity.class);
                startActivity(intent);
                windowClose();
            }
        });

        findViewById(R.id.tv_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // Same pattern for sign-up: start RegisterActivity first, then close this screen.
                Intent intent = new Intent(ResetPwdActivity.this, RegisterActivity.class);
                startActivity(intent);
                windowClose();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowClose();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String em = ((EditText) findViewById(R.id.email)).getText().toString();
                // Only two checks run, empty and then format via ToolUtils.checkEmail; the first
                // failure shows a toast at the top and returns before the bar is shown.
                if (TextUtils.isEmpty(em)) {
                    Toast toast = Toast.makeText(ResetPwdActivity.this, "Por favor preencha o endereço de e-mail", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                if(!ToolUtils.checkEmail(em)) {
                    Toast toast = Toast.makeText(ResetPwdActivity.this, "Incorrect Email format.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // send email
                sendEmail(em);
            }
        });
    }

    /**
     * send email start
     */
    private void sendEmail(String email) {
        // Records the tap in analytics with empty callbacks, then sends a one-entry map whose only
        // name, email, is also the whole key array.
        new XCloudService() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(String errMsg) {
            }
        }.sendAnalytics("", 47, "XCG点击修改密码");
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        String[] key = new String[]{"email"};
        APIUser.ins().sendParam(map, key, "https://h5.game.example/Pt/get_reset",
                "https://h5.game.example/Pt/get_reset", new BaseJsonRes() {
                    @Override
                    public void onMySuccess(String responseStr) {
                        // Both outcomes hide the bar and keep the screen open, using a long toast
                        // for the message.
                        progressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(ResetPwdActivity.this, "Esqueceu-se da aplicão de senha for bem-sucedida, verifique a sua caixa de correio", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                    }

                    @Override
                    public void onMyFailure(String error) {
                        // Any failure is reported as an unknown-user message, whatever the error
                        // text says.
                        progressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(ResetPwdActivity.this, "O utilizador não existe, verifique se os erros de entrada de email", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                    }
                });
    }

    /* fb login start */
    private void gotoFBLogin() {
        // Returns while another login holds Constant.ON_LOGIN; otherwise it sets the flag, records
        // analytics and starts Facebook login with Constant.FBLG and this activity.
        if(Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;

        new XCloudService() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(String errMsg) {
            }
        }.sendAnalytics("", 21, "fb登录");

        FBLogin.getInstance().login(this, Constant.FBLG);
    }

    /* fb login end*/

    /**
     * google login start
     */
    public void gotoGoogleLogin() {
        // Uses the same ON_LOGIN guard; Google sign-in starts with Constant.GOLG and shows no
        // progress bar.
        if(Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;

        new XCloudService() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(String errMsg) {
            }
        }.sendAnalytics("", 31, "google登录");

        Log.d(TAG, "gotoGoogleLogin: ");
        GoogleLoginService.getInstance().startSignInIntent(this, Constant.GOLG);
    }

    // turista login start
    private void turistaLogin() {
        // Builds the guest payload: a UUID under only_mark, fixed entry fields, and whatever
        // ToolUtils.getSource() adds, which overwrites equal keys. It adds device JSON whose catch
        // only logs, so a failing PhoneManager call leaves just the fields set before it. The time
        // is in whole seconds, so 9,999 ms gives "9". The payload is then passed to
        // FBLogin.turistaLoginInfo.
        if(Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;

        new XCloudService() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(String errMsg) {
            }
        }.sendAnalytics("", 51, "truista登录");

        Map<String, String> data = new HashMap<>();
        data.put("only_mark", PhoneManager.getUUID());

        data.put("entry_type", "Google play");
        data.put("entry_name", Constant.ENTRY_NAME);
        data.put("entry_lang", Constant.LANGUAGE);

        data.putAll(ToolUtils.getSource());

        JSONObject json = new JSONObject();
        try {
            json.put("imei", PhoneManager.getAndroidId());
            json.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            json.put("model", Build.MODEL);
            json.put("width", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));
            json.put("height", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));
            json.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));
            json.put("version", PhoneManager.getVersionRelease());
        } catch (Exception e) {
            Log.e(TAG, "===获取设备信息失败:", e);
        }
        data.put("device", json.toString());
        data.put("time", String.valueOf((System.currentTimeMillis() / 1000)));
        FBLogin.getInstance().turistaLoginInfo(data);
    }

    /**
     * Clearing ON_LOGIN lets another login start after this screen goes; the bar is hidden before
     * finish.
     */
    public void windowClose() {
        Constant.ON_LOGIN = false;
        progressBar.setVisibility(View.GONE);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result, whatever its request code, to FBLogin before the superclass.
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

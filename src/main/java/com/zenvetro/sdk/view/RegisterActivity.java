/*
 * Shows the SDK's sign-up screen, which validates an email and two password fields and posts a
 * registration request. It also offers Facebook, Google and guest (turista) login, plus links to
 * email login and the policy screens. Each login entry point checks and sets the shared
 * Constant.ON_LOGIN flag, and windowClose clears it. Registration runs in two steps:
 * register(String, String) gathers the request and device fields into a map. register(Map) then
 * stores that map in registerMap, sends it, and on success hands the same map to
 * FBLogin.xcgLoginInfo.
 */
package com.zenvetro.sdk.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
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

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "SDK***RegisterActivity";
    private ProgressBar progressBar;

    /**
     * Holds the last map passed to register(Map). The success callback reads this field rather
     * than its own parameter, so a second submission before the first response arrives replaces
     * the map that callback forwards. It is a raw type, so any Map is accepted.
     */
    private static Map registerMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        progressBar = findViewById(R.id.progressbar);
        // Publishes this screen's progress bar and the activity itself in static Constant fields,
        // where code outside this class can reach them; windowClose sets pBar back to null.
        Constant.pBar = progressBar;
        Constant.loginAct = RegisterActivity.this;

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
                turistaLogin();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowClose();
            }
        });

        // register submit
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String em = ((EditText) findViewById(R.id.email)).getText().toString();
                String pwd = ((EditText) findViewById(R.id.pwd)).getText().toString();
                String pwd2 = ((EditText) findViewById(R.id.pwd2)).getText().toString();

                // Checks run in order: empty email, format per ToolUtils.checkEmail, empty
                // password, then mismatch. The first failure shows a toast at the top and returns,
                // so only input passing all four reaches register.
                if (TextUtils.isEmpty(em)) {
                    Toast toast = Toast.makeText(RegisterActivity.this, "Por favor preencha o endereço de e-mail", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                if(!ToolUtils.checkEmail(em)) {
                    Toast toast = Toast.makeText(RegisterActivity.this, "Incorrect Email format.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    Toast toast = Toast.makeText(RegisterActivity.this, "Por favor escreva a senha", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                // pwd2 has no emptiness check of its own; since pwd is non-empty by this point, an
                // empty pwd2 fails this equality test.
                if (!TextUtils.equals(pwd, pwd2)) {
                    Toast toast = Toast.makeText(RegisterActivity.this, "As senhas preenchidas não são equivalentes!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    return;
                }
                // The bar stays visible until register(Map) fails; the success path in this class
                // does not hide it.
                progressBar.setVisibility(View.VISIBLE);
                register(em, pwd);
            }
        });

        findViewById(R.id.email_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the email login screen and then closes this one, so this screen is not
                // left underneath it.
                Intent intent = new Intent(RegisterActivity.this, LoginByEmailActivity.class);
                startActivity(intent);
                windowClose();
            }
        });


        TextView tv_fwb = findViewById(R.id.tb_fwb);
        // Two separate color spans are needed because a span object can sit at only one place in a
        // Spannable, so appending the same instance twice to ssb would move it rather than color
        // both pieces.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#838ea2"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#838ea2"));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Builds the consent line from four pieces: grey text, a link to PolicyActivity, grey " de
        // ", and a link to Policy2Activity; the builder copies each piece's spans as it is
        // appended.
        SpannableString ss = new SpannableString("Ao cadastrar você concorda com nossos ");
        ss.setSpan(foregroundColorSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        ss = new SpannableString("Termos de Serviço e Política");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(RegisterActivity.this, PolicyActivity.class);
                startActivity(intent);
                windowClose();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the standard link styling, underline and link color, and the
                // setColor after it replaces only the color.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#386af6"));
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        ss = new SpannableString(" de ");
        ss.setSpan(foregroundColorSpan2, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        ss = new SpannableString("Privacidade.");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(RegisterActivity.this, Policy2Activity.class);
                startActivity(intent);
                windowClose();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#386af6"));
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpans, so both
        // links would not respond.
        tv_fwb.setMovementMethod(LinkMovementMethod.getInstance());
        tv_fwb.setText(ssb);
    }
    /**
     * register account start
     */
    private void register(String email, String password) {
        // Records the registration tap in analytics first; both callbacks are empty, so the
        // outcome of that report has no effect on registration.
        new XCloudService() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(String errMsg) {
            }
        }.sendAnalytics("", 41, "XCG点击注册");

        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password", password);

        // These three fields are fixed per build. ToolUtils.getSource() is merged afterwards, so
        // any key it returns with the same name overwrites the value set here.
        map.put("entry_type", "Google play");
        map.put("entry_name", Constant.ENTRY_NAME);
        map.put("entry_lang", Constant.LANGUAGE);

        map.putAll(ToolUtils.getSource());

        JSONObject json = new JSONObject();
        // If any PhoneManager call throws, the catch only logs, so "device" still carries the
        // fields set before the failure; for example, a throw from getWindowSize leaves only imei,
        // time and model.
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
        map.put("device", json.toString());
        // Both timestamps are whole seconds since the epoch: integer division drops the
        // milliseconds, so 1,234,567 ms becomes "1234".
        map.put("time", String.valueOf((System.currentTimeMillis() / 1000)));
        register(map);
    }

    /**
     * Sends an already built field map through APIUser.sendParam, passing the six names in key
     * alongside it; the map itself may hold more entries, such as device and the source fields. On
     * success it records analytics and passes registerMap to FBLogin.xcgLoginInfo, leaving the
     * progress bar and this screen to that call. On any failure it hides the bar and shows an
     * already-exists toast, whatever the error text says.
     */
    public void register(Map<String, String> m) {
        String[] key = new String[]{"email", "password", "entry_type", "entry_name", "entry_lang", "time"};
        registerMap = m;
        APIUser.ins().sendParam(m, key, "https://h5.game.example/Pt/getxcg_reg",
                "https://h5.game.example/Pt/getxcg_reg", new BaseJsonRes() {
                    @Override
                    public void onMySuccess(String responseStr) {
                        new XCloudService() {
                            @Override
                            public void onSuccess(String response) {
                            }

                            @Override
                            public void onFail(String errMsg) {
                            }
                        }.sendAnalytics("", 42, "xcg注册成功");
                        FBLogin.getInstance().xcgLoginInfo(registerMap);
                    }

                    @Override
                    public void onMyFailure(String error) {
                        new XCloudService() {
                            @Override
                            public void onSuccess(String response) {
                            }

                            @Override
                            public void onFail(String errMsg) {
                            }
                        }.sendAnalytics("", 43, "xcg注册失败");
                        progressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(RegisterActivity.this, "Usuário já existente!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                    }
                });
    }

    /* fb login start */
    private void gotoFBLogin() {
        // Returns at once while another login is marked in progress. Otherwise it claims the flag
        // before starting, and within this class only windowClose clears it again.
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

        // The request code goes with this activity to FBLogin, whose onActivityResult receives
        // every result forwarded below.
        FBLogin.getInstance().login(this, Constant.FBLG);
    }

    /* fb login end*/

    /**
     * google login start
     */
    public void gotoGoogleLogin() {
        // Uses the same ON_LOGIN guard as gotoFBLogin; this flow shows no progress bar.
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
        // Guest login is the only one of the three flows that shows the progress bar. It builds
        // the same entry, source, device and time fields as register, but puts
        // PhoneManager.getUUID() under only_mark instead of email and password. It hands the map
        // to FBLogin.turistaLoginInfo rather than sending it here.
        if(Constant.ON_LOGIN) {
            return;
        }
        Constant.ON_LOGIN = true;
        progressBar.setVisibility(View.VISIBLE);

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
     * Resets shared state before finishing: clearing ON_LOGIN lets the next login flow start, and
     * clearing Constant.pBar drops the reference to this screen's bar. Callers that open another
     * screen call this after startActivity.
     */
    public void windowClose() {
        Constant.ON_LOGIN = false;
        Constant.pBar = null;
        progressBar.setVisibility(View.GONE);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is handed to FBLogin before the superclass sees
        // it.
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Drives a Google ID-token sign-in through the androidx Credential Manager, then sends the
 * signed-in identity either to a login request or to an account-binding request, chosen by a mode
 * code saved when sign-in starts. init must run first, because startSignInIntent and signOut both
 * use the CredentialManager it creates. startSignInIntent clears earlier credential state, asks
 * for a Google ID credential and gets the outcome asynchronously on a Continuation. handleSignIn
 * then reads the token's claims and dispatches to sendLoginData or googleBinding. The failure
 * paths and signOut all reset the shared Constant.ON_LOGIN flag.
 */
package com.zenvetro.sdk.service;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginService {

    /**
     * The one shared instance, created by the first call to getInstance.
     */
    private static GoogleLoginService instance;
    /**
     * Assigned only in init; startSignInIntent and signOut call methods on it, so init has to run
     * before either of them.
     */
    private CredentialManager credentialManager;
    public static final int RC_SIGN_IN = 9002;
    private static final String TAG = "SDK***GoogleGameLogin";

    /**
     * Mode saved by startSignInIntent and read later by handleSignIn when the asynchronous result
     * arrives; a new sign-in started before the old one finishes replaces it.
     */
    private int code = 0;

    private GoogleLoginService() {
    }

    /**
     * Creates the instance on the first call without any locking, and returns the same object
     * after that.
     */
    public static GoogleLoginService getInstance() {
        if (instance == null) {
            instance = new GoogleLoginService();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.d(TAG, "init:Cre Google登录初始化" );
        credentialManager = CredentialManager.Companion.create(activity);
    }

    /**
     * code picks what happens after a successful sign-in: Constant.GOLG sends login data,
     * Constant.GOBD binds the account, and any other value is only logged.
     */
    public void startSignInIntent(Activity activity, int code) {
        this.code = code;
        // Clears ON_LOGIN and starts an asynchronous clear of the stored credential state before
        // the new request is built.
        signOut();


        // The server client id comes from the web_client_id resource; with authorized-account
        // filtering off, every Google account on the device is offered, and with auto-select off
        // the user always picks one.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setServerClientId(activity.getString(R.string.web_client_id))
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(false)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // getCredential is a Kotlin suspend function, so Java passes a Continuation; resumeWith
        // receives either the response itself or a Kotlin Result.Failure that wraps the exception.
        Continuation<GetCredentialResponse> callback = new Continuation<GetCredentialResponse>() {
            @Override
            public CoroutineContext getContext() {
                // No dispatcher is supplied, so nothing in this context chooses a thread for
                // resumeWith.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                if (result instanceof GetCredentialResponse) {
                    // 处理成功结果
                    Log.d(TAG, "resumeWith: 处理成功结果");
                    handleSignIn((GetCredentialResponse) result);
                } else if (result instanceof Throwable) {
                    // 处理异常情况
                    Throwable throwable = (Throwable) result;
                    Log.e(TAG, "登录失败: " + throwable.getMessage());
                    loginFail(throwable.getMessage());
                } else if (result instanceof Result.Failure) {
                    // 处理 Result.Failure情况
                    Result.Failure failure = (Result.Failure) result;
                    Log.e(TAG, "登录失败: " + failure.exception.getMessage());
                    loginFail(failure.exception.getMessage());
                } else {
                    // 处理意外结果
                    Log.e(TAG, "登录失败: " + result.getClass());
                    // Any other result type is treated as a failure and reported with its class
                    // name.
                    loginFail("登录失败: result.getClass()=" + result.getClass().toString());
                }
            }

        };

        // 异步获取凭证，结果通过 callback 返回
        try {
            // Exceptions thrown synchronously by the call itself are caught below and take the
            // same failure path as an asynchronous error.
            credentialManager.getCredential(
                    activity,
                    request,
                    callback
            );
        } catch (Exception e) {
            Log.e(TAG, "getCredential failed with exception: " + e.getMessage());
            loginFail(e.getMessage());
        }



    }

    /**
     * The flow continues only for a CustomCredential of the Google ID-token type; passkey and
     * password credentials are only logged, and every other credential type goes to loginFail.
     */
    private void handleSignIn(GetCredentialResponse getCredentialResponse) {
        Credential credential = getCredentialResponse.getCredential();

        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            Log.d(TAG, "handleSignIn: responseJson=" + responseJson);
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            Log.d(TAG, "handleSignIn: username=" + username);
        } else if (credential instanceof CustomCredential) {
            CustomCredential cre = (CustomCredential) credential;
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(cre.getType())) {
                try {
                    // createFrom parses the credential's data bundle; malformed data throws, and
                    // the catch below sends it to loginFail.
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(cre.getData());

                    String idToken = googleIdTokenCredential.getIdToken();

                    Log.d(TAG, "ID Token received: " + (idToken != null));
                    if (idToken != null) {
                        // 使用 Java JWT 解析库解析用户信息（用户 ID、邮箱等）
                        DecodedJWT jwt = JWT.decode(idToken);
                        // The sub claim is the account's unique id and is sent as person_id for
                        // both login and binding.
                        String userId = jwt.getClaim("sub").asString(); // 用户唯一 ID

                        String email = jwt.getClaim("email").asString();
                        // The email and name claims default to "", so the request maps never get a
                        // null for them.
                        if (email == null) email = "";

                        String personName = jwt.getClaim("name").asString();
                        if (personName == null) personName = "";

                        Log.d(TAG, "handleSignInResult: " + email + "," + personName);

                        // GOLG = 登录, GOBD = 绑定
                        if (this.code == Constant.GOLG) {
                            Log.d(TAG, "onActivityResult: code=" + this.code);
                            sendLoginData(userId, email, personName);

                        } else if (this.code == Constant.GOBD) {
                            googleBinding(userId, email);
                        }else {
                            Log.d(TAG, "onActivityResult: 你想干啥？");
                        }
                    } else {
                        Log.w(TAG, "ID Token 获取失败");
                        loginFail("ID Token 获取失败");
                    }
                } catch (Exception e) {
                    // Unable to parse credential
                    Log.e(TAG, "Received an invalid google id token response", e);
                    loginFail(e.getMessage());
                }
            } else {
                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential");
                loginFail("Unexpected type of credential");
            }
        } else {
            // Catch any unrecognized credential type here.
            Log.e(TAG, "Unexpected type of credential");
            loginFail("Unexpected type of credential");
        }
    }

    /**
     * ON_LOGIN is cleared at once; the asynchronous clear only logs its outcome and gives no
     * result back to any caller.
     */
    public void signOut() {
        Constant.ON_LOGIN = false;
        ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest();

        Continuation<Unit> callback = new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                // Success is delivered as Unit; a Throwable result is only logged.
                if (result instanceof Unit) {
                    // 处理成功结果
                    Log.d(TAG, "resumeWith: 退出登录成功");

                } else if (result instanceof Throwable) {
                    // 处理异常情况
                    Log.d(TAG, "resumeWith: 退出登录失败");
                }
            }

        };

        // 异步清除用户的凭证状态
        credentialManager.clearCredentialState(
                clearCredentialStateRequest,
                callback
        );

    }


    /**
     * Clears the shared Constant.ON_LOGIN flag; every failure path in this class ends here.
     */
    private void loginFail(String msg) {
        Log.d(TAG, "loginFail: 登陆解封");
        Constant.ON_LOGIN = false;
    }


    /**
     * Builds the flat string map passed to FBLogin.goLoginInfo; device details go in as one nested
     * JSON string under "device".
     */
    private void sendLoginData(String userId, String email, String personName) {
        Map<String, String> params = new HashMap<>();
        params.put("gameid", Constant.GAME_ID);
        params.put("person_id", userId);
        params.put("display_name", personName);
        params.put("family_name", "");
        params.put("given_name", "");
        params.put("email", email);
        params.put("photo", "");
        params.put("entry_type", "Google play");
        params.put("entry_name", Constant.ENTRY_NAME);
        params.put("entry_lang", Constant.LANGUAGE);
        // Added after the fixed keys, so any key from getSource with the same name replaces the
        // value set above.
        params.putAll(ToolUtils.getSource());
        JSONObject deviceJson = new JSONObject();
        // If one of the device lookups throws, the keys put before it are kept, the later ones are
        // missing, and the partial JSON is still sent.
        try {
            deviceJson.put("imei", PhoneManager.getAndroidId()); // Android ID
            // Seconds since the epoch: for example, 1234567 ms / 1000 gives "1234".
            deviceJson.put("time", String.valueOf(System.currentTimeMillis() / 1000)); // 时间戳
            deviceJson.put("model", android.os.Build.MODEL); // 设备型号
            deviceJson.put("width", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x)); // 分辨率宽
            deviceJson.put("height", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y)); // 分辨率高
            deviceJson.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx)); // 运营商
            deviceJson.put("version", PhoneManager.getVersionRelease()); // Android 版本
        } catch (Exception e) {
            Log.e(TAG, "===获取设备信息失败:",e );
        }
        params.put("device", deviceJson.toString());
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        // Saves the email in preferences and blanks the name and phone_num entries.
        SPUtils.putParam(Constant.ctx, "name", "");
        SPUtils.putParam(Constant.ctx, "email", email);
        SPUtils.putParam(Constant.ctx, "phone_num", "");

        FBLogin.getInstance().goLoginInfo(params);
    }

    /**
     * Sends the binding request with type "2" plus the email and person_id from the token; the
     * anonymous XCloudService handles the reply.
     */
    private void googleBinding(String userId, String email) {
        Log.d(TAG, "googleBunding: 绑定google账号");
        Map<String,String> map = new HashMap<>();
        map.put("type","2");
        map.put("email",email);
        map.put("person_id", userId);

        new XCloudService() {

            @Override
            public void onSuccess(String result) {
                // On success the web view in Constant.wv is reloaded so it shows the new binding.
                Constant.wv.reload();
                ToolUtils.toast(Constant.ctx.getString(R.string.binding_google_200));
            }

            @Override
            public void onFail(String msg) {
                // Failure first clears credential state. A JSON body whose status is "125" shows
                // its own message; a non-JSON body, a missing status or any other status falls
                // through to the generic 400 message.
                signOut();
                if (!TextUtils.isEmpty(msg)){
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if ("125".equals(jsonObject.getString("status"))){
                            ToolUtils.toast(Constant.ctx.getString(R.string.binding_google_125));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToolUtils.toast(Constant.ctx.getString(R.string.binding_google_400));
            }
        }.accountBinding(map);
    }


}

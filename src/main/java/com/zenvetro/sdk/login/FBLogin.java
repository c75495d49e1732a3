/*
 * Runs the SDK's account login: initSdk sets the shared Constant fields, wires Facebook, Google
 * pay and login, Kochava attribution and background threads, and must run before any other method
 * because every step reads Constant.ctx and the Facebook callback and permissions. There are four
 * login flows (Facebook profile, Google, email and password, device-mark guest), and each posts a
 * parameter map to the login server through APIUser. On success the map and a status tag are
 * stored in SPUtils so isLogin can replay the same flow later, and saveUid stores the returned ids
 * and notifies the listener. On failure loginFail clears the stored login and reports the error.
 */
package com.zenvetro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.pay.GooglePayManageNew;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.service.GoogleLoginService;
import com.zenvetro.sdk.utils.PayCheckThread;
import com.zenvetro.sdk.utils.PermissionThread;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBLogin {
	
	private static final String TAG = "SDK***FBLogin";
	/**
	 * Created lazily by getInstance and then shared, so the callback manager, listener, request
	 * code and last login map all live on this one object.
	 */
	private static FBLogin instance;
	/**
	 * Stays empty until initLogin assigns the two read permissions, so login() only asks for them
	 * after initSdk has run.
	 */
	private List<String> permissions = Collections.emptyList();
	private CallbackManager callbackManager;
	private LoginManager loginManager;
	private CallBackListener mListener;
    /**
     * Holds the value last passed to login(). The Facebook success callback compares it with
     * Constant.FBLG and Constant.FBBD to choose between profile login and account binding, and
     * only logs when it matches neither.
     */
    private int code = 0; // 登录请求类型：FBLG 登录，FBBD 绑定fb
    /**
     * The map most recently handed to one of the four *LoginInfo methods. Their success handlers
     * serialize this field, not their parameter, with fastjson so that isLogin can replay it.
     */
    private Map<String, String> loginMap;
	
	public static FBLogin getInstance() {
		if (instance == null) {
			instance = new FBLogin();
		}
		return instance;
	}
	private FBLogin(){}
	
	/**
	 * The Constant fields are set before the try block because every helper below reads them. Any
	 * exception inside the block is only logged and skips the steps after it, so a failure in an
	 * early step also leaves the float ball and both threads unstarted.
	 */
	public void initSdk(Context ctx, Activity act) {
		Constant.ctx = ctx;
		Constant.act = act;
		Constant.FB_APP_ID = ctx.getString(R.string.facebook_app_id);
		Constant.KOCHAVA_APP_GUID = ctx.getString(R.string.kochava_app_guid);
		Constant.logger = AppEventsLogger.newLogger(ctx);
		
		try {
			defaultSource();
			initLogin();
			GooglePayManageNew.getInstance().init(act);// google 支付
			GoogleLoginService.getInstance().init(act);// Google 登录
			kochavaInit();
			// The first logger, created without an app id, stays in place if the try block fails
			// before this line.
			Constant.logger = AppEventsLogger.newLogger(ctx,Constant.FB_APP_ID);// 第2次赋值，带上FB应用ID
			sendPhoneData();// 上报手机型号等信息
			getShareUrl();
			
			FloatBallOpen.getInstance().init();
			new PermissionThread().start();
			new PayCheckThread().start();
			
		} catch (Exception e) {
			Log.e(TAG, "initSdk 初始化失败: ", e);
		}
	}
	
	/**
	 * 初始化默认来源，这里是Google
	 */
	private void defaultSource() {
		// Seeds "default_source" only when it is empty. updateSource later replaces it with "ok"
		// after a successful upload, so this never overwrites that marker.
		String default_source = (String)SPUtils.getParam(Constant.ctx, "default_source","");
		if (TextUtils.isEmpty(default_source)) {
			SPUtils.putParam(Constant.ctx, "default_source", "Google play");
		}
	}
	
	private void sendPhoneData() {
		// The phone-info request runs on its own thread, and both of its results are ignored.
		new Thread(new Runnable() {

			@Override
			public void run() {
				new XCloudService() {
					
					@Override
					public void onSuccess(String result) {
					}
					
					@Override
					public void onFail(String error) {
					}
				}.getPhoneInfo();
				
			}
		}).start();
		
	}
	
	private void getShareUrl() {
		new XCloudService() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// If the result is not JSON or has no "share_url" key, a JSONException is
					// thrown and Constant.SHARE_URL keeps its previous value.
					JSONObject object = new JSONObject(result);
					Constant.SHARE_URL = object.getString("share_url");
				} catch (JSONException e) {
					Log.e(TAG, "onSuccess: "+e.getMessage(),e);
				}
			}
			
			@Override
			public void onFail(String error) {
			}
		}.getShareUrl();
		
	}
	
	private void initLogin() {
		// Facebook
		callbackManager = CallbackManager.Factory.create();
		// The callback manager must exist before onActivityResult can forward results. The
		// Facebook SDK delivers every login result through the callback registered here.
		getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken accessToken = result.getAccessToken();
				// The result is routed by the code that login() stored just before the Facebook
				// dialog opened.
				if(code == Constant.FBLG) {
					getLoginInfo(accessToken);
				} else if(code == Constant.FBBD) {
					fbBinding(accessToken);
				} else {
					Log.d(TAG, "onSuccess: 你想干啥？");
				}
			}
			
			@Override
			public void onCancel() {
				Log.e(TAG, "登录已被取消！");
				// Clearing the flag lets a later isLogin start a new replay. Cancel does not call
				// loginFail, so the listener is not told and the stored login data is kept.
				Constant.ON_LOGIN = false;
				new XCloudService() {
					
					@Override
					public void onSuccess(String result) {
					}
					
					@Override
					public void onFail(String error) {
					}
				}.sendAnalytics("",23,"fb登录取消");
				
			}
			
			@Override
			public void onError(FacebookException error) {
				Log.e(TAG, "登录失败："+error);
				Toast.makeText(Constant.ctx, "Por favor verifique a ligação da rede ou volte a entrar no Facebook e volte a entrar no jogo", Toast.LENGTH_SHORT).show();
				new XCloudService() {
					
					@Override
					public void onSuccess(String result) {
					}
					
					@Override
					public void onFail(String error) {
					}
				}.sendAnalytics("",24,"fb登录错误");
				// Unlike cancel, an error goes through loginFail, which removes the saved login
				// map and passes the message to the listener.
				loginFail(error.getMessage());
			}
		});
		permissions = Arrays.asList("email", "public_profile");// 登录要获取的权限
		
	}
	/**
	 * Kochava初始化
	 */
	private void kochavaInit() {
		// The attribution listener prefers "adgroup_name" and falls back to "network". For
		// example, {"network":"n1"} with no adgroup stores kochava_source "n1" and source_type
		// "2". A missing key throws and is swallowed, and if both values are empty the method
		// returns without storing anything.
		Tracker.Configuration configuration = new Tracker.Configuration(Constant.ctx.getApplicationContext())
				.setAppGuid(Constant.KOCHAVA_APP_GUID)
				.setAttributionUpdateListener(new AttributionUpdateListener() {
					@Override
					public void onAttributionUpdated(String attribution) {
						try {
							JSONObject attributionObject = new JSONObject(attribution);
							Log.d(TAG, "attributionObject==="+attribution);
							String kochava_source = "";
							try {
								kochava_source = attributionObject.getString("adgroup_name");
							} catch (Exception e) {
							}
							if (TextUtils.isEmpty(kochava_source)) {
								// 获取kochava_source失败，用网络来源获取避免没有来源
								try {
									kochava_source = attributionObject.getString("network");
								} catch (Exception e) {
								}
								if (TextUtils.isEmpty(kochava_source)) {
									return;
								}
							}
							Log.d(TAG, "kochava_source: "+kochava_source);
							SPUtils.putParam(Constant.ctx, "source_type","2");
							SPUtils.putParam(Constant.ctx, "kochava_source",kochava_source);
						
							// Called right after the new source is stored, so it can be uploaded
							// at once if it differs from default_source.
							updateSource();
						} catch (Exception e) {
							Log.e(TAG, "onAttributionUpdated: ", e);
						}
					}
				});
		Tracker.configure(configuration);
	}
	
	/**
	 * A Graph "me" request with the field list below. The callback turns the profile into the
	 * login map and hands it to fbLoginInfo, or calls loginFail when no object comes back.
	 */
	public void getLoginInfo(AccessToken token) {
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.d(TAG, "onCompleted: object..." + object);
                Log.d(TAG, "onCompleted: response.getError..." + response.getError());
                if (object != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token_for_business", object.optString("token_for_business"));
                    map.put("ids_for_business", object.optString("ids_for_business"));
                    map.put("type", "1");
                    
                    
                    // 生成device字段
                    JSONObject deviceObject = new JSONObject();
                    
                    long time = System.currentTimeMillis();
                    // Seconds since the epoch, cast to int. The same value is used for the device
                    // "time" and the map "time".
                    int currentTime = (int) (time / 1000);// 时间戳
                    JSONObject idsObject = new JSONObject();
                    try {
                    	// All device fields are put before ids_for_business is parsed, so a parse
                    	// failure below still leaves them in deviceObject.
                    	deviceObject.put("imei", PhoneManager.getAndroidId());
                    	deviceObject.put("time", String.valueOf(currentTime));
                    	deviceObject.put("model", android.os.Build.MODEL);
                    	deviceObject.put("width", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));
                    	deviceObject.put("height", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));
                    	deviceObject.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));
                    	deviceObject.put("version", PhoneManager.getVersionRelease());
                    	String ids_for_business = object.optString("ids_for_business");
                    	// optString gives "" when the field is missing, and new JSONObject("")
                    	// throws. The catch then leaves idsObject as the empty object created
                    	// above, so the map gets "{}".
                    	idsObject = new JSONObject(ids_for_business);
                    	JSONArray jsonArray = idsObject.getJSONArray("data");
                    	for (int i = 0; i < jsonArray.length(); i++) {
                    		// Strips category, namespace and link from each app entry in place,
                    		// before idsObject is serialized on the next lines.
                    		JSONObject app = jsonArray.getJSONObject(i).getJSONObject("app");
                    		app.remove("category");
                    		app.remove("namespace");
                    		app.remove("link");
                    	}
                    	
                    } catch (JSONException e) {
                    	Log.e(TAG, "onCompleted: ===", e);
                    }
                    // Replaces the raw ids_for_business string put earlier with the parsed,
                    // stripped version.
                    map.put("ids_for_business", idsObject.toString());
                    map.put("device", deviceObject.toString());
                    
                    
                    map.put("gameid", Constant.GAME_ID);
                    map.put("fbappid", Constant.FB_APP_ID);
                    map.put("facebook_id", object.optString("id"));
                    map.put("entry_lang", Constant.LANGUAGE);
                    map.put("entry_type", "Google play");
                    map.put("entry_name", Constant.ENTRY_NAME);
                    // The source entries are merged after the entry fields, so they replace any
                    // same-named key put above, and the profile keys put below replace them in
                    // turn.
                    map.putAll(ToolUtils.getSource());
                    
                    // optString turns any profile field absent from the response into an empty
                    // string, so every key is always present in the map.
                    map.put("first_name", object.optString("first_name"));
                    map.put("last_name", object.optString("last_name"));
                    map.put("middle_name", object.optString("middle_name"));
                    map.put("name", object.optString("name"));
                    map.put("short_name", object.optString("short_name"));
                    map.put("name_format", object.optString("name_format"));
                    map.put("home_page", object.optString("home_page"));
                    map.put("sex", object.optString("gender"));
                    map.put("birthday", object.optString("birthday"));
                    map.put("picture", "");
                    map.put("email", object.optString("email"));
                    map.put("location", object.optString("location"));
                    map.put("locale", object.optString("locale"));
                    map.put("regip", object.optString("regip"));
                    map.put("regdate", object.optString("reg_date"));
                    
                    map.put("time", String.valueOf(currentTime));
                    
                    // 保存用户信息
                    SPUtils.putParam(Constant.ctx, "name", object.optString("first_name")+object.optString("last_name"));
                    SPUtils.putParam(Constant.ctx, "email", object.optString("email"));
                    SPUtils.putParam(Constant.ctx, "phone_num", "");
                    
                    // Only the keys listed in fbLoginInfo's params array go along as parameters.
                    // The rest of the map is still saved on success.
                    fbLoginInfo(map);
                } else {
                    // response.getError() may be null, in which case the listener receives the
                    // string "null".
                    loginFail(String.valueOf(response.getError()));
                }
            }
        });
		
        Bundle parameters = new Bundle();
        // The requested field list. Keys the map reads that are not listed here come back through
        // optString as empty strings.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,age_range,first_name,last_name,token_for_business,ids_for_business,middle_name");
        request.setParameters(parameters);
        request.executeAsync();
	}
	
	/**
	 * fb账号绑定
	 * @param token
	 */
	public void fbBinding(final AccessToken token) {
		// Binding links the Facebook id and token_for_business to the current account. On success
		// it reloads Constant.wv and shows the 200 message.
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (object != null) {
					Log.d(TAG, "onCompleted: 绑定fb账号");
					String facebook_id = object.optString("id");
					String token_for_business = object.optString("token_for_business");
					
					Map<String, String> map = new HashMap<>();
					map.put("type", "1");
					map.put("facebook_id", facebook_id);
					map.put("token_for_business", token_for_business);
					new XCloudService() {
						
						@Override
						public void onSuccess(String result) {
							Constant.wv.reload();
							ToolUtils.toast(Constant.ctx.getString(R.string.binding_facebook_200));
						}

						@Override
						public void onFail(String error) {
							// Any binding failure logs out of Facebook, as does a missing profile
							// object below.
							getLoginManager().logOut();
							if (!TextUtils.isEmpty(error)) {
								try {
									JSONObject json = new JSONObject(error);
									String status = json.getString("status");
									// A failure body such as {"status":"125"} shows the 125
									// message and returns. Non-JSON, a missing status or any other
									// status falls through to the 400 message.
									if ("125".equals(status)) {
										ToolUtils.toast(Constant.ctx.getString(R.string.binding_facebook_125));
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							ToolUtils.toast(Constant.ctx.getString(R.string.binding_facebook_400));
						}
						
					}.accountBinding(map);
				} else {
					getLoginManager().logOut();
					ToolUtils.toast(Constant.ctx.getString(R.string.binding_facebook_400));
				}
			}
		});
		
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,age_range,first_name,last_name,token_for_business,ids_for_business,middle_name");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
     * 上报FB登录信息
     *
     * @param loginMap
     */
    public void fbLoginInfo(Map<String ,String> loginMap) {
    	// These are the key names passed to sendParam together with the map. The map's
    	// ids_for_business, device and source entries are not among them.
    	String[] params = {"token_for_business", "type",
    			"gameid","fbappid","facebook_id","entry_lang","entry_type","entry_name",
    			"first_name","last_name","middle_name","name","short_name","name_format","home_page","sex","birthday","picture",
    			"email","location","locale","regip","regdate", "time",};
    	// The field is set before the request because the success handler reads it. If another
    	// login is started before this one answers, the handler saves whichever map was set last.
    	this.loginMap = loginMap;
        APIUser.ins().sendParam(loginMap,params,"https://login-server.example/Pt/getfbandroiddata","https://login-server.example/Pt/getfbandroiddata" ,new BaseJsonRes() {

            @Override
            public void onMySuccess(String result) {
                // 登录成功，保存登录信息，方便自动登录
            	SPUtils.putParam(Constant.ctx,"login_data_map",JSON.toJSONString(FBLogin.this.loginMap));
            	// The "FB" tag makes isLogin replay this flow through fbLoginInfo.
            	SPUtils.putParam(Constant.ctx,"login_data_status","FB");
            	
            	new XCloudService() {
            		@Override
            		public void onSuccess(String response) {
            		}
            		
            		@Override
            		public void onFail(String error) {
            		}
            	}.sendAnalytics("",22,"fb登录成功");
            	
                // saveUid stores the returned ids, finishes the login activity and notifies the
                // listener.
                saveUid(result);
            }

            @Override
            public void onMyFailure(String e) {
            	new XCloudService() {
            		@Override
            		public void onSuccess(String response) {
            		}
            		
            		@Override
            		public void onFail(String error) {
            		}
            	}.sendAnalytics("",25,"fb登录上报失败");
                // loginFail is called after the analytics report and clears the saved login data,
                // so isLogin will not replay this map.
                loginFail(e);
            }
        });
    }

    /**
     * Same pattern as fbLoginInfo for a Google account: the status tag is "GO" and the analytics
     * codes are 32 and 34.
     */
    public void goLoginInfo(Map<String ,String> loginMap) {
    	String[] params = {"gameid","person_id","email","family_name", "given_name", "display_name", "entry_type","entry_name","entry_lang", "time"};
    	this.loginMap = loginMap;
		APIUser.ins().sendParam(loginMap, params, "https://login-server.example/Pt/getgoogle", "https://login-server.example/Pt/getgoogle" , new BaseJsonRes() {
			@Override
			public void onMySuccess(String result) {
				// 登录成功，保存登录信息，方便自动登录
				SPUtils.putParam(Constant.ctx, "login_data_map", JSON.toJSONString(FBLogin.this.loginMap));
				SPUtils.putParam(Constant.ctx, "login_data_status", "GO");

				new XCloudService() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFail(String error) {
					}
				}.sendAnalytics("", 32, "google登录成功");

				saveUid(result);
			}

			@Override
			public void onMyFailure(String e) {
				new XCloudService() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFail(String error) {
					}
				}.sendAnalytics("", 34, "google登录上报失败");
				loginFail(e);
			}
		});
    }
    
    /**
     * Same pattern for email and password login with the "XCG" tag. On failure it also shows a
     * mismatch toast pinned to the top of the screen before loginFail.
     */
    public void xcgLoginInfo(Map<String ,String> loginMap) {
    	String[] params = {"email","password","entry_type","entry_name","entry_lang", "time"};
    	this.loginMap = loginMap;
		APIUser.ins().sendParam(loginMap, params, "https://login-server.example/Pt/getxcg_login", "https://login-server.example/Pt/getxcg_login" , new BaseJsonRes() {
			@Override
			public void onMySuccess(String result) {
				// 登录成功，保存登录信息，方便自动登录
				SPUtils.putParam(Constant.ctx, "login_data_map", JSON.toJSONString(FBLogin.this.loginMap));
				SPUtils.putParam(Constant.ctx, "login_data_status", "XCG");

				new XCloudService() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFail(String error) {
					}
				}.sendAnalytics("", 45, "xcloudgame登录成功");

				saveUid(result);
			}

			@Override
			public void onMyFailure(String e) {
				new XCloudService() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFail(String error) {
					}
				}.sendAnalytics("", 46, "xcloudgame登录上报失败");
				Toast toast = Toast.makeText(Constant.ctx, "Usuário / Senha não corresponde!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
				loginFail(e);
			}
		});
    }
    
	/**
	 * Same pattern for guest login keyed by "only_mark" with the "TUR" tag.
	 */
	public void turistaLoginInfo(Map<String, String> loginMap) {
		String[] params = {"only_mark", "entry_type","entry_name","entry_lang", "time"};
		this.loginMap = loginMap;
		APIUser.ins().sendParam(loginMap, params, "https://login-server.example/Pt/only_mark_login", "https://login-server.example/Pt/only_mark_login", new BaseJsonRes() {
			@Override
			public void onMySuccess(String result) {
				// 登录成功，保存登录信息，方便自动登录
				SPUtils.putParam(Constant.ctx, "login_data_map", JSON.toJSONString(FBLogin.this.loginMap));
				SPUtils.putParam(Constant.ctx, "login_data_status", "TUR");
				
				new XCloudService() {
					@Override
					public void onSuccess(String response) {
					}
					
					@Override
					public void onFail(String error) {
					}
				}.sendAnalytics("", 52, "turista登录成功");
				
				saveUid(result);
			}
			
			@Override
			public void onMyFailure(String e) {
				new XCloudService() {
					@Override
					public void onSuccess(String response) {
					}
					
					@Override
					public void onFail(String error) {
					}
				}.sendAnalytics("", 53, "turista登录上报失败");
				loginFail(e);
			}
		});
	}

    /**
     * Removes gidloginid and the saved login map but keeps uid, token and login_data_status, so
     * the next isLogin finds no map and returns false without replaying.
     */
    private void loginFail(String result) {
    	Constant.ON_LOGIN = false;
    	SPUtils.remove(Constant.ctx, "gidloginid");
    	SPUtils.remove(Constant.ctx, "login_data_map");
		if (Constant.pBar != null) {
			Constant.pBar.setVisibility(View.GONE);
		}
		if(mListener != null) {
			mListener.onError(result);
		}
	}
    
    /**
     * Clears the login-in-progress flag first. getString throws on the first missing key and skips
     * the rest: {"uid":"7","token":"t"} saves uid, throws at gidloginid, and never saves token.
     * The listener is still told of success, even for an empty result.
     */
    private void saveUid(String result) {
    	Constant.ON_LOGIN = false;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				String uid = json.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					SPUtils.putParam(Constant.ctx, "uid", uid);
				}
				String gidloginid = json.getString("gidloginid");
				if (!TextUtils.isEmpty(gidloginid)) {
					SPUtils.putParam(Constant.ctx, "gidloginid", gidloginid);
				}
				String token = json.getString("token");
				if (!TextUtils.isEmpty(token)) {
					SPUtils.putParam(Constant.ctx, "token", token);
				}
			} catch (JSONException e) {
				Log.e(TAG, "saveUid: 登录返回数据异常", e);
			}
		}
		if(Constant.loginAct != null) {
			Constant.loginAct.finish();
		}
		
		if(mListener != null) {
			mListener.onSuccess(result);
		}
		
		updateSource();
	}
    
    /**
     * Uploads the source only while default_source is neither "ok" nor equal to the current
     * source. For example, default "Google play" with current source "g1" uploads, and success
     * stores "ok" so no further uploads happen. Expects getSource() to contain a "source" entry.
     */
    private void updateSource() {
		String default_source = (String)SPUtils.getParam(Constant.ctx, "default_source","");
		if (!"ok".equals(default_source) && !ToolUtils.getSource().get("source").equals(default_source) ) {
			new XCloudService() {

				@Override
				public void onSuccess(String result) {
					// 提交成功则不再一直提交
					SPUtils.putParam(Constant.ctx, "default_source", "ok");
				}

				@Override
				public void onFail(String error) {
				}
			}.upSource();
		}
	}
	
	/**
	 * Caches the Facebook LoginManager singleton on first use.
	 */
	private LoginManager getLoginManager() {
		if(loginManager == null) {
			loginManager = LoginManager.getInstance();
		}
		return loginManager;
	}

	/**
	 * The host activity must forward its results here, or the Facebook callbacks never fire.
	 * Before initSdk has created the callback manager, results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * The code is stored before the dialog opens so the success callback can read it.
	 */
	public void login(Activity activity, int code) {
        this.code = code;
		getLoginManager().logInWithReadPermissions(activity, permissions);
	}
	
	/**
	 * Signs out of Facebook and Google, hides the float ball, and removes the token, gidloginid
	 * and saved map. uid and the status tag are kept. The isLogin result is discarded; with the
	 * map gone it returns false without replaying.
	 */
	public void logout() {
		Log.d(TAG, "logout: 注销登陆");
		Constant.ON_LOGIN = false;
		getLoginManager().logOut();
		GoogleLoginService.getInstance().signOut();
		FloatBallOpen.getInstance().setFloatballVisible(false);
		SPUtils.remove(Constant.ctx, "token");
		SPUtils.remove(Constant.ctx, "gidloginid");
		SPUtils.remove(Constant.ctx, "login_data_map");
		isLogin(Constant.ctx);
	}
	
	public void setListener(CallBackListener listener) {
		this.mListener = listener;
	}
    
    /**
     * Replays the saved login with a fresh "time" value, using the stored status tag to pick the
     * flow. Constant.ON_LOGIN works as a guard: while a login is running the method returns true
     * and starts nothing. An unknown tag resets the flag and returns false. Any exception, such as
     * unparsable saved JSON, also returns false.
     */
    public static boolean isLogin(Context ctx) {
    	try {
    		String loginMapStr = (String) SPUtils.getParam(ctx, "login_data_map","");
    		if (TextUtils.isEmpty(loginMapStr)) {
    			return false;
    		}
    		// fastjson rebuilds the map from the string that a success handler saved.
    		Map<String, String> loginMap = JSON.parseObject(loginMapStr, Map.class);
    		loginMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    		
    		String loginStatus = (String) SPUtils.getParam(ctx, "login_data_status","");
    		Log.d(TAG, "isLogin: loginStatus="+loginStatus);
    		// The flag is set here and cleared again by saveUid, loginFail, logout or a Facebook
    		// cancel.
    		if (Constant.ON_LOGIN) {// 登录中
    			return true;
    		} else {
    			Constant.ON_LOGIN = true;
    		}
    		if ("FB".equals(loginStatus)) {
    			FBLogin.getInstance().fbLoginInfo(loginMap);
    		} else if ("GO".equals(loginStatus)) {
    			FBLogin.getInstance().goLoginInfo(loginMap);
    		} else if ("XCG".equals(loginStatus)) {
    			FBLogin.getInstance().xcgLoginInfo(loginMap);
    		} else if ("TUR".equals(loginStatus)) {
    			FBLogin.getInstance().turistaLoginInfo(loginMap);
    		} else {
    			Constant.ON_LOGIN = false;
    			return false;
    		}
    	} catch (Exception e) {
    		Log.e(TAG, "isLogin: 登录信息自动上报失败", e);
    		return false;
    	}
    	
		// 没有保存的uid时返回false
		return !TextUtils.isEmpty((String)SPUtils.getParam(ctx, "uid", ""));
	}
    
    public void logSentFriendRequestEvent() {
    	// Uses the logger that initSdk created with the Facebook app id.
    	Constant.logger.logEvent("sentFriendRequest");
	}
}

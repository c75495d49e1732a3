/*
 * Sells one in-app product by first creating an order on the backend, then running the Google Play
 * Billing purchase, consuming it and having the server verify it. Control runs from goToBuy (order
 * request) to goToPay and launchFlow (store sheet), then onPurchasesUpdated, handlePurchase,
 * onConsumeResponse, payCheckMap and payCheck. Results reach the caller through BuyListener.
 * Constant.isPaying is the shared busy flag that every end path clears. lastPurchase, order_id,
 * amount and currency carry data between the asynchronous steps. Callers should run getInstance,
 * init and setBuyListener before goToBuy; verifications that fail are stored in preferences and
 * retried by ReCheck.
 */
package com.zenvetro.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.kochava.base.Tracker;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.utils.PayCheckThread;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared object is registered as the purchase, consume and acknowledge listener, so every
 * billing result comes back to this instance and its fields.
 */
public class GooglePayManageNew implements PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = "SDK***GooglePayManageNew";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GooglePayManageNew instance;

    private BillingClient billingClient;
    private Activity act;
    /**
     * Product id that goToBuy stores and that the order response handler passes to goToPay when no
     * pay_url is returned.
     */
    private String purchaseId = "";
    /**
     * Together with amount, set by goToBuy, read by the tracking event after a successful
     * verification, then reset to these defaults.
     */
    private String currency = "BRL";
    private String amount = "0";
    /**
     * Verification request of the current check as JSON; saveOrder appends it to the stored retry
     * queue, and a successful check sets it back to null.
     */
    private JSONObject payCheckParam;
    /**
     * Needed because onConsumeResponse only receives a token; the verification and the tracking
     * receipt both read the purchase from here.
     */
    private Purchase lastPurchase;
    private BuyListener buyListener;
    /**
     * The order_id from the server's order response, sent as game_order when the purchase is
     * verified.
     */
    private String order_id;
    private int selectedOfferIndex = 1;
    static final int RC_REQUEST = 10001;


    /**
     * orderSuccess and orderFail cover order creation and the store purchase; payCheckSuccess and
     * payCheckFail report the server verification.
     */
    public interface BuyListener {
        void orderSuccess();
        void orderFail();
        void payCheckSuccess();
        void payCheckFail();
    }

    public static GooglePayManageNew getInstance() {
        if (instance == null) {
            instance = new GooglePayManageNew();
        }
        return instance;
    }

    /**
     * Must run before goToPay or consumePurchase, which use billingClient and would throw a
     * NullPointerException on a null client. The connection opens asynchronously, so purchases can
     * only be queried after onBillingSetupFinished reports OK.
     */
    public void init(Activity act) {
        this.act = act;
        // A previous client is ended only if it is ready; a client that never connected is simply
        // replaced.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        billingClient = BillingClient.newBuilder(act)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "google 支付初始化成功！");
                    // Picks up purchases the app owns but has not finished, for example one whose
                    // consume was interrupted, and runs each through handlePurchase so it is
                    // consumed and verified.
                    queryUnconsumedPurchases();
                } else {
                    Log.w(TAG, "google 支付初始化失败！"  + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: 连接断开");
            }
        });
    }
    private void queryUnconsumedPurchases() {

        Log.d(TAG, "queryUnconsumedPurchases：查询未消费订单！");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        // A non-OK result is ignored with no listener call, and an OK result with no purchases
        // runs the loop zero times.
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.d(TAG, "onPurchasesUpdated: 支付成功====" + purchases);
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "onPurchasesUpdated: 取消付费");
            // Clearing the flag lets goToBuy accept a new purchase.
            Constant.isPaying = false;
            if (buyListener != null) buyListener.orderFail();
        } else {
            Log.w(TAG, "onPurchasesUpdated: 支付出错=====" + billingResult.getResponseCode() + ",\n" + billingResult.getDebugMessage());
            Constant.isPaying = false;
            if (buyListener != null) buyListener.orderFail();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Stored before the state checks so the later consume callback can verify and report this
        // purchase.
        lastPurchase = purchase;
        Log.d(TAG, "handlePurchase Found unacknowledged purchase: " + purchase.getOrderId());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // An unacknowledged purchase is consumed, which leads to onConsumeResponse and server
            // verification; the acknowledge branch ends in onAcknowledgePurchaseResponse, which
            // does not start a verification.
            if (!purchase.isAcknowledged()) {
                String purchaseToken = purchase.getPurchaseToken();
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                billingClient.consumeAsync(consumeParams, this);
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "This purchase is pending.");
        } else {
            Log.d(TAG, "handlePurchase: 未查到待消耗的商品");
        }
    }

    /**
     * On success, onConsumeResponse verifies whatever lastPurchase holds, which is the purchase
     * last passed to handlePurchase.
     */
    public void consumePurchase(String token) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        billingClient.consumeAsync(consumeParams, this);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onConsumeResponse: 商品消耗成功");
            // A successful consume starts the server check for the purchase saved in
            // handlePurchase.
            payCheckMap(lastPurchase);
        } else {
            Log.w(TAG, "onConsumeResponse: 商品消耗失败" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
            Constant.isPaying = false;
            if (buyListener != null) buyListener.orderFail();
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onAcknowledgePurchaseResponse: 商品发货成功");
        } else {
            // A failed acknowledgement clears the busy flag but calls no listener method.
            Constant.isPaying = false;
            Log.e(TAG, "onAcknowledgePurchaseResponse: 商品未发货," + billingResult.getDebugMessage());
        }
    }

    public void dispose(Context context) {
        Log.d(TAG, "destroy: Destroying the manager.");
        // Only a ready client is closed and cleared; the context argument is not read.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
    /**
     * Queries store details for one INAPP product and opens the purchase sheet for each result;
     * the outcome of the purchase arrives later in onPurchasesUpdated.
     */
    public void goToPay(String id){
        purchaseId = id;

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                Log.i(TAG, "onProductDetailsResponse: "+billingResult.getDebugMessage()+",\n"+billingResult.getResponseCode()+","+productDetailsList);
                // An OK response with an empty list launches nothing and calls no listener, so the
                // busy flag stays set.
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && productDetailsList != null){
                    for (ProductDetails details : productDetailsList) {
                        launchFlow(details);
                    }
                }else{
                    Constant.isPaying = false;
                    if (buyListener != null) buyListener.orderFail();
                }
            }
        });
    }

    /**
     * Wraps one ProductDetails in the flow parameters and shows the store sheet over act, which
     * goToBuy or init set to the current Activity.
     */
    private BillingResult launchFlow(ProductDetails details) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        return billingClient.launchBillingFlow(act, billingFlowParams);
    }
    public void goToBuy(Activity act, String productId, String uid, String gameOrder, String currency, String gameGoodId, String gameRole,String amount,String data){
        // A call made while another purchase is in progress returns here with no listener
        // callback.
        if (Constant.isPaying){
            return;
        }
        Constant.isPaying = true;
        this.act = act;
        this.currency = currency;
        this.amount = amount;
        String gid = "29";
        String app_id = "29";
        String shop_channel = "Google play";
        String game_money = "1000";
        // Unix time in seconds, for example 1700000000123 ms divided by 1000 gives "1700000000".
        String time = String.valueOf((System.currentTimeMillis()/1000L));
        String uid_s = uid;
        // An empty uid argument falls back to the stored uid; if that is empty too, the order
        // fails before any request is sent.
        if (TextUtils.isEmpty(uid_s)) {
            uid_s = (String) SPUtils.getParam(Constant.ctx, "uid", "");
            if (TextUtils.isEmpty(uid_s)){
                Log.w("SDK***GooglePayManageNew", "goToBuy: 请先登录");
                Constant.isPaying = false;
                if (buyListener != null) buyListener.orderFail();
                return;
            }

        }
        // A stored sid is required as well; when it is missing, orderFail is reported and the flag
        // cleared.
        String sid = (String) SPUtils.getParam(Constant.ctx, "sid", "");
        if (TextUtils.isEmpty(sid)){
            Log.w("SDK***GooglePayManageNew", "goToBuy: 请先选服");
            Constant.isPaying = false;
            if (buyListener != null) buyListener.orderFail();
            return;
        }
        purchaseId = productId;
        Map<String,String> map = new HashMap<>();
        map.put("uid",uid_s);
        map.put("sid",sid);
        map.put("gid",gid);
        map.put("app_id",app_id);
        map.put("game_order",gameOrder);
        map.put("currency",currency);
        map.put("game_good_id",gameGoodId);
        map.put("channel",shop_channel);
        map.put("product_id",productId);
        map.put("ip",PhoneManager.getIP(Constant.ctx));
        map.put("data",data);
        map.put("time",time);
        map.put("amount",amount);
        map.put("game_money",game_money);
        map.put("role_name",gameRole);
        // Fixed key order handed to sendPayParam with the map: the first thirteen keys are
        // alphabetical, and role_name and ip come last.
        String[] keys = {"amount","app_id","channel","currency","data","game_good_id","game_money","game_order","gid","product_id","sid","time","uid","role_name","ip"};
        APIUser.ins().sendPayParam(map,keys, "https://order.example/Api/order","https://order.example/Api/order", new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                // An empty response does nothing here, so no listener call is made and isPaying
                // stays true.
                if (!TextUtils.isEmpty(msg)){
                    if (buyListener != null) {
                        Log.d(TAG, "onMySuccess: 下单成功");
                        // orderSuccess fires before the response is parsed, so a missing order_id
                        // or pay_url key can still lead to orderFail in the catch block.
                        buyListener.orderSuccess();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        order_id = jsonObject.getString("order_id");
                        String pay_url = jsonObject.getString("pay_url");
                        // A non-empty pay_url sends the user to that page through Constant.act and
                        // ends this flow; otherwise the stored productId goes through Google Play.
                        if (!TextUtils.isEmpty(pay_url)) {
                            Constant.isPaying = false;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(pay_url));
                            Constant.act.startActivity(intent);
                        } else if (!TextUtils.isEmpty(purchaseId)) {
                            goToPay(purchaseId);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "下单失败", e);
                        Constant.isPaying = false;
                        if (buyListener != null) buyListener.orderFail();
                    }
                }
            }

            @Override
            public void onMyFailure(String msg) {
                Constant.isPaying = false;
                if (buyListener != null) buyListener.orderFail();
            }
        });


    }

    /**
     * Builds the verification request from the consumed purchase; only the first product id of the
     * purchase is sent, and time is in seconds like the order request.
     */
    private void payCheckMap(Purchase purchase){
        Map<String,String> map = new HashMap<>();
        map.put("uid", (String) SPUtils.getParam(Constant.ctx, "uid", ""));
        map.put("gid", "29");
        map.put("app_id", "29");
        map.put("package_name", purchase.getPackageName());
        map.put("product_id", purchase.getSkus().get(0));
        map.put("token", purchase.getPurchaseToken());
        // Holds the order_id of the latest order response, including for purchases recovered by
        // init.
        map.put("game_order", order_id);

        map.put("google_order", purchase.getOrderId());
        map.put("time", String.valueOf((System.currentTimeMillis()/1000L)));
        payCheck(map);
    }
    //订单验证
    public void payCheck(final Map<String,String> map){
        // Kept in a field so the success callback can read uid and saveOrder can store the same
        // request.
        payCheckParam = new JSONObject(map);
        // Alphabetical key order passed to sendPayParam with the map.
        String[] keys = {"app_id","game_order","gid","google_order","package_name","product_id","time","token","uid"};
        try {
            APIUser.ins().sendPayParam(map,keys, "https://payment.example/Googlepay/check","https://payment.example/Googlepay/check", new BaseJsonRes() {
                @Override
                public void onMySuccess(String msg) {
                    //在此处报一次kochava
                    try {
                        // The tracking event carries amount parsed as a double, for example "4.99"
                        // gives 4.99, along with the goToBuy currency and the receipt of
                        // lastPurchase.
                        String uid = payCheckParam.getString("uid");
                        // purchase event with price, name, currency and the Google Play receipt
                        Tracker.sendEvent(new Tracker.Event(6)
                                .setPrice(Double.parseDouble(amount))
                                .setName(uid)
                                .setCurrency(currency)
                                .setGooglePlayReceipt(lastPurchase.getOriginalJson(),lastPurchase.getSignature())
                        );
                    } catch (JSONException e) {
                        Log.d(TAG, "onMySuccess: 订单上报kochava失败");
                    }
                    // Reset so the next purchase does not report this amount and currency.
                    amount = "0";
                    currency = "BRL";
                    payCheckParam = null;
                    Constant.isPaying = false;
                    if (buyListener != null) buyListener.payCheckSuccess();
                }

                @Override
                public void onMyFailure(String msg) {
                    Constant.isPaying = false;
                    if (buyListener != null) buyListener.payCheckFail();
                    // A rejected check is saved to the retry queue first, then ReCheck starts.
                    saveOrder();
                    new ReCheck().start();
                }
            });
        } catch (Exception e) {
            // An exception while sending is also saved and retried, but it calls no listener
            // method and leaves isPaying unchanged.
            Log.e(TAG, "payCheck: 异常", e);
            saveOrder();
            new ReCheck().start();
        }
    }

    /**
     * Reads the "pay_checks" JSON array string from preferences, or starts a new array when it is
     * empty, appends the current request tagged with pay_checks_times and writes the array back.
     */
    private void saveOrder(){
        try {
            JSONArray jsonArray = new JSONArray();
            String param = (String) SPUtils.getParam(Constant.ctx, "pay_checks","");
            if (!TextUtils.isEmpty(param)){
                jsonArray = new JSONArray(param);
            }
            // payCheckParam is non-null here because payCheck sets it before any path that calls
            // saveOrder.
            payCheckParam.put("pay_checks_times","9");
            jsonArray.put(payCheckParam);
            SPUtils.putParam(Constant.ctx, "pay_checks",jsonArray);
        } catch (JSONException e) {
            Log.e(TAG, "saveOrder: "+e.getMessage(), e);
        }
    }


    public void setBuyListener(BuyListener buyListener) {
        this.buyListener = buyListener;
    }

    /**
     * Runs three rounds; each waits 180 seconds and then starts a PayCheckThread, so the last one
     * starts about nine minutes after a failed check.
     */
    class ReCheck extends Thread{

        @Override
        public void run() {
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(180 * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new PayCheckThread().start();
            }
        }
    }
}

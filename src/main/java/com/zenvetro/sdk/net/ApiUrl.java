/*
 * Holds the endpoint URLs the SDK posts to, as interface constants that are implicitly public,
 * static and final. Most are HOST_URL plus Service_Path plus an endpoint name. The order, share
 * and floating-menu endpoints sit under other paths on the same host, and the Google pay check
 * uses a separate host.
 */
package com.zenvetro.sdk.net;

public interface ApiUrl {
    /**
     * APIUser also uses this text as the part masked when logging URLs, so changing it changes
     * what gets hidden in logs.
     */
    String HOST_URL = "https://api.example/";
    String Service_Path = "Pt/";
    String Register_URL = HOST_URL + Service_Path + "getxcg_reg";
    String ResetPwd_URL = HOST_URL + Service_Path + "get_reset";
    String Create_Role_URL = HOST_URL + Service_Path + "userinfo";
    String Upgrade_URL = HOST_URL + Service_Path + "userup";
    String Order_New_URL = HOST_URL + "Api/order";
    String Upsource_URL = HOST_URL + Service_Path + "getsource";

    String GetSid_URL = HOST_URL + Service_Path + "getsid";
    String GetPhoneInfo_URL = HOST_URL + Service_Path + "getandroid";
    String GetEmail_URL = HOST_URL + Service_Path + "getxcg_login";
    String GetFB_URL = HOST_URL + Service_Path + "getfbandroiddata";
    String GetGO_URL = HOST_URL + Service_Path + "getgoogle";
    String Upload_URL = HOST_URL + Service_Path + "upload";
    String Analytics_URL = HOST_URL + Service_Path + "buried";

    String Share_URL = HOST_URL + "Suspension/share";
    String Share_cdk_URL = HOST_URL + "Suspension/share_cdk";
    String Float_Item_URL = HOST_URL + "Suspension/getsuspension";
    String Share_Type_URL = HOST_URL + "Suspension/share_type";
    String Account_binding_URL = HOST_URL + "Suspension/login_method";

    String LOAD_AK_URL = HOST_URL + Service_Path + "accountkit#facebook";
    String PayCheck_Google_URL = "https://billing.example/Googlepay/check";
    String GetTurista_URL = HOST_URL + Service_Path + "only_mark_login";

}

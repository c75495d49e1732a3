package com.zenvetro.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.NetworkCheck;
import com.zenvetro.sdk.utils.NetCheckUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Diagnostic screen showing whether a network is available, plus per-region success counts and
 * latency buckets read from the Constant lists.
 */
public class NetWorkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_work);
        TextView status=findViewById(R.id.tv_network_status);
        if(NetCheckUtils.isNetworkAvailable(this)){
            status.setText("isNetworkAvailable: Availabel");
        }else{
            status.setText("isNetworkAvailable: Unavailabel");
        }
        // The thresholds are upper bounds in ms. GO and BR use 50/100/200, while US uses
        // 100/200/300.
        setNetworkActivity(findViewById(R.id.tv_go60), findViewById(R.id.tv_go300), findViewById(R.id.tv_go600), findViewById(R.id.tv_goyc), Constant.GO_60_LIST, Constant.GO_300_LIST, Constant.GO_600_LIST, "GO", new Integer[]{50, 100, 200});
        setNetworkActivity(findViewById(R.id.tv_br60), findViewById(R.id.tv_br300), findViewById(R.id.tv_br600), findViewById(R.id.tv_bryc), Constant.BR_60_LIST, Constant.BR_300_LIST, Constant.BR_600_LIST, "BR", new Integer[]{50, 100, 200});
        setNetworkActivity(findViewById(R.id.tv_us60), findViewById(R.id.tv_us300), findViewById(R.id.tv_us600), findViewById(R.id.tv_usyc), Constant.US_60_LIST, Constant.US_300_LIST, Constant.US_600_LIST, "US", new Integer[]{100, 200, 300});

    }
    private void networkType(){
        NetCheckUtils.getAPNType(this);
    }
    /**
     * For each list, the sum of getSuc is shown over the list size. Only the 600 list is also
     * split into latency buckets.
     */
    private void setNetworkActivity(TextView suc60,TextView suc300,TextView suc600,TextView timesuc600,
                                    List<NetworkCheck> suc60tlist,List<NetworkCheck> suc300list,List<NetworkCheck> suc600list,
                                    String txt,Integer[] yc){
        int lostsuc=0;
        for (int i = 0; i <suc60tlist.size() ; i++) {
            int a = suc60tlist.get(i).getSuc();
            lostsuc=lostsuc+a;
        }
        suc60.setText(txt+" 60 : " + lostsuc+"/"+suc60tlist.size());
        lostsuc=0;
        for (int i = 0; i <suc300list.size() ; i++) {
            int a = suc300list.get(i).getSuc();
            lostsuc=lostsuc+a;
        }
        suc300.setText(txt+" 300 : " + lostsuc+"/"+suc300list.size());
        lostsuc=0;
        int loss=0;
        int yc00=0;
        int yc01=0;
        int yc02=0;
        int yc03=0;
        for (int i = 0; i <suc600list.size() ; i++) {
            int a = suc600list.get(i).getSuc();
            lostsuc=lostsuc+a;
            long yconce = suc600list.get(i).getYc();
            // A negative latency counts as a timeout. Bounds are inclusive: with {50,100,200}, 50
            // goes to the first bucket, 51 to the second and 250 to the last.
            if (yconce<0){
                loss++;
            }else if (yconce<=yc[0]){
                yc00++;
            }else if (yconce<=yc[1]){
                yc01++;
            }else if (yconce<=yc[2]){
                yc02++;
            }else {
                yc03++;
            }
        }
        suc600.setText(txt+" 600 : " + lostsuc+"/"+suc600list.size());
        DecimalFormat f = new DecimalFormat("0.00");
        // Each bucket is shown as a percentage of the 600 list size, for example 3 of 8 gives
        // 37.50%. With an empty list the double division yields NaN instead of throwing.
        timesuc600.setText("timeout: "+f.format((Double.valueOf(loss)/suc600list.size()*100))+"%\n"+yc[0]+"ms: "+f.format((Double.valueOf(yc00)/suc600list.size()*100))+"%\n"+yc[1]+"ms: "+f.format((Double.valueOf(yc01)/suc600list.size()*100))+"%\n"+yc[2]+"ms: "+f.format((Double.valueOf(yc02)/suc600list.size()*100))+"%\n>"+yc[2]+"ms: "+f.format((Double.valueOf(yc03)/suc600list.size()*100))+"%");
    }
}

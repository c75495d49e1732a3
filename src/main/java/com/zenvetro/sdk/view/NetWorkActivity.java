/*
 * Shows a diagnostic screen with current network availability and probe statistics for three
 * groups labelled GO, BR and US. Each group's three lists of NetworkCheck results are read from
 * static Constant fields. For each group, setNetworkActivity writes success totals for the 60, 300
 * and 600 lists into four TextViews. For the 600 list it also writes a delay histogram whose
 * bucket bounds are chosen per group.
 */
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
        // The bounds are upper limits in ms for the first three delay buckets. US uses wider
        // limits (100/200/300) than GO and BR (50/100/200).
        setNetworkActivity(findViewById(R.id.tv_go60), findViewById(R.id.tv_go300), findViewById(R.id.tv_go600), findViewById(R.id.tv_goyc), Constant.GO_60_LIST, Constant.GO_300_LIST, Constant.GO_600_LIST, "GO", new Integer[]{50, 100, 200});
        setNetworkActivity(findViewById(R.id.tv_br60), findViewById(R.id.tv_br300), findViewById(R.id.tv_br600), findViewById(R.id.tv_bryc), Constant.BR_60_LIST, Constant.BR_300_LIST, Constant.BR_600_LIST, "BR", new Integer[]{50, 100, 200});
        setNetworkActivity(findViewById(R.id.tv_us60), findViewById(R.id.tv_us300), findViewById(R.id.tv_us600), findViewById(R.id.tv_usyc), Constant.US_60_LIST, Constant.US_300_LIST, Constant.US_600_LIST, "US", new Integer[]{100, 200, 300});

    }
    private void networkType(){
        NetCheckUtils.getAPNType(this);
    }
    private void setNetworkActivity(TextView suc60,TextView suc300,TextView suc600,TextView timesuc600,
                                    List<NetworkCheck> suc60list,List<NetworkCheck> suc300list,List<NetworkCheck> suc600list,
                                    String txt,Integer[] delayBounds){
        int sucCount=0;
        // Sums getSuc over the list and shows it as "sum/size", for example "GO 60 : 57/60".
        for (int i = 0; i <suc60list.size() ; i++) {
            int a = suc60list.get(i).getSuc();
            sucCount=sucCount+a;
        }
        suc60.setText(txt+" 60 : " + sucCount+"/"+suc60list.size());
        sucCount=0;
        for (int i = 0; i <suc300list.size() ; i++) {
            int a = suc300list.get(i).getSuc();
            sucCount=sucCount+a;
        }
        suc300.setText(txt+" 300 : " + sucCount+"/"+suc300list.size());
        sucCount=0;
        int loss=0;
        int bucket0=0;
        int bucket1=0;
        int bucket2=0;
        int bucket3=0;
        for (int i = 0; i <suc600list.size() ; i++) {
            int a = suc600list.get(i).getSuc();
            sucCount=sucCount+a;
            long delay = suc600list.get(i).getDelay();
            // A negative delay counts as a timeout. Other delays fall into the first bucket whose
            // bound they do not exceed. With bounds {50, 100, 200}, 50 goes to bucket0, 75 to
            // bucket1 and 250 to bucket3.
            if (delay<0){
                loss++;
            }else if (delay<=delayBounds[0]){
                bucket0++;
            }else if (delay<=delayBounds[1]){
                bucket1++;
            }else if (delay<=delayBounds[2]){
                bucket2++;
            }else {
                bucket3++;
            }
        }
        suc600.setText(txt+" 600 : " + sucCount+"/"+suc600list.size());
        DecimalFormat f = new DecimalFormat("0.00");
        // Each percentage is count / list size * 100 in double arithmetic, formatted to two
        // decimals; 3 of 600 gives "0.50%". An empty 600 list divides by zero as a double, which
        // yields NaN rather than an exception.
        timesuc600.setText("timeout: "+f.format((Double.valueOf(loss)/suc600list.size()*100))+"%\n"+delayBounds[0]+"ms: "+f.format((Double.valueOf(bucket0)/suc600list.size()*100))+"%\n"+delayBounds[1]+"ms: "+f.format((Double.valueOf(bucket1)/suc600list.size()*100))+"%\n"+delayBounds[2]+"ms: "+f.format((Double.valueOf(bucket2)/suc600list.size()*100))+"%\n>"+delayBounds[2]+"ms: "+f.format((Double.valueOf(bucket3)/suc600list.size()*100))+"%");
    }
}

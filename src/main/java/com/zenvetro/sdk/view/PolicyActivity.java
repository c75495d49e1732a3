package com.zenvetro.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvetro.sdk.R;

/**
 * Shows a policy document from its layout. The screen that opened it finished itself, so the back
 * button opens that screen again. The other policy screens extend this one with their own layout
 * and return screen.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PolicyActivity.this, getReturnActivity());
                startActivity(intent);
                finish();
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.activity_policy;
    }

    protected Class<?> getReturnActivity() {
        return RegisterActivity.class;
    }
}

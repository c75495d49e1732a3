package com.zenvetro.sdk.view;

import com.zenvetro.sdk.R;

/**
 * The second policy document, opened from RegisterActivity.
 */
public class Policy2Activity extends PolicyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_policy2;
    }

    @Override
    protected Class<?> getReturnActivity() {
        return RegisterActivity.class;
    }
}

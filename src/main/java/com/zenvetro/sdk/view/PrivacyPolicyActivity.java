/*
 * Supplies PolicyActivity with the privacy layout and makes its back button return to
 * LoginActivity.
 */
package com.zenvetro.sdk.view;

import com.zenvetro.sdk.R;

/**
 * The Privacy Policy, opened from LoginActivity.
 */
public class PrivacyPolicyActivity extends PolicyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected Class<?> getReturnActivity() {
        return LoginActivity.class;
    }
}

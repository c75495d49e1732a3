package com.zenvetro.sdk.view;

import com.zenvetro.sdk.R;

/**
 * The Terms of Use, opened from LoginActivity.
 */
public class TermsOfUseActivity extends PolicyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terms_of_use;
    }

    @Override
    protected Class<?> getReturnActivity() {
        return LoginActivity.class;
    }
}

// Stand-in for the Facebook SDK (sign-in service, not rebuilt): sign-in results go straight to the
// callback registered with LoginManager, so there is no activity result to route.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

// Small replacement for androidx.appcompat's AppCompatActivity: the screens that extend it use
// only what android.app.Activity has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

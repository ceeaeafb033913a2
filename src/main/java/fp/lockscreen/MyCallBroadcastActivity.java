/*
 * Publishes the live instance in a static field from onCreate until onDestroy.
 */
package fp.lockscreen;

import android.app.Activity;
import android.os.Bundle;

/**
 * A blank activity that MyLockService starts with its window and finishes when it stops; while it
 * lives it is the Context that the pattern check reads the stored pattern with.
 */
public class MyCallBroadcastActivity extends Activity {
    public static MyCallBroadcastActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Clears only if no newer instance has replaced this one, so a late destroy of an old copy
        // does not null out the live one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

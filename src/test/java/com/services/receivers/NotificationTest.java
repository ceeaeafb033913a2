/*
 * Robolectric tests of the notification list in the lock window. setUp installs a fake package
 * com.a with an icon and a launcher activity, leaves com.b uninstalled and opens the lock window.
 * post pushes a notification through a freshly created NotificationService and lays the window
 * out, and assertShown checks the adapter, the laid-out rows and the header and clear-button
 * visibility together. The tests expect posts from any service instance to reach the open window,
 * one row per package with the newest first, and rows to be removable by swipe or by the clear
 * button.
 */
package com.services.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.drawable.*;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.*;
import fp.lockscreen.R;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    LockScreen ls;
    View w;
    RecyclerView rv;
    /**
     * Distinct instance compared by identity to prove the installed app icon is used.
     */
    Drawable appIcon = new ColorDrawable(1);

    @Before
    public void setUp() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.a";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.a";
        shadowOf(pm).installPackage(pi);
        shadowOf(pm).setApplicationIcon("com.a", appIcon);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.a";
        ri.activityInfo.name = "com.a.Main";
        // Launcher entry that a row click is expected to start.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.a"), ri);
        ls = new LockScreen();
        w = ls.window();
        rv = w.findViewById(R.id.notif_recycler_view);
    }

    void post(String pkg, String title) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(title + "!").build();
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
        layout();
    }

    void layout() {
        // Idles first so posted updates reach the adapter, measures and lays out at 480 by 800 so
        // rows exist, then idles again for work posted by layout.
        ShadowLooper.idleMainLooper();
        w.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        w.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    View row(int i) {
        // The view holder is null until the row is laid out, so call this only after layout.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    String title(int i) {
        return ((TextView) row(i).findViewById(R.id.tvNotifTitle)).getText() + " "
                + ((TextView) row(i).findViewById(R.id.tvNotifText)).getText();
    }

    Drawable icon(int i) {
        return ((ImageView) row(i).findViewById(R.id.ivNotifIcon)).getDrawable();
    }

    void assertShown(int rows) {
        layout();
        assertEquals(rows, rv.getAdapter().getItemCount());
        // Child count checks that rows were really laid out, not just counted by the adapter.
        assertEquals(rows, rv.getChildCount());
        // Header text and clear button show only when at least one row exists.
        int v = rows > 0 ? View.VISIBLE : View.GONE;
        assertEquals(v, w.findViewById(R.id.tvNotifInfo).getVisibility());
        assertEquals(v, w.findViewById(R.id.btnCLear).getVisibility());
    }

    @Test
    public void postedNotificationsShowNewestFirstOnePerPackage() {
        assertShown(0);
        post("com.a", "A1");
        post("com.b", "B1");
        assertShown(2);
        assertEquals("B1 B1!", title(0));
        // com.b is not installed, so its row is expected to use this bundled drawable instead of
        // an app icon.
        assertEquals(R.drawable.abc_btn_check_to_on_mtrl_000, shadowOf(icon(0)).getCreatedFromResId());
        assertEquals("A1 A1!", title(1));
        assertSame(appIcon, icon(1));
        // A second post from com.a replaces its row and moves it to the top instead of adding a
        // third.
        post("com.a", "A2");
        assertShown(2);
        assertEquals("A2 A2!", title(0));
        assertEquals("B1 B1!", title(1));
    }

    @Test
    public void tapGoesToFirstPageAndOpensTheApp() {
        post("com.a", "A1");
        // The pager starts on page 1; a click is expected to return to page 0 and launch
        // com.a.Main from the resolve info above.
        assertEquals(1, ls.service.viewPager.getCurrentItem());
        row(0).performClick();
        assertEquals(0, ls.service.viewPager.getCurrentItem());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.a.Main", started.getComponent().getClassName());
    }

    @Test
    public void swipeRemovesRowAndHidesWhenEmpty() throws Exception {
        post("com.a", "A1");
        post("com.b", "B1");
        // The helper's callback is private, so it is read by reflection from the helper, which the
        // RecyclerView holds as its first item decoration.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(0));
        cb.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertShown(1);
        assertEquals("A1 A1!", title(0));
        post("com.a", "A2");
        assertShown(1);
        assertEquals("A2 A2!", title(0));
        // Swiping right removes a row too; with no rows left the header and clear button hide, and
        // a new post shows them again.
        cb.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        assertShown(0);
        post("com.a", "A3");
        assertShown(1);
    }

    @Test
    public void clearEmptiesTheList() {
        post("com.a", "A1");
        post("com.b", "B1");
        w.findViewById(R.id.btnCLear).performClick();
        assertShown(0);
        post("com.a", "A2");
        assertShown(1);
        // After the service is destroyed the window no longer updates, so B2 adds no second row.
        ls.controller.destroy();
        post("com.b", "B2");
        assertShown(1);
    }
}

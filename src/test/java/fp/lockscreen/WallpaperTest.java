/*
 * Tests ThemesActivity's wallpaper list and CropBgActivity against a local MockWebServer. The
 * first GET to each path is answered with a 200 by 200 red JPEG; any other request gets the list
 * JSON if its body is category=wallpapers, or an empty body otherwise. The list address reaches
 * the app through the wallpaper.list.url system property, which setUp sets and tearDown clears.
 * Loading runs off the main thread, so waitFor polls a condition while draining the main looper,
 * for up to 5 s. Native graphics mode gives real pixels for compressing, decoding and getPixel.
 */
package fp.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.services.receivers.LockScreen;
import java.io.File;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    MockWebServer server = new MockWebServer();
    /**
     * The set is concurrent because the dispatcher runs on server threads; it records every path
     * requested.
     */
    Set<String> gets = ConcurrentHashMap.newKeySet();
    /**
     * Marked volatile because tests change it while the dispatcher thread reads it.
     */
    volatile String list;

    @Before
    public void setUp() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Buffer jpg = new Buffer();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpg.outputStream());
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                // add runs first and returns false for a path already seen, so a repeat GET of the
                // same path falls through to the list answer; every path is recorded, whatever the
                // method.
                if (gets.add(r.getPath()) && r.getMethod().equals("GET")) {
                    return new MockResponse().setBody(jpg.clone());
                }
                return new MockResponse().setBody(r.getBody().readUtf8().equals("category=wallpapers") ? list : "");
            }
        });
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // %1$s and %2$d reuse the base URL and the index, so entry 1 points to paths /i1 (full
        // image) and /t1 (thumbnail).
        String u = server.url("/").toString(), item = "{\"imageurl\":\"%si%d\",\"thumburl\":\"%1$st%2$d\"}";
        list = "{\"success\":1,\"wallpapers\":[" + String.format(item, u, 0) + "," + String.format(item, u, 1) + "]}";
        System.setProperty("wallpaper.list.url", server.url("/list").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("wallpaper.list.url");
        server.shutdown();
    }

    void waitFor(BooleanSupplier done) {
        // The deadline is 5,000,000,000 ns, which is 5 s; each pass idles the main looper so
        // posted results can arrive.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    ActivityController<ThemesActivity> themes(boolean loads) {
        ActivityController<ThemesActivity> t = Robolectric.buildActivity(ThemesActivity.class).setup();
        if (loads) {
            // The adapter appears only after the list has been fetched and parsed.
            waitFor(() -> t.get().gridView.getAdapter() != null);
        }
        return t;
    }

    @Test
    public void listShowsOneThumbnailPerWallpaper() {
        assertEquals(2, themes(true).get().gridView.getAdapter().getCount());
        waitFor(() -> gets.contains("/t0") && gets.contains("/t1"));
    }

    @Test
    public void tappedWallpaperIsCroppedSavedAndShownOnLockScreen() {
        ActivityController<ThemesActivity> t = themes(true);
        ThemesActivity a = t.get();
        // Position 1 with id 1 picks the second wallpaper; its full image /i1 is expected to be
        // downloaded before the crop screen is started for a result.
        a.gridView.performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropBgActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(gets.contains("/i1"));
        ActivityController<CropBgActivity> cc = Robolectric.buildActivity(CropBgActivity.class, crop).setup();
        CropBgActivity c = cc.get();
        waitFor(() -> c.cropView != null);
        shadowOf(c).clickMenuItem(R.id.action_save);
        waitFor(c::isFinishing);
        // -1 is RESULT_OK.
        assertEquals(-1, shadowOf(c).getResultCode());
        String file = new File(c.getFilesDir(), "lock_bg.jpg").getPath();
        Bitmap saved = BitmapFactory.decodeFile(file);
        // The crop is expected to be 5:8, i.e. 0.625 within 0.02, e.g. 250 by 400.
        assertEquals(5 / 8f, saved.getWidth() / (float) saved.getHeight(), 0.02);
        // Handing RESULT_OK back to ThemesActivity is what stores themePath.
        shadowOf(a).receiveResult(crop, -1, null);
        assertEquals(file, PreferenceManager.getDefaultSharedPreferences(a).getString("themePath", null));
        cc.destroy();
        t.destroy();
        View w = new LockScreen().window();
        // Gives the image views a real size for the image loading to fit into.
        w.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        w.layout(0, 0, 480, 800);
        for (int id : new int[] {R.id.ivMain, R.id.ivBlur}) {
            ImageView iv = w.findViewById(id);
            waitFor(() -> iv.getDrawable() != null);
            Bitmap shown = ((GlideBitmapDrawable) iv.getDrawable()).getBitmap();
            int p = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            // The centre pixel must be strongly red in both the main image and the blurred one,
            // which matches the red wallpaper that was saved.
            assertTrue(Color.red(p) > 200 && Color.green(p) < 60);
        }
    }

    @Test
    public void eachFailedListSaysSoAndLeavesScreenEmpty() throws Exception {
        // The four failures are an empty list, success 0, a body that is not JSON, and no server
        // at all (shut down in the last round); the toast count rises by one each round.
        String[] bodies = {"{\"success\":1,\"wallpapers\":[]}", "{\"success\":0}", "<html>", null};
        for (int i = 0; i < 4; i++) {
            list = bodies[i];
            if (i == 3) {
                server.shutdown();
            }
            ThemesActivity a = themes(false).get();
            CountDownLatch done = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch drops only after
            // every task queued before it has finished; the idle that follows runs their
            // main-thread results.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
            ShadowLooper.idleMainLooper();
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Could not load wallpapers", ShadowToast.getTextOfLatestToast());
            assertNull(a.gridView.getAdapter());
        }
    }

    @Test
    public void undecodableImageSaysSoAndCloses() {
        // The path names no file, so saving is expected to show a toast and finish.
        CropBgActivity c = Robolectric.buildActivity(CropBgActivity.class, new Intent().putExtra("path", "/none.jpg")).setup().get();
        shadowOf(c).clickMenuItem(R.id.action_save);
        waitFor(c::isFinishing);
        assertEquals("could not find image", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Wallpaper picker. onCreate starts WallpaperListTask with this activity as its callback, and
 * onWallpapersLoaded fills a grid with Glide-loaded thumbnails. A tap downloads the full image
 * with OkHttp on a background task into the cache directory, then opens CropBgActivity for a
 * result. When that screen returns OK, the path lock_bg.jpg under the files directory is stored as
 * themePath; this class only records that path and never writes the file. Every failure ends in a
 * toast.
 */
package fp.lockscreen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.services.receivers.AppLoadCallback;
import com.services.receivers.WallpaperItem;
import com.services.receivers.WallpaperListTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The wallpaper screen: lists the wallpapers, downloads the tapped one and lets it be cropped. */
public class ThemesActivity extends AppCompatActivity implements AppLoadCallback {
    GridView gridView;

    /** The maker's certificate is not in the project: this matches no certificate. */
    public static String getSignatureHex() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gridView = (GridView) findViewById(R.id.gridView);
        // Results arrive through onWallpapersLoaded or onLoadFailed below.
        new WallpaperListTask(this, this).execute();
    }

    @Override
    public void onWallpapersLoaded(final ArrayList<WallpaperItem> wallpapers, boolean fromCache) {
        gridView.setAdapter(new ArrayAdapter<WallpaperItem>(this, R.layout.item_wallpaper, wallpapers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when one is given. The row layout's root must be an
                // ImageView for the cast.
                ImageView imageView = (ImageView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_wallpaper, parent, false));
                // Glide tied to this activity, so loads follow its lifecycle. Loading into a
                // reused view replaces any load still pending for it.
                Glide.with(ThemesActivity.this).load(getItem(position).thumbUrl).into(imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same list the adapter was built on, so grid positions index it
                // directly.
                downloadWallpaper(wallpapers.get(position).imageUrl);
            }
        });
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(this, "Could not load wallpapers", Toast.LENGTH_SHORT).show();
    }

    void downloadWallpaper(final String url) {
        Toast.makeText(this, "Downloading..", Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                // The same file every time, so each download overwrites the last one.
                File file = new File(getCacheDir(), "download.jpg");
                try {
                    // A blocking call, made on the task's background thread.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    if (!response.isSuccessful()) {
                        // A non-success status counts as a failure, just like a network error.
                        return null;
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    // The whole body is read into memory before it is written out.
                    out.write(response.body().bytes());
                    out.close();
                    return file;
                } catch (IOException e) {
                    // Null makes onPostExecute show the failure toast on the main thread.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    Toast.makeText(ThemesActivity.this, "Could not download wallpaper", Toast.LENGTH_SHORT).show();
                } else {
                    // onActivityResult checks only the result code, since this is the only screen
                    // this activity starts for a result.
                    startActivityForResult(new Intent(ThemesActivity.this, CropBgActivity.class)
                            .putExtra("path", file.getAbsolutePath()), 1);
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("themePath", getFilesDir() + "/lock_bg.jpg").commit();
            Toast.makeText(this, "Wallpaper set", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just finishes, returning to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

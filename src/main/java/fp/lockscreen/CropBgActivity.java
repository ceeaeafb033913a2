/*
 * Lets the user crop an image to a fixed 5:8 frame and save it as the lock background. onCreate
 * decodes the file named by the "path" extra on a background task, bounded by the screen size, and
 * then layers a CropImageView over the content. The save menu item crops the image and writes it
 * as JPEG to lock_bg.jpg in app-private storage on a second task. The activity closes with
 * RESULT_OK only when compress succeeded.
 */
package fp.lockscreen;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropBgActivity extends AppCompatActivity {
    CropImageView cropView;
    /**
     * Screen size in pixels, used as the bounds passed to the decoder.
     */
    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_bg);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog progressDialog = new ProgressDialog(CropBgActivity.this);

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // The height bound is 100 pixels short of the screen; on a 1080x1920 screen the
                // bounds are 1080x1820. A null result closes the activity with a toast.
                return ImageUtils.decodeFileBitmap(getIntent().getStringExtra("path"), screenWidth, screenHeight - 100);
            }


            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The dialog shown in onPreExecute is dismissed before either outcome is handled.
                progressDialog.dismiss();
                if (bitmap != null) {
                    cropView = new CropImageView(getApplicationContext());
                    cropView.setImageBitmap(bitmap);
                    cropView.setBackgroundColor(Color.BLACK);
                    // The crop box keeps width 5 to height 8 and the user cannot change its shape;
                    // a box 500 pixels wide is 800 high.
                    cropView.setAspectRatio(5, 8);
                    cropView.setFixedAspectRatio(true);
                    // addContentView layers the crop view over the inflated layout rather than
                    // replacing it.
                    addContentView(cropView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                } else {
                    Toast.makeText(getApplicationContext(), "could not find image", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage("please wait..");
                progressDialog.show();
            }

        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.crop_bg, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_save && cropView != null) {
            // Does nothing until the image has loaded, since cropView is assigned only in the
            // decode task's onPostExecute.
            saveCroppedBitmap(cropView.getCroppedImage());
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveCroppedBitmap(final Bitmap bitmap) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Every save overwrites the same file, so only the latest crop is kept.
                    String filePath = getFilesDir() + "/lock_bg.jpg";
                    File file = new File(filePath);
                    FileOutputStream out = new FileOutputStream(file);
                    // Quality 100 keeps JPEG loss minimal; compress reports a failed encode by
                    // returning false rather than throwing.
                    boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    return saved;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPreExecute() {
                Toast.makeText(CropBgActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // Reports RESULT_OK only when the file was written; a failed write closes with
                // RESULT_CANCELED.
                if (saved) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }.execute();

    }
}

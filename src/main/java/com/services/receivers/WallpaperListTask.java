/*
 * Fetches a wallpaper list off the main thread and hands it to an AppLoadCallback. doInBackground
 * POSTs the form field category=wallpapers to listUrl and returns the raw body, or null on a
 * network error. onPostExecute passes that body to parseWallpaperList, which expects a JSON object
 * whose "success" is 1 and whose "wallpapers" array gives one WallpaperItem per entry from
 * "imageurl" and "thumburl". The listener gets the list only when it is non-empty; every other
 * outcome goes to onLoadFailed.
 */
package com.services.receivers;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListTask extends AsyncTask<Void, Void, String> {
    Context context;
    AppLoadCallback listener;
    private static String wallpapersListKey = "wallpapers";
    /**
     * Filled by parseWallpaperList and handed to the listener as it stands.
     */
    public ArrayList<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();
    /**
     * A wallpaper.list.url system property overrides the endpoint; the built-in default applies
     * when the property is unset.
     */
    private String listUrl = System.getProperty("wallpaper.list.url", "http://www.wallpaper-host.example/wallpapers/getlist_from_category.php");
    JSONArray wallpaperArray = null;

    public WallpaperListTask(Context context, AppLoadCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    protected String fetchWallpaperList(Void... params) {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder().add("category", "wallpapers").build();
        Request request = new Request.Builder().url(listUrl).post(body).build();

        String responseString;
        try {
            Response response = client.newCall(request).execute();
            // string() reads the whole body as text and the HTTP status is not checked here, so a
            // body that is not JSON surfaces in parseWallpaperList as a JSONException.
            responseString = response.body().string();
        } catch (IOException e) {
            // A network failure yields null, which parseWallpaperList reports as a failure.
            responseString = null;
        }
        return responseString;
    }


    protected void parseWallpaperList(String content) {
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                int success = jsonObject.getInt("success");
                // Any "success" value other than 1 is reported as a failure.
                if (success == 1) {
                    wallpaperArray = jsonObject.getJSONArray(wallpapersListKey);
                    for (int i = 0; i < wallpaperArray.length(); i++) {
                        JSONObject wallpaperObject = wallpaperArray.getJSONObject(i);
                        // A missing key in any entry throws JSONException, which abandons the
                        // whole list and reports onLoadFailed even if earlier entries were read.
                        String path = wallpaperObject.getString("imageurl"), thumbPath = wallpaperObject.getString("thumburl");
                        WallpaperItem wallpaperItem = new WallpaperItem(path, thumbPath);
                        wallpapers.add(wallpaperItem);
                    }
                    if (wallpapers.size() > 0) {
                        listener.onWallpapersLoaded(wallpapers, false);
                    } else {
                        listener.onLoadFailed();
                    }
                } else {
                    listener.onLoadFailed();
                }
            } catch (JSONException e) {
                listener.onLoadFailed();
            } catch (Exception e) {
            }
        } else {
            listener.onLoadFailed();
        }
        super.onPostExecute(content);
    }

    @Override
    protected String doInBackground(Void... voids) {
        return fetchWallpaperList(voids);
    }

    @Override
    protected void onPostExecute(String s) {
        parseWallpaperList(s);
    }
}

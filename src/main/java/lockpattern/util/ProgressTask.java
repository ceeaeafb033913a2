/*
 * AsyncTask base that shows a given view before the work starts and hides it after the result or
 * after cancellation; a null view is allowed. Subclasses supply doInBackground. A subclass that
 * overrides these callbacks must call super, or the view stays visible.
 */
package lockpattern.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

/**
 * An AsyncTask that shows a progress view while it runs.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Object, Object, Object> {
    private final View progressView;

    public ProgressTask(Context context, View progressView) {
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCancelled() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}

/*
 * Runnable that shows a short toast made of the save success string with the held message appended
 * directly, with no separator, using the activity's application context.
 */
package app.action;

import android.widget.Toast;

import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.easytouch.ScreenCaptureImageActivity;

public class SaveSuccessToast implements Runnable {

    public final ScreenCaptureImageActivity activity;
    public final String message;

    public SaveSuccessToast(ScreenCaptureImageActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.str_save_success) + message, Toast.LENGTH_SHORT).show();
    }
}

package app.quicktools;

import android.content.Intent;
import android.os.AsyncTask;

import com.zallabex.assistance.easytouch.BoostPhoneActivity;
import com.zallabex.assistance.service.EasyTouchService;

/**
 * Runs the boost action (1009) after a 300 ms wait. Only the wait runs off the main thread; the
 * action itself runs on the main thread, in onPostExecute.
 */
public class AsyncWorker {
    public final EasyTouchService service;

    public AsyncWorker(EasyTouchService service) {
        this.service = service;
    }

    /**
     * Waits while the press animation plays, then closes the panel and opens BoostPhoneActivity
     * with "floating" true.
     */
    public class BackgroundTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            service.popup.dismiss();
            Intent intent = new Intent(service, BoostPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("floating", true);
            service.startActivity(intent);
        }
    }
}

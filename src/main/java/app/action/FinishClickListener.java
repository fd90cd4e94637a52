/*
 * Dialog click listener that closes the held TransparentActivity on any button it is attached to,
 * ignoring which button was pressed.
 */
package app.action;

import android.content.DialogInterface;

import com.zallabex.assistance.easytouch.TransparentActivity;

public class FinishClickListener implements DialogInterface.OnClickListener {

    public final TransparentActivity activity;

    public FinishClickListener(TransparentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}

/*
 * Asks the user to confirm leaving: the constructor inflates exit_dialog, wires its two buttons
 * and shows itself, so callers only need to construct it.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zallabex.assistance.easytouch.MainActivity;
import com.zallabex.assistance.easytouch.R;

/**
 * Exit confirmation that shows itself when constructed. OK closes the app, Cancel only dismisses.
 */
public class ExitDialog extends Dialog {

    public MainActivity activity;

    public ExitDialog(MainActivity activity, int style) {
        super(activity, style);

        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.exit_dialog);
        TextView btCancel = (TextView) findViewById(R.id.btCancel);
        TextView btOk = (TextView) findViewById(R.id.btOK);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is not still showing when the activity is
                // destroyed, which Android reports as a leaked window.
                ExitDialog.this.dismiss();
                ExitDialog.this.activity.finish();
            }
        });

        show();
    }
}

/*
 * Confirmation dialog, shown as soon as it is constructed. Its OK button asks the system to
 * uninstall this app's own package, and its Cancel button just closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zallabex.assistance.easytouch.MainActivity;
import com.zallabex.assistance.easytouch.R;

public class UninstallDialog extends Dialog {

	public MainActivity activity;
	/**
	 * The style argument is passed to Dialog as its theme.
	 */
	public UninstallDialog(MainActivity activity, int style) {
		super(activity, style);
	
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.uninstall_dialog);
		TextView btCancel = (TextView) findViewById(R.id.btCancel);
		TextView btOk = (TextView) findViewById(R.id.btOK);

		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UninstallDialog.this.dismiss();
			}
		});
		
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE");
				intent.setData(Uri.parse("package:" + UninstallDialog.this.activity.getPackageName()));
				// The dialog is dismissed after the uninstall screen is requested, whether or not
				// the user goes through with the uninstall.
				UninstallDialog.this.activity.startActivity(intent);
				UninstallDialog.this.dismiss();
			}
		});
		
		show();
	}
}

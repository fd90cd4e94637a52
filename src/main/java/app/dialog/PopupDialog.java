/*
 * Shows each item of ActionRegistry.getPopupActionItems() in a grid, titled either for a gesture
 * action or for a panel action, and reports the tapped position. The constructor ends with show(),
 * so listener is set on a dialog that is already visible and must be in place before the first
 * tap. The listener gets a raw position, not an action id, so the receiver has to look the item up
 * in the same list.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.panel.ActionSettingAdapter;
import app.system.ActionRegistry;

import com.zallabex.assistance.easytouch.R;

/**
 * Action picker that shows itself when constructed. It lists getPopupActionItems() and hands the
 * tapped position to listener, which the caller sets after construction. Type only picks the
 * title.
 */
public class PopupDialog extends Dialog {

    public enum Type {
        GESTURE_ACTION, POPUP_ACTION
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public OnItemSelectedListener listener;

    public PopupDialog(Context context, Type type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.action_picker_dialog);
        TextView title = (TextView) findViewById(R.id.action_picker_title);
        // Any type other than GESTURE_ACTION, null included, gets the panel title.
        if (type == Type.GESTURE_ACTION) {
            title.setText(R.string.txt_choose_gesture_action);
        } else {
            title.setText(R.string.txt_choose_panel_action);
        }

        GridView gridView = (GridView) findViewById(R.id.action_picker_gv);
        gridView.setAdapter(new ActionSettingAdapter(context, 0, ActionRegistry.getPopupActionItems()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(position);
                PopupDialog.this.dismiss();
            }
        });

        show();
    }
}

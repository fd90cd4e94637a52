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
 * Action picker of the gestures screen. It is built once and shown by the caller; a tap hands the
 * chosen action's id to the listener set at that time.
 */
public class ActionDialog extends Dialog {

    public interface ActionSelectListener {
        void onActionSelected(int actionId);
    }

    public ActionSelectListener listener;

    public ActionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.action_picker_dialog);
        TextView title = (TextView) findViewById(R.id.action_picker_title);
        title.setText(R.string.txt_choose_gesture_action);

        GridView gridView = (GridView) findViewById(R.id.action_picker_gv);
        gridView.setAdapter(new ActionSettingAdapter(context, 0, ActionRegistry.getPopupActionItems()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onActionSelected(ActionRegistry.getPopupActionItems().get(position).actionId);
                ActionDialog.this.dismiss();
            }
        });
    }
}

/*
 * Binds ActionItem entries to grid cells inflated from custom_action_layout, reusing recycled
 * cells through a ViewHolder kept in each view's tag. getView hides null items and id 1030.
 * Otherwise it takes the label from ActionRegistry, with the item's name as fallback, and draws
 * the icon either from a drawable resource or, for id 2000, from an installed package through
 * IconLoadTask. The running task is kept as the ImageView's tag so the next bind of that cell can
 * cancel it, and a failed package load writes ActionRegistry.addAction into items.
 */
package app.panel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ActionItem;
import app.system.ActionRegistry;
import app.system.SystemUtils;
import com.zallabex.assistance.easytouch.R;

import java.util.ArrayList;

public class ActionAdapter extends ArrayAdapter {
    public PackageManager packageManager;
    public Context context;
    /**
     * The list passed to the constructor; getView reads it by position and IconLoadTask replaces
     * entries in it.
     */
    public ArrayList items;

    public ActionAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
        packageManager = context.getPackageManager();
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView label;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        int id;
        // Only a new cell is inflated and searched for its child views; a recycled one brings its
        // holder in its tag.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(context);

            v = vi.inflate(R.layout.custom_action_layout, null, false);
            viewHolder = new ViewHolder();

            //get view
            viewHolder.icon = (ImageView) v.findViewById(R.id.custom_button_layout_img);
            viewHolder.label = (TextView) v.findViewById(R.id.custom_button_layout_text);
            //save all views to holder
            v.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // An icon load still running for the item this cell showed before must not paint it now
        if (viewHolder.icon.getTag() != null) ((AsyncTask) viewHolder.icon.getTag()).cancel(false);
        // get  object
        ActionItem action = (ActionItem) items.get(position);
        // The early return keeps null items and id 1030 away from the lookups below, which
        // dereference action.
        if (action != null && action.actionId != 1030) {
            v.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.label.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.label.setVisibility(View.GONE);
            return v;
        }
        try {
            // A missing label entry or an unreadable resource throws, and the item's own name is
            // used instead.
            int resId = ActionRegistry.getActionLabelResIds().get(action.actionId);
            viewHolder.label.setText(context.getResources().getText(resId));
        } catch (Exception e) {
            viewHolder.label.setText(action.name);
        }
        // 2000 opens an installed app, so the icon comes from its package
        if (action.actionId == 2000) {
            //load image in thread
            IconLoadTask iconLoadTask = new IconLoadTask(viewHolder, position);
            iconLoadTask.execute(action.packageName);
            // Kept in the tag so the cancel check at the start of the next bind of this cell can
            // reach the task.
            viewHolder.icon.setTag(iconLoadTask);
        } else {
            String resource = action.iconName;
            // A numeric iconName is used as a resource id as is. Any other string is looked up by
            // name among this package's drawables, where 0 means no match, so the id > 0 test
            // leaves the image unset.
            if (SystemUtils.isNumeric(resource))
                id = Integer.valueOf(resource);
            else
                id = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
            if (id > 0)
                viewHolder.icon.setImageResource(id);
        }
        // An empty name hides the label even if a registry label was set above.
        if (action.name.equals("")) viewHolder.label.setVisibility(View.GONE);
        else viewHolder.label.setVisibility(View.VISIBLE);
        // toggle actions show their state as the image level
        switch (action.actionId) {
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1010:
                viewHolder.icon.setImageLevel(action.state);
                break;
            case 1008:
                viewHolder.icon.setImageLevel(action.state);
                // State 1 shows the auto-rotate label and any other state the lock label,
                // replacing the label chosen above.
                if (action.state == 1) {
                    viewHolder.label.setText(R.string.menu_auto_rote);
                } else {
                    viewHolder.label.setText(R.string.menu_lock_rote);
                }
                break;
            case 1012:
                viewHolder.icon.setImageLevel(action.state);
                // State 0 gives the silent label, 1 vibrate, and any other value, such as 2,
                // normal.
                if (action.state == 0) {
                    viewHolder.label.setText(R.string.txt_sound_mode_silent);
                } else if (action.state == 1) {
                    viewHolder.label.setText(R.string.txt_sound_mode_vibrate);
                } else {
                    viewHolder.label.setText(R.string.txt_sound_mode_normal);
                }
                break;
            default:
                break;
        }
        return v;
    }

    public class IconLoadTask extends AsyncTask<String, Integer, Drawable> {
        public ViewHolder holder;
        public int position;

        public IconLoadTask(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable icon = null;
            try {
                // A package that is not installed makes getApplicationIcon throw; the trace is
                // printed and null goes on to onPostExecute.
                icon = packageManager.getApplicationIcon(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // Without an icon the cell shows the add image with no label, and slot position in
            // items becomes ActionRegistry.addAction, so later binds of that position draw the
            // addAction item instead of the app.
            if (drawable != null && holder.icon != null) {
                (holder.icon).setImageDrawable(drawable);
                holder.label.setVisibility(View.VISIBLE);
            } else {
                (holder.icon).setImageResource(R.drawable.action_add);
                holder.label.setVisibility(View.GONE);
                items.remove(position);
                items.add(position, ActionRegistry.addAction);
            }
        }
    }


}

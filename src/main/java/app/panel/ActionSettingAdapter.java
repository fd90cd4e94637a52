/*
 * Binds ActionItem entries to cells inflated from custom_action_setting_layout, reusing recycled
 * cells via a ViewHolder in each view's tag. Null entries and ActionRegistry.noneAction show the
 * close image with the "none" label. Any other item gets a registry label, with its name as
 * fallback, and an icon from a drawable resource or, for id 2000, from an installed package
 * through IconLoadTask. The task is stored as the ImageView's tag so a later bind of that cell can
 * cancel it.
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

public class ActionSettingAdapter extends ArrayAdapter {
    public PackageManager packageManager;
    public Context context;
    /**
     * Only read here, by position in getView.
     */
    public ArrayList items;

    public ActionSettingAdapter(Context context, int textViewResourceId, ArrayList objects) {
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
        ViewHolder viewHolder;
        // Inflation and view lookups happen once per new cell; recycled cells reuse the tagged
        // holder.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(R.layout.custom_action_setting_layout, null, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.custom_button_layout_img);
            viewHolder.label = (TextView) convertView.findViewById(R.id.custom_button_layout_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An icon load still running for the item this cell showed before must not paint it now
        if (viewHolder.icon.getTag() != null) ((AsyncTask) viewHolder.icon.getTag()).cancel(false);
        ActionItem action = (ActionItem) items.get(position);
        if (action != null) {
            // Resolved before the none check: a numeric iconName is a resource id as is, and
            // anything else is a drawable name in this package, giving 0 if none matches.
            String resource = action.iconName;
            int id;
            if (SystemUtils.isNumeric(resource))
                id = Integer.parseInt(resource);
            else
                id = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
            // noneAction shows the "none" icon and label that a freshly inflated cell has, also
            // on a cell recycled from another action.
            if (action.equals(ActionRegistry.noneAction)) {
                viewHolder.icon.setImageResource(R.drawable.ic_close_white);
                viewHolder.label.setText(R.string.menu_action_none);
                return convertView;
            } else {
                // Needed on every bind because a recycled cell's label may have been hidden by an
                // earlier bind of an item with an empty name.
                convertView.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.label.setVisibility(View.VISIBLE);
            }
            try {
                // A missing entry or an unreadable resource throws, and the label falls back to
                // the item's name.
                int resId = ActionRegistry.getActionLabelResIds().get(action.actionId);
                viewHolder.label.setText(context.getResources().getText(resId));
            } catch (Exception e) {
                viewHolder.label.setText(action.name);
            }
            // 2000 opens an installed app, so the icon comes from its package
            if (action.actionId == 2000) {
                // The task only holds the ImageView; on failure it shows the add image and leaves
                // items unchanged.
                IconLoadTask iconLoadTask = new IconLoadTask((viewHolder.icon));
                iconLoadTask.execute(action.packageName);
                viewHolder.icon.setTag(iconLoadTask);
            } else if (id > 0) {
                viewHolder.icon.setImageResource(id);
            }
            if (action.name.equals("")) viewHolder.label.setVisibility(View.GONE);
            else viewHolder.label.setVisibility(View.VISIBLE);
            // Toggle ids are always shown at level 1 regardless of state; 1008 and 1012 take their
            // level from state but keep fixed labels.
            switch (action.actionId) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    viewHolder.icon.setImageLevel(1);
                    break;
                case 1008:
                    viewHolder.icon.setImageLevel(action.state);
                    viewHolder.label.setText(R.string.menu_auto_rote);
                    break;
                case 1012:
                    viewHolder.icon.setImageLevel(action.state);
                    viewHolder.label.setText(R.string.menu_sound_mode);
                    break;
                default:
                    break;
            }
        } else {
            // an empty slot is shown as "none"
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.label.setVisibility(View.VISIBLE);
            viewHolder.label.setText(context.getString(R.string.menu_action_none));
            viewHolder.icon.setImageResource(R.drawable.ic_close_white);
        }
        return convertView;
    }

    public class IconLoadTask extends AsyncTask<String, Integer, Drawable> {
        public ImageView icon;

        public IconLoadTask(ImageView imageView) {
            this.icon = imageView;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable icon = null;
            try {
                // Lookup failures are swallowed, leaving null for onPostExecute.
                icon = packageManager.getApplicationIcon(params[0]);
            } catch (Exception e) {
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // Null means no icon could be loaded, so the add image is shown.
            if (drawable != null && icon != null) {
                icon.setImageDrawable(drawable);
            } else
                icon.setImageResource(R.drawable.action_add);
        }
    }

}

/*
 * Binds ActionItem entries to cells of a panel grid, reusing recycled cells through a ViewHolder
 * stored in each view's tag. ActionRegistry.noneAction is hidden, while ActionRegistry.addAction
 * and null entries show only the add image. Any other item gets a registry label, with its name as
 * fallback, and an icon from a drawable resource or, for id 2000, from an installed package via
 * IconLoadTask. Toggle ids are drawn at image level 1, and ids 1008 and 1012 get fixed labels.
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

public class ActionPanelAdapter extends ArrayAdapter {
    public PackageManager packageManager;
    public Context context;
    /**
     * Read by position in getView; nothing in this adapter writes to it.
     */
    public ArrayList items;

    public ActionPanelAdapter(Context context, int textViewResourceId, ArrayList objects) {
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
        // New cells are inflated and have their child views found once; recycled cells reuse the
        // tagged holder.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(context);

            convertView = vi.inflate(R.layout.custom_action_layout, null, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.custom_button_layout_img);
            viewHolder.label = (TextView) convertView.findViewById(R.id.custom_button_layout_text);
            // save all

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An icon load still running for the item this cell showed before must not paint it now
        if (viewHolder.icon.getTag() != null) ((AsyncTask) viewHolder.icon.getTag()).cancel(false);
        ActionItem action = (ActionItem) items.get(position);
        if (action != null) {
            // The icon id is resolved before the none/add check: a numeric iconName is itself a
            // resource id, otherwise it is a drawable looked up by name, with 0 for no match.
            String resource = action.iconName;
            int id;
            if (SystemUtils.isNumeric(resource))
                id = Integer.parseInt(resource);
            else
                id = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
            // Both placeholders return early without label or icon lookups. noneAction collapses
            // the cell to GONE, while addAction stays visible with only the add image and its
            // label hidden.
            if (action.equals(ActionRegistry.noneAction) || action.equals(ActionRegistry.addAction)) {
                if (action.equals(ActionRegistry.addAction)) {
                    convertView.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.label.setVisibility(View.GONE);
                    viewHolder.icon.setImageResource(R.drawable.action_add);
                } else if (action.equals(ActionRegistry.noneAction)) {
                    convertView.setVisibility(View.GONE);
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.label.setVisibility(View.GONE);
                }
                return convertView;
            } else {
                // Visibility is restored here because a recycled cell may come from a hidden
                // noneAction slot or from an add slot with its label hidden.
                convertView.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.label.setVisibility(View.VISIBLE);
            }
            try {
                // Any exception from the label lookup or the resource read falls back to the
                // item's name.
                int resId = ActionRegistry.getActionLabelResIds().get(action.actionId);
                viewHolder.label.setText(context.getResources().getText(resId));
            } catch (Exception e) {
                viewHolder.label.setText(action.name);
            }
            // 2000 opens an installed app, so the icon comes from its package
            if (action.actionId == 2000) {
                // This task holds only the ImageView, so a failed load changes the image but
                // leaves items as is.
                IconLoadTask iconLoadTask = new IconLoadTask((viewHolder.icon));
                iconLoadTask.execute(action.packageName);
                // Kept in the tag so the next bind of this cell can cancel it first.
                viewHolder.icon.setTag(iconLoadTask);
            } else if (id > 0) {
                viewHolder.icon.setImageResource(id);
            }
            // An empty name hides the label whatever was set above.
            if (action.name.equals("")) viewHolder.label.setVisibility(View.GONE);
            else viewHolder.label.setVisibility(View.VISIBLE);
            // Toggle ids are drawn at level 1 whatever their state, while 1008 and 1012 take their
            // level from state and show fixed labels.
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
            // an empty slot is shown as the "add" button
            convertView.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.label.setVisibility(View.GONE);
            viewHolder.icon.setImageResource(R.drawable.action_add);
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
                // A package that cannot be resolved throws; the exception is swallowed and null
                // returned.
                icon = packageManager.getApplicationIcon(params[0]);
            } catch (Exception e) {
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A null drawable falls back to the add image; the label is left as bound.
            if (drawable != null && icon != null) {
                icon.setImageDrawable(drawable);
            } else
                icon.setImageResource(R.drawable.action_add);
        }
    }

}

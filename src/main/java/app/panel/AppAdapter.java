/*
 * Shows AddAppResult entries as rows of a label and an icon, both taken from the result as they
 * are, with no loading done here. Recycled rows reuse a ViewHolder kept in the view's tag, so
 * child views are looked up only when a row is first inflated.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AddAppResult;
import com.zallabex.assistance.easytouch.R;

import java.util.ArrayList;

public class AppAdapter extends ArrayAdapter {
    public Context context;
    public ArrayList items;

    public AppAdapter(Context context, int resId, ArrayList items) {
        super(context, resId, items);
        this.context = context;
        this.items = items;
    }

    //view holder class
    public static class ViewHolder {
        public ImageView icon;
        public TextView label;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters from the XML root are not applied.
            v = vi.inflate(R.layout.custom_app_layout, null);

            viewHolder = new ViewHolder();

            viewHolder.label = (TextView) v.findViewById(R.id.custom_button_layout_text);
            viewHolder.icon = (ImageView) v.findViewById(R.id.custom_button_layout_img);
            v.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // Each entry must be an AddAppResult; the cast throws ClassCastException for anything
        // else, and a null entry fails on result.label.
        AddAppResult result = (AddAppResult) items.get(position);
        (viewHolder.label).setText(result.label);
        (viewHolder.icon).setImageDrawable(result.icon);
        return v;
    }
}

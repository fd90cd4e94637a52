/*
 * Lists BoostItem entries as rows with an icon, a name, a formatted size and a checkbox, and keeps
 * each item's checked flag in step with the UI. Ticking the checkbox copies its state into the
 * item at the position stored in its tag and reports the sum of checked sizes to the hosting
 * BoostPhoneActivity. Tapping the row container flips the flag and redraws. Because getView tags
 * the checkbox with its position before calling setChecked, a redraw of a recycled row reaches
 * onCheckedChanged for the right item.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.BoostItem;
import app.system.SystemUtils;
import com.zallabex.assistance.easytouch.BoostPhoneActivity;
import com.zallabex.assistance.easytouch.R;

import java.util.ArrayList;

public class BoostAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public Context context;
    public BoostItem current;
    public ArrayList<BoostItem> items;
    public LayoutInflater inflater;

    public BoostAdapter(Context context, ArrayList<BoostItem> data) {
        this.context = context;
        items = data;
    }

    /**
     * Sums size over checked items only; for example, items of 10, 20 and 30 with the first two
     * checked give 30.
     */
    public final long checkedSize() {
        long total = 0;
        for (int i = 0; i < getCount(); i++)
            if (getBoostItem(i).checked)
                total += getBoostItem(i).size;
        return total;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches store the same value; the context cast means this adapter must be hosted
        // by a BoostPhoneActivity.
        if (isChecked) {
            getBoostItem((Integer) buttonView.getTag()).checked = buttonView.isChecked();
        } else {
            getBoostItem((Integer) buttonView.getTag()).checked = buttonView.isChecked();
        }
        ((BoostPhoneActivity) context).updateMemoryText(checkedSize());

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the item, when the list changes.
        return position;
    }

    public BoostItem getBoostItem(int position) {
        return (BoostItem) getItem(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.phone_boost_child_item, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.item_phone_booost_icon_app);
            holder.name = (TextView) rowView.findViewById(R.id.item_phone_booost_name_app);
            holder.size = (TextView) rowView.findViewById(R.id.item_phone_booost_size_app);
            holder.checkbox = (CheckBox) rowView.findViewById(R.id.item_phone_booost_checkbox);
            holder.container = (RelativeLayout) rowView.findViewById(R.id.item_phone_booost_container);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // current holds only the most recently bound item.
        current = items.get(position);
        holder.name.setText(current.name);
        holder.size.setText(SystemUtils.formatFileSize(current.size));
        holder.name.setTypeface(BoostPhoneActivity.regularTypeface);
        holder.size.setTypeface(BoostPhoneActivity.regularTypeface);
        holder.icon.setImageDrawable(current.icon);
        // The tag must be set before setChecked: on a recycled row the listener is still attached,
        // so setChecked fires onCheckedChanged, which reads this tag to find the item and
        // refreshes the memory text.
        holder.checkbox.setTag(position);
        holder.checkbox.setChecked(current.checked);
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
        holder.checkbox.setOnCheckedChangeListener(this);
        return rowView;
    }

    @Override
    public void onClick(View v) {
        // notifyDataSetChanged rebinds visible rows, and the rebind's setChecked carries the new
        // flag to the checkbox and, through the listener from an earlier bind, to the memory
        // total.
        getBoostItem((Integer) v.getTag()).checked = !getBoostItem((Integer) v.getTag()).checked;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView icon;
        public RelativeLayout container;
        public TextView name;
        public TextView size;
        public CheckBox checkbox;
    }
}

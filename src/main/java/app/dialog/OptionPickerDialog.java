/*
 * Single-choice dialog for a screen recording setting: resolution, bit rate or frame rate. The
 * constructor fills a fixed option list for the chosen type, marks the option that matches the
 * stored recorder preference, wires up the list and its rows, and shows itself. A tap on a row or
 * on its radio button moves the single selected flag in the shared options list. The dismiss
 * listener writes the selected value to the preference and its label into the caller's TextView.
 * Cancel only dismisses, so it too saves the current selection.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.ads.PrefsHelper;
import app.model.OptionItem;

import com.zallabex.assistance.easytouch.R;

import java.util.ArrayList;
import java.util.Iterator;

public class OptionPickerDialog extends Dialog {
    public enum OptionType {
        RESOLUTION, BIT_RATE, FRAME_RATE
    }

    /**
     * Shared with OptionAdapter, which changes the same items; after any tap exactly one is
     * selected.
     */
    public ArrayList<OptionItem> options;
    /**
     * Preference key for the chosen type, read on open and written on dismiss.
     */
    public String prefKey;

    public OptionPickerDialog(final Context context, OptionType optionType, final TextView valueText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Transparent window background, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.select_resolution_layout);

        ListView listView = findViewById(R.id.listView);
        TextView title = findViewById(R.id.title);

        int currentVal = 0;
        if(optionType == OptionType.RESOLUTION) {
            options = new ArrayList<>();
            options.add(new OptionItem(false, 240, "240P"));
            options.add(new OptionItem(false, 360, "360P"));
            options.add(new OptionItem(false, 480, "480P"));
            options.add(new OptionItem(false, 540, "540P"));
            options.add(new OptionItem(false, 720, "720P"));
            options.add(new OptionItem(false, 1080, "1080P"));

            title.setText(R.string.txt_resolution);

            prefKey = "PREF_KEY_RESOLUTION";
            // Stored values are the option numbers. The defaults are 1080 here, 8 for bit rate and
            // 25 for frame rate.
            currentVal = PrefsHelper.getRecorderInt("PREF_KEY_RESOLUTION", 1080, context);
        }else if (optionType == OptionType.BIT_RATE){
            options = new ArrayList<>();
            options.add(new OptionItem(false, 2, "2 Mbps"));
            options.add(new OptionItem(false, 3, "3 Mbps"));
            options.add(new OptionItem(false, 4, "4 Mbps"));
            options.add(new OptionItem(false, 5, "5 Mbps"));
            options.add(new OptionItem(false, 8, "8 Mbps"));
            options.add(new OptionItem(false, 12, "12 Mbps"));

            title.setText(R.string.txt_bit_rate);

            prefKey = "PREF_KEY_BIT_RATE";
            currentVal = PrefsHelper.getRecorderInt("PREF_KEY_BIT_RATE", 8, context);
        }else if(optionType == OptionType.FRAME_RATE) {
            options = new ArrayList<>();
            options.add(new OptionItem(false, 15, "15 FPS"));
            options.add(new OptionItem(false, 20, "20 FPS"));
            options.add(new OptionItem(false, 25, "25 FPS"));
            options.add(new OptionItem(false, 30, "30 FPS"));

            title.setText(R.string.txt_frame_rate);

            prefKey = "PREF_KEY_FRAME_RATE";
            currentVal = PrefsHelper.getRecorderInt("PREF_KEY_FRAME_RATE", 25, context);
        }

        // Marks every option whose value equals the stored one. A stored value outside the list,
        // say 1000, leaves none selected, and then nothing is saved on dismiss unless the user
        // picks one.
        for (OptionItem option : options) {
            if (option.value == currentVal) {
                option.selected = true;
            }
        }

        // Resource id 0 is passed because getView inflates its own row layout.
        final OptionAdapter adapter = new OptionAdapter(context, 0, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag before setting the tapped one, keeping a single selection.
                for (OptionItem option : options) {
                    option.selected = false;
                }
                options.get(position).selected = true;
                // Redraws the rows so each radio button reflects the new flags.
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saves the selected option, if any; with no selection neither the preference nor
                // valueText changes.
                for(OptionItem item : options) {
                    if(item.selected) {
                        PrefsHelper.putRecorderInt(prefKey, item.value, context);
                        valueText.setText(item.label);
                    }
                }
            }
        });

        // Shown from the constructor, so creating the dialog is enough to display it.
        show();
    }

    /**
     * Adapter whose rows are radio buttons bound to OptionItem flags; items must hold only
     * OptionItem objects.
     */
    public class OptionAdapter extends ArrayAdapter {
        public ArrayList items;
        public Context context;

        public OptionAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled through convertView, with the ViewHolder
            // kept in the view tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.select_radio_item, null, false);

                viewHolder = new ViewHolder();
                viewHolder.radioButton = view.findViewById(R.id.radio_btn);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final OptionItem item = (OptionItem) items.get(position);
            // The listener is removed before setChecked so that binding a recycled row does not
            // fire the previous item's listener and change its selection.
            viewHolder.radioButton.setOnCheckedChangeListener(null);
            viewHolder.radioButton.setChecked(item.selected);
            viewHolder.radioButton.setSelected(item.selected);
            viewHolder.radioButton.setText(item.label);
            viewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check acts, and it follows the same single-selection rule as the
                    // list's item click handler.
                    if (isChecked) {
                        Iterator it = items.iterator();

                        while (it.hasNext()) {
                            OptionItem p = (OptionItem) it.next();
                            p.selected = false;
                        }
                        item.selected = true;
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }

        public class ViewHolder {
            public RadioButton radioButton;
        }
    }
}

/*
 * Shows a grid of colour swatches, one per entry of the application's getBackgroundList(), and
 * reports the tapped position. The constructor builds the layout, fills the grid through
 * ColorAdapter and calls show() as its last step, so the dialog is already on screen when the
 * caller sets listener. The listener must be set before the first tap, because onItemClick calls
 * it without a null check.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import app.action.OnIndexSelectedListener;

import com.zallabex.assistance.easytouch.EasyTouchApplication;
import com.zallabex.assistance.easytouch.MainActivity;
import com.zallabex.assistance.easytouch.R;

/**
 * Panel colour picker that shows itself when constructed. A tap hands the colour's position in
 * getBackgroundList() to listener, which the caller sets after construction.
 */
public class ColorDialog extends Dialog {

    public MainActivity activity;
    public OnIndexSelectedListener listener;

    public ColorDialog(MainActivity activity, int style) {
        super(activity, style);

        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.color_dialog);
        GridView gridView = (GridView) findViewById(R.id.color_dialog_gv);
        Integer[] colors = ((EasyTouchApplication) activity.getApplicationContext()).getBackgroundList();
        gridView.setAdapter(new ColorAdapter(activity, colors));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the grid's index, which matches the colours array because the
                // adapter shows it in order.
                listener.onIndexSelected(position);
                ColorDialog.this.dismiss();
            }
        });

        show();
    }

    /**
     * One plain swatch per colour.
     */
    public class ColorAdapter extends ArrayAdapter<Integer> {
        /**
         * Height of each swatch in pixels, read once from dialog_swatch_size; the width fills the
         * grid column.
         */
        public int swatchSize;

        public ColorAdapter(Context context, Integer[] colors) {
            super(context, 0, colors);
            swatchSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_swatch_size);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View swatch = convertView;
            // Only a newly made view gets layout params, since a recycled one already has them;
            // the colour is set every time because a recycled view may still show another
            // position's colour.
            if (swatch == null) {
                swatch = new View(getContext());
                swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, swatchSize));
            }
            // The Integer from getItem unboxes to the ARGB int that setBackgroundColor takes, so a
            // null entry would throw here.
            swatch.setBackgroundColor(getItem(position));
            return swatch;
        }
    }
}

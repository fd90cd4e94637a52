/*
 * Shows one icon per name in the application's getThemeNames() and reports the tapped position.
 * ThemeAdapter turns each name into a drawable by looking it up by name in this package's
 * resources, so the names must match drawable resource names. The constructor shows the dialog as
 * its last step. listener is set afterwards and must be in place before a tap, as it is called
 * without a check.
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
import android.widget.ImageView;

import app.action.OnIndexSelectedListener;

import com.zallabex.assistance.easytouch.EasyTouchApplication;
import com.zallabex.assistance.easytouch.MainActivity;
import com.zallabex.assistance.easytouch.R;

import java.util.ArrayList;

/**
 * Floating icon theme picker that shows itself when constructed. A tap hands the theme's position
 * in getThemeNames() to listener, which the caller sets after construction.
 */
public class ThemeDialog extends Dialog {

    public MainActivity activity;
    public OnIndexSelectedListener listener;

    public ThemeDialog(MainActivity activity, int style) {
        super(activity, style);

        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.theme_dialog);
        GridView gridView = (GridView) findViewById(R.id.theme_dialog_gv);
        ArrayList<String> names = ((EasyTouchApplication) activity.getApplicationContext()).getThemeNames();
        gridView.setAdapter(new ThemeAdapter(activity, names));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onIndexSelected(position);
                ThemeDialog.this.dismiss();
            }
        });

        show();
    }

    /**
     * One image per theme, each name resolved as a drawable of this package.
     */
    public class ThemeAdapter extends ArrayAdapter<String> {
        /**
         * Row height in pixels for each icon, taken from the same dimen that ColorDialog uses for
         * its swatches.
         */
        public int iconSize;

        public ThemeAdapter(Context context, ArrayList<String> names) {
            super(context, 0, names);
            iconSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_swatch_size);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast relies on convertView coming from this adapter, whose getView only makes
            // ImageViews.
            ImageView icon = (ImageView) convertView;
            if (icon == null) {
                icon = new ImageView(getContext());
                icon.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconSize));
                // FIT_CENTER keeps the drawable's aspect ratio inside the fixed-height cell.
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            Context context = getContext();
            // The lookup runs on every call, recycled views included, because a recycled view may
            // show another theme; getIdentifier returns 0 when no drawable has that name.
            icon.setImageResource(context.getResources().getIdentifier(getItem(position), "drawable", context.getPackageName()));
            return icon;
        }
    }
}

/*
 * Hosts a grid of the application's main action list, drawn with ActionPanelAdapter. onCreate
 * makes the application build its action lists and keeps a reference to app.actionList, so edits
 * here change that shared list. Picking a cell opens a PopupDialog of popup actions. The chosen
 * action replaces the cell's item, the list is saved under "list_main", and EasyTouchService is
 * started with its foreground action.
 */
package app.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.dialog.PopupDialog;
import app.system.ActionRegistry;
import com.zallabex.assistance.easytouch.EasyTouchApplication;
import com.zallabex.assistance.easytouch.R;
import com.zallabex.assistance.service.EasyTouchService;

import java.util.ArrayList;

public class MainPanelFragment extends Fragment {
    public ArrayList items;
    public ActionPanelAdapter adapter;
    public GridView gridView;
    public EasyTouchApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EasyTouchApplication) getActivity().getApplicationContext();
        app.initActionLists();
        items = app.actionList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.panel_fragment_layout, container, false);
        gridView = (GridView) v.findViewById(R.id.panel_fragment_gv_icon);
        // The 0 resource id is not used by ActionPanelAdapter.getView, which inflates its own
        // layout.
        adapter = new ActionPanelAdapter(getActivity(), 0, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        return v;
    }

    /**
     * Kept as a field so the selection callback can attach it to the grid again.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            PopupDialog dialog = new PopupDialog(getActivity(), PopupDialog.Type.POPUP_ACTION);
            dialog.listener = new PopupDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int idx) {
                    // Remove then add at the same index replaces one slot; position is the clicked
                    // cell, captured when the dialog was opened.
                    items.remove(position);
                    items.add(position, ActionRegistry.getPopupActionItems().get(idx));
                    app.saveList("list_main", items);
                    Intent intent = new Intent(getActivity(), EasyTouchService.class);
                    intent.setAction("com.truiton.foregroundservice.action.startforeground");
                    getActivity().startService(intent);
                    // A new adapter over the same list is set instead of notifying the old one,
                    // and the click listener is set again.
                    adapter = new ActionPanelAdapter(getActivity(), 0, items);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(itemClickListener);
                }
            };
        }
    };

}

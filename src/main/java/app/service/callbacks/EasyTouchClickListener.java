/*
 * Forwards each click to the service's performAction as an ActionItem with code 1041 and empty
 * strings, passing null and 0.
 */
package app.service.callbacks;

import android.view.View;

import app.model.ActionItem;

import com.zallabex.assistance.service.EasyTouchService;

public class EasyTouchClickListener implements View.OnClickListener {
    public final EasyTouchService service;
    public EasyTouchClickListener(EasyTouchService service) {
        this.service = service;
    }
    @Override
    public void onClick(View view) {
        service.performAction(new ActionItem(1041, "", ""), null, 0);
    }
}

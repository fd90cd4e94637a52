package app.action;

import com.zallabex.assistance.easytouch.BoostPhoneActivity;

import java.util.Comparator;

import app.model.BoostItem;

/**
 * Both arguments must be BoostItem, or the casts throw ClassCastException. The scanTask argument
 * is ignored.
 */
public class ItemSizeComparator implements Comparator {

    public ItemSizeComparator(BoostPhoneActivity.ScanProcessesTask scanTask) {
    }

    // Larger items come first.
    @Override
    public int compare(Object o1, Object o2) {
        long size1 = ((BoostItem) o1).size;
        long size2 = ((BoostItem) o2).size;

        return Long.compare(size2, size1);
    }
}

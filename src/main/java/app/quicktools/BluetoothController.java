package app.quicktools;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Holds the default Bluetooth adapter the Bluetooth toggle reads and switches.
 */
public class BluetoothController {
    public Context context;
    public BluetoothAdapter adapter;

    public BluetoothController(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }
}

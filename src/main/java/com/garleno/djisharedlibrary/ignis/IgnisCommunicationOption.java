/*
 * Represents one row in the Ignis connection list, either the Ignis attached to the drone or one
 * paired Bluetooth device. Each row supplies its own text and click action. The constructor is
 * private, so instances come only from the two factories: type is one of the two constants, and
 * bluetoothDevice is null only for the drone option.
 */
package com.garleno.djisharedlibrary.ignis;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import com.garleno.djisharedlibrary.DjiStaticApp;
import com.garleno.djisharedlibrary.R;

class IgnisCommunicationOption {
    static final int THROUGH_DRONE = 0;
    static final int THROUGH_PAIRED_BT = 1;

    final Activity activity;
    final int type;
    final BluetoothDevice bluetoothDevice;
    
    static IgnisCommunicationOption getThroughDroneOption(Activity activity) {
        return new IgnisCommunicationOption(activity,THROUGH_DRONE,null);
    }

    static IgnisCommunicationOption getThroughPairedBluetoothOption(Activity activity, BluetoothDevice bluetoothDevice) {
        return new IgnisCommunicationOption(activity,THROUGH_PAIRED_BT,bluetoothDevice);
    }

    private IgnisCommunicationOption(Activity activity, int type, BluetoothDevice bluetoothDevice) {
        this.activity = activity;
        this.type = type;
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * For a Bluetooth option the title is the device's reported name; for the drone option it is a
     * fixed string resource.
     */
    String getTitle() {
        if (type == THROUGH_DRONE) {
            return DjiStaticApp.getStr(R.string.attached_ignis);
        } else if (type == THROUGH_PAIRED_BT) {
            return bluetoothDevice.getName();
        }
        return "";
    }

    String getLeftDescription() {
        if (type == THROUGH_DRONE) {
            return DjiStaticApp.getStr(R.string.connect_through_drone);
        } else if (type == THROUGH_PAIRED_BT) {
            return DjiStaticApp.getStr(R.string.connect_through_bluetooth);
        }
        return "";
    }

    /**
     * Both option types leave the right-hand text empty.
     */
    String getRightDescription() {
        return "";
    }

    /**
     * A Bluetooth click stores the device in the shared connection manager before the setup screen
     * starts. IgnisConnectionActivity.onResume clears it back to null when the user returns.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (type == THROUGH_DRONE) {
                Intent intent = new Intent(activity, IgnisDjiSetupActivity.class);
                activity.startActivity(intent);
            } else if (type == THROUGH_PAIRED_BT) {
                DjiStaticApp.getInstance().bluetoothConnectionManager.setBluetoothDevice(bluetoothDevice);
                Intent intent = new Intent(activity, IgnisBluetoothSetupActivity.class);
                activity.startActivity(intent);
            }
        }
    };
}

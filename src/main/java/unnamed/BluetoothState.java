package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Search for a Bluetooth GPS receiver and connect to it (JSR-82): the handler of BluetoothScreen
 * (screen id 111), opened by SonyEr.searchBluetoothGps().
 *
 * state: 0 idle, 1 searching, 3 search ended (errorCode = the DiscoveryListener code of the end,
 * 7 INQUIRY_ERROR when Bluetooth cannot be used: the screen shows message 130), 4 a device was found
 * (the last one of devices). Connecting looks for the serial port service of the chosen device; its
 * URL becomes the GPS source (Settings.bluetoothUrl with Settings.bluetoothGps: RemoteNavigable), kept in
 * the settings record and taken at once (NavigationState.resetRequested).
 */
public final class BluetoothState extends ScreenBase implements DiscoveryListener {
    public int state;
    public int errorCode;
    public Vector devices;
    /** Search as soon as the screen is shown. */
    private final boolean searchOnShow;
    private BluetoothScreen screen;
    private DiscoveryAgent agent;
    private boolean searching;
    private String serviceUrl;

    public BluetoothState(int id, AppController parent, boolean searchOnShow) {
        super(id, parent);
        this.searchOnShow = searchOnShow;
        this.devices = new Vector();
    }

    /** Makes the screen. */
    public final void prepare() {
        this.screen = new BluetoothScreen(this);
        this.screen.start();
    }

    /** Shows the screen and starts the search. */
    public final void show() {
        if (this.searchOnShow) {
            this.devices.removeAllElements();
            this.errorCode = 0;
            this.state = 1;
        }
        super.parent.pushScreen(this.screen);
        if (!this.searchOnShow) {
            return;
        }
        try {
            this.agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            this.searching = this.agent.startInquiry(DiscoveryAgent.GIAC, this);
            if (!this.searching) {
                inquiryCompleted(DiscoveryListener.INQUIRY_ERROR);
            }
        } catch (BluetoothStateException e) {
            inquiryCompleted(DiscoveryListener.INQUIRY_ERROR);
        }
    }

    /** Index of the device found last, -1 when none. */
    public final int getDeviceIndex() {
        return this.devices.size() - 1;
    }

    /** Name of the device found last. */
    public final String getDeviceName() {
        RemoteDevice device = (RemoteDevice) this.devices.lastElement();
        try {
            String name = device.getFriendlyName(false);
            if (name != null && name.length() > 0) {
                return name;
            }
        } catch (IOException e) {
        }
        return device.getBluetoothAddress();
    }

    /** Looks for the serial port service of device number index; found, it becomes the GPS source. */
    public final void connect(int index) {
        stopSearch();
        this.serviceUrl = null;
        try {
            if (this.agent == null) {
                this.agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            }
            this.agent.searchServices(null, new UUID[] { new UUID(0x1101) }, (RemoteDevice) this.devices.elementAt(index), this);
        } catch (BluetoothStateException e) {
            this.errorCode = DiscoveryListener.INQUIRY_ERROR;
            this.state = 3;
            super.parent.flushScreens();
        }
    }

    /** Stops the search and closes the screen. */
    public final void goBack() {
        stopSearch();
        super.parent.popAndShow(1);
    }

    public final void stopSearch() {
        if (this.searching && this.agent != null) {
            this.searching = false;
            this.agent.cancelInquiry(this);
        }
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        this.devices.addElement(device);
        this.state = 4;
        super.parent.flushScreens();
    }

    public final void inquiryCompleted(int discType) {
        this.searching = false;
        this.errorCode = discType;
        this.state = 3;
        super.parent.flushScreens();
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] records) {
        if (this.serviceUrl == null && records != null && records.length > 0) {
            this.serviceUrl = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        if (this.serviceUrl != null) {
            Settings.bluetoothUrl = this.serviceUrl;
            Settings.bluetoothGps = true;
            Settings.dirty = true;
            // the navigation thread makes the GPS source again (SonyEr.createPositionSource: RemoteNavigable)
            super.parent.gameState.resetRequested = true;
            goBack();
            return;
        }
        this.errorCode = respCode;
        this.state = 3;
        super.parent.flushScreens();
    }
}

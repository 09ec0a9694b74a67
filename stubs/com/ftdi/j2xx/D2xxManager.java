// Stand-in for FTDI's D2xx driver library (com.ftdi.j2xx.D2xxManager), which no registry serves: it
// lists the FTDI devices (vendor id 0x0403) that Android's UsbManager has attached and opens them as
// FT_Device, a cable whose TX is wired to its RX.
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class D2xxManager {
    public static final byte FT_DATA_BITS_7 = 7;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_STOP_BITS_2 = 2;
    public static final byte FT_PARITY_NONE = 0;
    public static final byte FT_PARITY_EVEN = 2;
    public static final byte FT_PARITY_SPACE = 4;
    public static final byte FT_PURGE_RX = 1;
    public static final byte FT_PURGE_TX = 2;

    private static final int FTDI_VENDOR_ID = 0x0403;
    private static final int LIBRARY_VERSION = 0x00010000; // this stand-in's own version, 1.0.0

    private static D2xxManager instance = null;

    private final List<UsbDevice> devices = new ArrayList<>();

    public static class FtDeviceInfoListNode {
        public String description;
        public String serialNumber;
    }

    private D2xxManager() {
    }

    /**
     * The context is ignored and nothing is thrown here, unlike FTDI's library, whose getInstance
     * declares D2xxException.
     */
    public static synchronized D2xxManager getInstance(Context context) {
        if (instance == null)
            instance = new D2xxManager();
        return instance;
    }

    public static int getLibraryVersion() {
        return LIBRARY_VERSION;
    }

    /*
    * Lists the attached FTDI devices, ordered by their USB device name.
    * @return: the number of devices listed.
    * */
    public synchronized int createDeviceInfoList(Context context) {
        devices.clear();
        for (UsbDevice device : usbManager(context).getDeviceList().values())
            if (device.getVendorId() == FTDI_VENDOR_ID)
                devices.add(device);
        devices.sort(Comparator.comparing(UsbDevice::getDeviceName));
        return devices.size();
    }

    /*
    * Fills deviceList with up to numDevs nodes from the last listing.
    * @return: the number of nodes filled.
    * */
    public synchronized int getDeviceInfoList(int numDevs, FtDeviceInfoListNode[] deviceList) {
        int count = Math.min(Math.min(numDevs, deviceList.length), devices.size());

        for (int i = 0; i < count; i++) {
            deviceList[i] = new FtDeviceInfoListNode();
            deviceList[i].description = devices.get(i).getProductName();
            deviceList[i].serialNumber = devices.get(i).getSerialNumber();
        }
        return count;
    }

    public synchronized FT_Device openBySerialNumber(Context context, String serialNumber) {
        createDeviceInfoList(context);
        for (UsbDevice device : devices)
            if (serialNumber.equals(device.getSerialNumber()))
                return open(context, device);
        return null;
    }

    public synchronized FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= createDeviceInfoList(context))
            return null;
        return open(context, devices.get(index));
    }

    private FT_Device open(Context context, UsbDevice device) {
        // Opening only checks permission and returns a looped-back device without a USB
        // connection, unlike FTDI's library, which opens the USB device.
        return usbManager(context).hasPermission(device) ? new FT_Device() : null;
    }

    private static UsbManager usbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
}

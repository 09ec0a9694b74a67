package com.ixmero;

import android.content.Context;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

/**
 * All state is static: every instance shares one D2xx manager, one device list and at most one
 * open device.
 */
class UsbDevice {
    private static D2xxManager ftD2xx = null;
    private static Context context = null;

    private static int deviceCount = 0;
    private static String[] deviceName = null;
    private static String[] deviceSerial = null;

    private static FT_Device ftDev = null;

    private static int readTimeout = 1000; // ms

    /**
     * If getInstance throws, ftD2xx stays null and each method returns its failure value (false, 0
     * or "").
     */
    public UsbDevice(Context context) {
        try {
            UsbDevice.context = context;
            UsbDevice.ftD2xx = D2xxManager.getInstance(context);
        }
        catch (Exception err) {
        }
    }

    /*
    * Returns the library version of the USB D2xx.
    * */
    public int getVersion() {
        try {
            return D2xxManager.getLibraryVersion();
        }
        catch (Exception err) {
            return 0;
        }
    }

    /*
    * Refresh the USB device information:
    * - number of USB devices connected,
    * - names and serial numbers of the connected devices.
    * @return: the number of devices connected.
    * */
    public int refreshDeviceInfo() {
        try {
            deviceCount = ftD2xx.createDeviceInfoList(context);

            // Cleared before relisting so a failed or short listing leaves no names from an
            // earlier scan.
            deviceName = null;
            deviceSerial = null;

            if (deviceCount > 0) {
                D2xxManager.FtDeviceInfoListNode[] deviceList = new D2xxManager.FtDeviceInfoListNode[deviceCount];

                int listed = ftD2xx.getDeviceInfoList(deviceCount, deviceList);
                // If fewer nodes are listed than were counted, the count drops to 0, and the
                // getters then return "" for every index.
                if (listed == deviceCount) {
                    deviceName = new String[deviceCount];
                    deviceSerial = new String[deviceCount];

                    for (int i = 0; i < deviceCount; i++) {
                        deviceName[i] = deviceList[i].description;
                        deviceSerial[i] = deviceList[i].serialNumber;
                    }
                }
                else {
                    deviceCount = 0;
                }
            }
        }
        catch (Exception e) {
            return 0;
        }

        return deviceCount;
    }

    /*
    * Gives the application the product name of the index device in the list of devices found.
    * */
    public String getDeviceName(int devIndex) {
        // An index at or past the count yields "" instead of null.
        if ((devIndex < deviceCount) && (deviceName[devIndex] != null))
            return deviceName[devIndex];
        else
            return "";
    }

    /*
    * Gives the application the serial number of the index device in the list of devices found.
    * */
    public String getDeviceSerial(int devIndex) {
        if ((devIndex < deviceCount) && (deviceSerial[devIndex] != null))
            return deviceSerial[devIndex];
        else
            return "";
    }

    /*
    * Connect to the device identified by its serial number.
    * @serial: device serial number.
    * @return: true if the device is connected, else false.
    * */
    public boolean connect(String serial) {
        try {
            if (ftD2xx == null)
                return false;

            // Any previously open device is closed first, so only one handle is open at a time.
            if (ftDev != null) {
                ftDev.close();
                ftDev = null;
            }

            // An empty serial opens the first listed device. A null serial throws, which is
            // caught, and the method returns false.
            if (serial.length() > 0)
                ftDev = ftD2xx.openBySerialNumber(context, serial);
            else if (ftD2xx.createDeviceInfoList(context) > 0)
                ftDev = ftD2xx.openByIndex(context, 0);

            // Every new connection starts at 9600 baud, 8 data bits, 1 stop bit, no parity. If
            // either setting fails, the device is closed so isConnected reports false.
            if (ftDev != null)
                if (ftDev.setBaudRate(9600) && ftDev.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE))
                    return true;
                else {
                    ftDev.close();
                    ftDev = null;
                }
        }
        catch (Exception e) {
        }

        return false;
    }

    /*
    * Checks if the USB device is connected.
    * @return: true if a device is connected, else false.
    * */
    public boolean isConnected() {
        try {
            if ((ftD2xx != null) && (ftDev != null))
                return ftDev.isOpen();
            else
                return false;
        }
        catch (Exception err) {
            return false;
        }
    }

    /*
    * Disconnect from the USB device.
    * */
    public void close() {
        try {
            if ((ftD2xx != null) && (ftDev != null)) {
                ftDev.close();
                ftDev = null;
            }
        }
        catch (Exception e) {
        }
    }

    /*
    * Sets the read timeout value in ms.
    * @timeout: timeout in ms.
    * @return: true, no control.
    * */
    public boolean setReadTimeout(int timeout ) {
        // No range check; the value is used by every later recvData call.
        readTimeout = timeout;
        return true;
    }

    /*
    * Sets the UART baudrate.
    * @baudrate: baudrate value.
    * @return: true if set successfully, else false.
    * */
    public boolean setBaudrate(int baudrate) {
        try {
            if ((ftD2xx != null) && (ftDev != null))
                return ftDev.setBaudRate(baudrate);
            else
                return false;
        }
        catch (Exception err) {
            return false;
        }
    }

    /*
    * Sets the UART data characteristic (data bits, stop bits, parity).
    * @dataBits: data word as defined below:
    * FT_DATA_BITS_7 = (byte) 7, FT_DATA_BITS_8 = (byte) 8.
    * @stopBits: stop bit as defined below:
    * FT_STOP_BITS_1 = (byte) 0, FT_STOP_BITS_2 = (byte) 2.
    * @parity: parity as defined below:
    * FT_PARITY_NONE = (byte) 0, FT_PARITY_ODD = (byte) 1, FT_PARITY_EVEN = (byte) 2, FT_PARITY_MARK = (byte) 3, FT_PARITY_SPACE = (byte) 4
    * @return: true if data characteristic set successfully, else false.
    * */
    public boolean setDataCharacteristic(byte dataBits, byte stopBits, byte parity) {
        try {
            if ((ftD2xx != null) && (ftDev != null))
                return ftDev.setDataCharacteristics(dataBits, stopBits, parity);
            else
                return false;
        }
        catch (Exception err) {
            return false;
        }
    }

    /*
    * Purges data in the device transmit and receive buffers.
    * @return: true if the data was purged successfully, else false.
    * */
    public boolean purgeBuffers() {
        try {
            if ((ftD2xx != null) && (ftDev != null))
                return ftDev.purge((byte)(D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
            else
                return false;
        }
        catch (Exception err) {
            return false;
        }
    }

    /*
    * Sending a frame to the USB device.
    * @data: frame data to send as a hex string.
    * @return: the number of data sent.
    * */
    public int sendData(String data) {
        // data must be even-length hex: "0a1B" sends {0x0a, 0x1b}. An odd length throws at the
        // last char and returns 0.
        try {
            if ((ftD2xx != null) && (ftDev != null)) {
                byte[] frame = hexToByteArray(data);

                return ftDev.write(frame, frame.length, true);
            }
            else
                return 0;
        }
        catch (Exception err) {
            return 0;
        }
    }

    /*
    * Receives a frame from the USB device.
    * @length: number of bytes to receive from the USB device.
    * @return: frame received from the USB device as hex string.
    * */
    public String recvData(int length) {
        try {
            if (ftD2xx != null) {
                if (ftDev != null) {
                    byte[] frame = new byte[length];

                    // A read shorter than length within readTimeout returns "" and the bytes
                    // already read are dropped. A negative length throws and also returns "".
                    if (ftDev.read(frame, length, readTimeout) == length)
                        return byteArrayToHex(frame);
                }
            }
            else
                return "";

            return "";
        }
        catch (Exception err) {
            return "";
        }
    }

    private String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        // Masking with 0xff stops sign extension: byte -1 becomes "ff", not "ffffffff". Output is
        // lowercase, two chars per byte.
        for(byte b: a)
            sb.append(String.format("%02x", b & 0xff));

        return sb.toString();
    }

    private byte[] hexToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            // The first char is the high nibble: "a5" gives (10 << 4) + 5 = 165, stored as byte
            // 0xa5.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }
}

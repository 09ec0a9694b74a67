/*
 * Tests the service's UsbDevice against devices registered with Robolectric's UsbManager. It
 * covers the device listing, connecting by serial, hex input and output over the looped-back
 * cable, line settings, and one shared instance per service. setUp drops any instance left over
 * and attaches two FTDI cables that have permission. tearDown closes the connection and sets the
 * read timeout back, because the state carries over between tests.
 */
package com.ixmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbManager;

import com.ftdi.j2xx.D2xxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceTest {
    private AndroidService service;
    private UsbDevice usb;

    /** Plugs a USB device in, as Android would list it. */
    static void attach(String name, int vendorId, String product, String serial, boolean permission) {
        IUsbSerialReader reader = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return serial;
            }
        };
        android.hardware.usb.UsbDevice device = new android.hardware.usb.UsbDevice.Builder(name, vendorId, 0x6001, 0, 0, 0,
                "FTDI", product, "1.0", new UsbConfiguration[0], serial, false, false, false, false, false).build(reader);
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permission);
    }

    @Before
    public void setUp() {
        // The service is built but not created; getUsbDevice is called on it as it is.
        service = Robolectric.buildService(AndroidService.class).get();
        // The shared instance is static: drop the one that an earlier test's context made.
        service.releaseUsbDevice();
        usb = service.getUsbDevice();
        // Listing sorts by device name, so 001/002 comes before 001/003: index 0 is Cable A and
        // index 1 is serial B2.
        attach("/dev/bus/usb/001/002", 0x0403, "Cable A", "A1", true);
        attach("/dev/bus/usb/001/003", 0x0403, "Cable B", "B2", true);
    }

    @After
    public void tearDown() {
        usb.close();
        // sendsAndReceivesHexFrames lowers the read timeout to 50; this sets it back to 1000 after
        // every test.
        usb.setReadTimeout(1000);
    }

    @Test
    public void listsTheFtdiDevicesOnly() {
        // Vendor 0x1234 is not FTDI's 0x0403, so the listing skips this device and the count stays
        // 2.
        attach("/dev/bus/usb/001/004", 0x1234, "Other", "O1", true);

        assertEquals(D2xxManager.getLibraryVersion(), usb.getVersion());
        assertEquals(2, usb.refreshDeviceInfo());
        assertEquals("Cable A", usb.getDeviceName(0));
        assertEquals("B2", usb.getDeviceSerial(1));
        // An index past the listing gives an empty string rather than an exception.
        assertEquals("", usb.getDeviceName(2));
        assertEquals("", usb.getDeviceSerial(2));
    }

    @Test
    public void connectsBySerialOrToTheFirstDevice() {
        // C3 is listed but has no permission, so opening it yields no device and connecting to it
        // fails.
        attach("/dev/bus/usb/001/004", 0x0403, "Cable C", "C3", false);

        assertFalse(usb.isConnected());
        assertTrue(usb.connect("B2"));
        assertTrue(usb.isConnected());
        usb.close();
        assertFalse(usb.isConnected());
        // An empty serial connects to the first listed device, Cable A here.
        assertTrue(usb.connect(""));
        assertFalse(usb.connect("unknown"));
        // The connection made by connect("") does not survive the failed attempts that follow:
        // isConnected is false afterwards.
        assertFalse(usb.connect("C3"));
        assertFalse(usb.isConnected());
    }

    @Test
    public void sendsAndReceivesHexFrames() {
        usb.connect("A1");
        // A short timeout keeps the reads that cannot be filled from waiting long.
        usb.setReadTimeout(50);

        // What is written is read back, so three bytes go out and come back as the same lowercase
        // hex.
        assertEquals(3, usb.sendData("0a1bff"));
        assertEquals("0a1bff", usb.recvData(3));
        // An odd count of hex digits is refused and nothing is sent. If 0a had gone out, the two
        // bytes queued before the next read would make it return 0a01 instead of an empty string.
        assertEquals(0, usb.sendData("0a1"));
        usb.sendData("01");
        // One byte is waiting but two are asked for, so the read times out, and a short read gives
        // an empty string.
        assertEquals("", usb.recvData(2));
        usb.sendData("0102");
        // Purging drops the two queued bytes, so even a one-byte read then finds nothing.
        assertTrue(usb.purgeBuffers());
        assertEquals("", usb.recvData(1));
    }

    @Test
    public void setsTheLineOnlyOnAnOpenDevice() {
        // Unconnected, both settings fail; once connected, the same values pass, since 115200 is
        // positive and 7 data bits, 2 stop bits and even parity (2) lie in FT_Device's accepted
        // ranges.
        assertFalse(usb.setBaudrate(115200));
        assertFalse(usb.setDataCharacteristic(D2xxManager.FT_DATA_BITS_7, D2xxManager.FT_STOP_BITS_2, D2xxManager.FT_PARITY_EVEN));
        usb.connect("A1");
        assertTrue(usb.setBaudrate(115200));
        assertTrue(usb.setDataCharacteristic(D2xxManager.FT_DATA_BITS_7, D2xxManager.FT_STOP_BITS_2, D2xxManager.FT_PARITY_EVEN));
    }

    @Test
    public void sharesOneDeviceThatOutlivesItsRelease() {
        // Repeated getUsbDevice calls hand out the same instance until releaseUsbDevice.
        assertSame(usb, service.getUsbDevice());
        usb.connect("A1");
        service.releaseUsbDevice();
        UsbDevice next = service.getUsbDevice();

        assertNotSame(usb, next);
        // After release a new instance is handed out, yet it reports connected, so the connection
        // made through the old one lives on.
        assertTrue(next.isConnected());
    }
}

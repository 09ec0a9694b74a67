/*
 * Drives the app end to end and prints what it sees instead of asserting anything. It creates the
 * activity, starts the service and prints the foreground notification's title and text. It then
 * attaches one FTDI cable and makes, on the service's UsbDevice, the calls the C++ side makes.
 * Finally it sends one message to the native side and destroys the service.
 */
package com.ixmero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as its host would: `mvn -q test -Dtest=AppStart`. Its name keeps it out of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Robolectric.buildActivity(AndroidActivity.class).create();
        ServiceController<AndroidService> controller = Robolectric.buildService(AndroidService.class).create().startCommand(0, 1);
        AndroidService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT));

        // The cable is plugged in.
        UsbDeviceTest.attach("/dev/bus/usb/001/002", 0x0403, "FT232R USB UART", "FT1234", true);

        // What the C++ side does with the service.
        UsbDevice usb = service.getUsbDevice();
        // The version is printed in hex; UsbDeviceTest checks that it equals
        // D2xxManager.getLibraryVersion.
        System.out.println("D2xx library version: 0x" + Integer.toHexString(usb.getVersion()));
        // count is taken once from refreshDeviceInfo, which relists the devices; with the single
        // cable attached above, one line is printed.
        for (int i = 0, count = usb.refreshDeviceInfo(); i < count; i++)
            System.out.println("device " + i + ": " + usb.getDeviceName(i) + ", serial " + usb.getDeviceSerial(i));
        System.out.println("connected: " + usb.connect(usb.getDeviceSerial(0)));
        // The cable reads back what it is sent, so the four bytes written from 12040001 should
        // come back as the same hex text.
        System.out.println("sent " + usb.sendData("12040001") + " bytes, received " + usb.recvData(4));
        usb.close();

        service.sendMessageToApp("7");
        // Runs what the send queued on the main looper, so it happens before the service is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
    }
}

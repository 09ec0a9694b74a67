/*
 * Qt service that runs in the foreground with a low-importance notification; tapping the
 * notification opens AndroidActivity. It sends string messages to the activity as broadcasts
 * limited to this package. It also holds one lazily created UsbDevice in a static field, so every
 * service instance shares it until it is released.
 */
package com.ixmero;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.ixmero.bimmerflasher.R;

public class AndroidService extends org.qtproject.qt5.android.bindings.QtService {
    /*
    * Usb device instance shared by the service.
    * */
    private static UsbDevice usbDevice;

    /**
     * Rebuilt on each startForeground call; it is only read there.
     */
    private Notification.Builder serviceNotificationBuilder = null;

    private void startForeground() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The same channel id is used for the channel and the builder, so the notification is
        // posted to this channel. Re-creating an existing channel does not duplicate it, which
        // allows this method to run on every start.
        NotificationChannel serviceChannel = new NotificationChannel(getResources().getString(R.string.service_notification_channel_id),
                getResources().getString(R.string.service_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW);

        serviceChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(serviceChannel);
        int flags = 0;

        // FLAG_IMMUTABLE exists only from API 23; on older versions the PendingIntent is created
        // with flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        serviceNotificationBuilder = new Notification.Builder(this, getResources().getString(R.string.service_notification_channel_id))
                .setSmallIcon(R.drawable.background_service)
                .setContentTitle(getResources().getString(R.string.service_notification_title))
                .setContentText(getResources().getString(R.string.service_notification_text))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, AndroidActivity.class), flags));

        // From API 34 the foreground service type is passed, and it must match the type declared
        // for the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(getResources().getInteger(R.integer.service_foreground_notification_id),
                    serviceNotificationBuilder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        }
        else {
            startForeground(getResources().getInteger(R.integer.service_foreground_notification_id),
                    serviceNotificationBuilder.build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before the first onStartCommand, so the first start posts the foreground
        // notification twice, under the same id.
        startForeground();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    /*
    * Sends a broadcast message to the application activity.
    * @idRequest: control ID request value.
    * */
    public void sendMessageToApp(String idRequest) {
        Intent intent = new Intent();

        intent.setAction("com.ixmero.androidService.broadcast");
        // Limiting the broadcast to this package keeps it within the app.
        intent.setPackage(getPackageName());
        // The key "data" is what AndroidActivity reads back.
        intent.putExtra("data", idRequest);
        sendBroadcast(intent);
    }

    /*
    * Returns the reference to the UsbDevice singleton instance.
    * */
    public UsbDevice getUsbDevice() {
        // Created on first use and kept until releaseUsbDevice. UsbDevice keeps its device state
        // in static fields, so a new wrapper still sees a device left open by an earlier one.
        if (usbDevice == null) {
            usbDevice = new UsbDevice(this);
        }
        return usbDevice;
    }

    /*
    * Releases the UsbDevice singleton instance.
    * */
    public void releaseUsbDevice() {
        // Only drops the reference and does not close any open connection; the next getUsbDevice
        // call builds a new wrapper.
        usbDevice = null;
    }
}

// Stand-in for an FTDI cable opened through FTDI's D2xx driver library (com.ftdi.j2xx.FT_Device),
// which no registry serves: the cable's TX is wired to its RX, so what is written is read back.
package com.ftdi.j2xx;

import java.util.ArrayDeque;

public class FT_Device {
    private final ArrayDeque<Byte> received = new ArrayDeque<>();
    private boolean open = true;

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        open = false;
        received.clear();
    }

    public synchronized boolean setBaudRate(int baudRate) {
        return open && baudRate > 0;
    }

    public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return open
                && (dataBits == D2xxManager.FT_DATA_BITS_7 || dataBits == D2xxManager.FT_DATA_BITS_8)
                && (stopBits == D2xxManager.FT_STOP_BITS_1 || stopBits == D2xxManager.FT_STOP_BITS_2)
                && parity >= D2xxManager.FT_PARITY_NONE && parity <= D2xxManager.FT_PARITY_SPACE;
    }

    public synchronized boolean purge(byte flags) {
        if (open && (flags & D2xxManager.FT_PURGE_RX) != 0)
            received.clear();
        return open;
    }

    /**
     * Queues the bytes to be read back instead of sending them over USB as FTDI's FT_Device does;
     * the baud rate and data characteristics are likewise only range-checked.
     */
    public synchronized int write(byte[] data, int length, boolean wait) {
        if (!open)
            return 0;
        for (int i = 0; i < length; i++)
            received.add(data[i]);
        notifyAll();
        return length;
    }

    /*
    * Waits up to waitMs for length bytes, then hands back those received so far, in order.
    * @return: the number of bytes read.
    * */
    public synchronized int read(byte[] data, int length, long waitMs) {
        long deadline = System.currentTimeMillis() + waitMs;
        long left = waitMs;

        try {
            while (open && received.size() < length && left > 0) {
                wait(left);
                left = deadline - System.currentTimeMillis();
            }
        }
        catch (InterruptedException err) {
            Thread.currentThread().interrupt();
        }

        int count = 0;
        while (open && count < length && !received.isEmpty())
            data[count++] = received.poll();
        return count;
    }
}

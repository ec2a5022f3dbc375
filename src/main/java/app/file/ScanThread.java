/*
 * Scans the device's /24 subnet for hosts that accept a TCP connection on the SMB port, probing
 * one address at a time on this thread. run finds the prefix and probes hosts 1 to 254 with a
 * short connect timeout. It reports each open host with its resolved name and reports progress
 * after every address. It calls onFinished at the end, even when the scan throws or stops early.
 * With no listener set, the probes still run but nothing is reported.
 */
package app.file;

import android.app.Activity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;

import app.storage2.SmbConnection;

/**
 * Looks for SMB servers on the local network: every address of the device's /24 subnet is probed
 * on port 445. Callbacks run on this thread; interrupt() stops the scan.
 */
public class ScanThread extends Thread {

    private static final int SMB_PORT = 445;
    /**
     * Each closed or silent address waits up to this long, so a full sweep of 254 silent addresses
     * can take about 38 seconds.
     */
    private static final int TIMEOUT_MS = 150;

    private final Activity activity;
    private ScanListener listener;

    public interface ScanListener {
        void onFound(SmbConnection smbConnection);

        void onFinished();

        void onProgress(int step);
    }

    public ScanThread(Activity activity) {
        super("SMB_SCAN_THREAD");
        this.activity = activity;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String prefix = subnetPrefix();
            // The loop stops when no prefix was found, after host 254, or once the thread is
            // interrupted or the activity is finishing. Host numbers 0 and 255 are never probed.
            for (int host = 1; prefix != null && host < 255 && !isInterrupted() && !activity.isFinishing(); host++) {
                String ip = prefix + host;
                if (isOpen(ip) && listener != null) {
                    // getCanonicalHostName returns the IP text itself when the reverse lookup
                    // fails, so a found server always gets some name.
                    String name = InetAddress.getByName(ip).getCanonicalHostName();
                    listener.onFound(new SmbConnection(name, ip));
                }
                if (listener != null) listener.onProgress(host);
            }
        } catch (Exception ignored) {
        }
        if (listener != null) listener.onFinished();
    }

    private static boolean isOpen(String ip) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, SMB_PORT), TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** "a.b.c." of the first site-local IPv4 address of an interface that is up, or null. */
    private static String subnetPrefix() throws Exception {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!nif.isUp() || nif.isLoopback()) continue;
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                    String ip = address.getHostAddress();
                    return ip.substring(0, ip.lastIndexOf('.') + 1);
                }
            }
        }
        return null;
    }
}

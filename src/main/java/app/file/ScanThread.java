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
 * Probes the local /24 network for hosts that answer on the SMB port (445) and reports each one
 * as a connection named after the host.
 */
public class ScanThread extends Thread {

    private static final int SMB_PORT = 445;
    private static final int TIMEOUT_MS = 200;

    private ScanListener listener;

    public ScanThread(Activity activity) {
        super("smb-scan");
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String prefix = localPrefix();
            for (int i = 1; prefix != null && i < 255 && !isInterrupted(); i++) {
                listener.onProgress(i);
                String ip = prefix + i;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, SMB_PORT), TIMEOUT_MS);
                    listener.onFound(new SmbConnection(InetAddress.getByName(ip).getCanonicalHostName(), ip));
                } catch (Exception ignored) {
                    // nothing answers on this address
                }
            }
        } finally {
            listener.onFinished();
        }
    }

    /** The first three octets (with the dot) of this device's site-local IPv4 address. */
    private static String localPrefix() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        String ip = address.getHostAddress();
                        return ip.substring(0, ip.lastIndexOf('.') + 1);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public interface ScanListener {
        void onFound(SmbConnection connection);

        void onFinished();

        void onProgress(int progress);
    }
}

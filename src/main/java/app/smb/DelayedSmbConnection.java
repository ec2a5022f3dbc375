/*
 * Wraps an SMB connection to one host and one disk share, opening it either at construction or
 * lazily. connect builds a fresh SMBClient, authenticates, and opens the share. getShare and
 * ensureConnected reconnect whenever isConnected finds either the connection or the share down.
 */
package app.smb;

import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.share.DiskShare;

import java.io.IOException;

/**
 * Holds one connection and share. With delayConnection set, connecting waits until getShare or
 * ensureConnected is called.
 */
public class DelayedSmbConnection implements AutoCloseable {

    private final AuthenticationContext authContext;
    private final SmbConfig config;
    private final String host;
    private final String shareName;
    private Connection connection;
    private DiskShare share;

    public DelayedSmbConnection(String host, String shareName, AuthenticationContext authContext) throws IOException {
        // This constructor connects immediately with a default SmbConfig, so it can throw
        // IOException.
        this(host, shareName, authContext, SmbConfig.builder().build(), false);
    }

    public DelayedSmbConnection(String host, String shareName, AuthenticationContext authContext, SmbConfig config, boolean delayConnection) throws IOException {
        this.authContext = authContext;
        this.config = config;
        this.host = host;
        this.shareName = shareName;
        if (!delayConnection) {
            connect();
        }
    }

    private void connect() throws IOException {
        this.connection = new SMBClient(this.config).connect(this.host);
        // The share is cast to DiskShare, so the named share must be a disk share.
        this.share = (DiskShare) this.connection.authenticate(this.authContext).connectShare(this.shareName);
    }

    /**
     * Any stale connection is closed before a new one is opened, so at most one stays open
     * per instance.
     */
    public void ensureConnected() throws IOException {
        if (!isConnected()) {
            close();
            try {
                connect();
            } catch (IOException e) {
                throw e;
            }
        }
    }

    @Override
    public void close() throws IOException {
        Connection connection = this.connection;
        // Only a live connection is closed, forcefully through close(true); the fields are not
        // cleared, so later checks rely on the objects' own connected state.
        if (connection != null && connection.isConnected()) {
            this.connection.close(true);
        }
    }

    public DiskShare getShare() {
        if (!isConnected()) {
            try {
                ensureConnected();
            } catch (IOException e) {
                // Wraps the IOException so that callers such as SmbEntry can call getShare without
                // declaring it.
                throw new RuntimeException("Unable to initialize the delayed connection", e);
            }
        }
        return this.share;
    }

    public String getHost() {
        return this.host;
    }

    public String getShareName() {
        return this.shareName;
    }

    public boolean isConnected() {
        // All four checks must pass; a dropped share on a live connection still counts as
        // disconnected and triggers a full reconnect.
        return this.connection != null && this.share != null && this.connection.isConnected() && this.share.isConnected();
    }
}

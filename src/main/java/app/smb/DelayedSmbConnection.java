package app.smb;

import ad.c_2;

import java.io.IOException;

import sc.d_2;

import tc.b_2;

/**
 * Holds one session and share. With delayConnection set, connecting waits until getShare or
 * ensureConnected is called.
 */
public class DelayedSmbConnection implements AutoCloseable {

    private final b_2 authContext;
    private final d_2 client;
    private final String host;
    private final String shareName;
    private vc.a_2 session;
    private c_2 share;

    public DelayedSmbConnection(String host, String shareName, b_2 authContext) throws IOException {
        this(host, shareName, authContext, d_2.s().a(), false);
    }

    public DelayedSmbConnection(String host, String shareName, b_2 authContext, d_2 client, boolean delayConnection) throws IOException {
        this.authContext = authContext;
        this.client = client;
        this.host = host;
        this.shareName = shareName;
        if (!delayConnection) {
            connect();
        }
    }

    private void connect() throws IOException {
        this.session = new sc.c_2(this.client).b(this.host);
        this.share = (c_2) this.session.v(this.authContext).c(this.shareName);
    }

    /**
     * Any stale session is closed before a new one is opened, so at most one session stays open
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
        vc.a_2 session = this.session;
        if (session != null && session.i0()) {
            this.session.z(true);
        }
    }

    /**
     * Wraps connection failures as unchecked, so entry methods can reach the share without
     * declaring IOException.
     */
    public c_2 getShare() {
        if (!isConnected()) {
            try {
                ensureConnected();
            } catch (IOException e) {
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
        return this.session != null && this.share != null && this.session.i0() && this.share.J();
    }
}

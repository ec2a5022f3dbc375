/*
 * Lists SMB hosts, merging connections saved through mainActivity.fileSystemHelper with hosts
 * reported by a ScanThread, and opens a chosen one as storage. A scan starts in onCreate, before
 * the view exists; onCreateView builds the list and adds saved entries. A tap reaches connect
 * through SmbListAdapter, SmbConnectTask builds a DelayedSmbConnection in the background,
 * connectAsync probes it on a bolts background thread, and handleResult on the UI thread either
 * opens an SmbStorage or shows the error. The connections list is shared by reference with the
 * adapter, so each change to it is followed by a notify call.
 */
package app.explorer.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.source.SmbStorage;

import com.google.android.material.snackbar.Snackbar;
import com.hierynomus.smbj.common.SMBRuntimeException;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.dialog.SmbDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.file.ScanThread;

import app.core.StorageLocation;

import app.storage.StorageType;

import app.storage2.SmbConnection;

import com.hierynomus.smbj.auth.AuthenticationContext;

import app.smb.DelayedSmbConnection;
import app.smb.SmbDirectory;

import bolts.Task;

public class SmbFragment extends Fragment implements SmbDialogFragment.ConnectionListener {

    private TextView emptyText;
    MainActivity mainActivity;
    ScanThread scanThread;
    /**
     * Same list object the adapter reads; the code here only adds to it or updates it in place, so
     * repeated scans and refreshes merge into it.
     */
    public ArrayList<SmbConnection> connections=new ArrayList<>();
    public SmbListAdapter adapter;
    RecyclerView recyclerView;
    private ConstraintLayout emptyView;
    private LinearLayout waitLayout;
    private ProgressDialog progressDialog;
    private TextView titleView;
    private ImageView emptyImageView;

    private void onBackClicked(View v)
    {
        requireActivity().onBackPressed();
    }

    private void onScanClicked(View v)
    {
        // Interrupts any running scan before starting a fresh one; startScan replaces scanThread,
        // and entries from earlier scans stay listed.
        if (scanThread != null) {
            scanThread.interrupt();
        }
        startScan();
    }

    private void onAddClicked(View v)
    {
        // A running scan is interrupted before the dialog opens for a blank connection; this
        // fragment receives the saved result through onSaveConnection.
        if (scanThread != null) {
            scanThread.interrupt();
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showSmbDialog(new SmbConnection(),false, this);
        }
    }

    private void onCreateClicked(View v)
    {
        if (scanThread != null) {
            scanThread.interrupt();
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showSmbDialog(new SmbConnection(),false, this);
        }
    }

    @Override
    public void onSaveConnection(SmbConnection smbConnection) {
        // Persists first, then refreshList re-reads the saved connections, so a new or edited
        // entry shows up in the list.
        mainActivity.fileSystemHelper.insertSmbConnection(smbConnection);
        refreshList();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.titleView.setText(getResources().getString(R.string.lan_title));
        this.mainActivity.updateUi();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The scan starts here, before onCreateView, so the ScanThread handed to the adapter there
        // is this one; a thread started later by the scan button is not passed to the adapter.
        this.mainActivity = (MainActivity) getActivity();
        startScan();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        View rootView = layoutInflater.inflate(R.layout.fragment_smb, viewGroup, false);

        rootView.findViewById(R.id.back).setOnClickListener(v->{
            onBackClicked(v);
        });

        this.titleView = rootView.findViewById(R.id.tv);
        this.emptyView = rootView.findViewById(R.id.empty_view);
        this.emptyImageView = rootView.findViewById(R.id.empty_image_view);
        this.emptyText = rootView.findViewById(R.id.empty_text);
        this.waitLayout = rootView.findViewById(R.id.wait);
        this.recyclerView = rootView.findViewById(R.id.smb_recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new SmbListAdapter(this, this.connections, this.scanThread);
        this.recyclerView.setAdapter(this.adapter);

        // Runs after the adapter and emptyView are assigned, since refreshList uses both.
        refreshList();

        rootView.findViewById(R.id.scanSmb).setOnClickListener(view -> {
           onScanClicked(view);
        });

        rootView.findViewById(R.id.addSmb).setOnClickListener(view -> {
            onAddClicked(view);
        });

        rootView.findViewById(R.id.btnCreate).setOnClickListener(view -> {
            onCreateClicked(view);
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (scanThread != null) {
            scanThread.interrupt();
        }
        super.onDestroy();
    }



    /**
     * Outcome of a connection probe: whether it succeeded and, on failure, the exception's
     * localized message.
     */
    class SmbResult {
        String message;
        boolean success;

        SmbResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    public void editConnection(SmbConnection smbConnection, int i) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showSmbDialog(smbConnection,true, this);
        }
    }

    public void refreshList() {
        // Matching relies on SmbConnection.equals: a saved entry equal to one already listed, such
        // as a scanned host, replaces it at the same index, and other saved entries are appended;
        // listed entries with no saved match are kept.
        for (SmbConnection saved: mainActivity.fileSystemHelper.getSmbConnections()) {
            if (this.connections.contains(saved)) {
                this.connections.set(this.connections.indexOf(saved), saved);
            } else {
                this.connections.add(saved);
            }
        }
        this.adapter.notifyDataSetChanged();
        if (this.connections.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        // Creates the dialog once and reuses it on later calls.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.mainActivity);
            this.progressDialog.setTitle(R.string.loading);
        }
        this.progressDialog.show();
    }

    public void dismissProgress() {
        // Checks isShowing so a call with no dialog on screen does nothing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public void startScan() {
        // Each call creates and starts a new thread; the listener below posts its UI work to the
        // activity's main thread and skips it once the fragment has no activity.
        this.scanThread = new ScanThread(getActivity());
        this.scanThread.setListener(new ScanThread.ScanListener() {

            @Override
            public void onFound(final SmbConnection smbConnection) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> addOrUpdate(smbConnection));
                }
            }

            private void addOrUpdate(SmbConnection smbConnection) {
                // A host already listed keeps its object and only takes the new conName as its
                // label; a new host is appended and the wait indicator is shown.
                if (connections.contains(smbConnection)) {
                    connections.get(connections.indexOf(smbConnection)).label = smbConnection.getConName();
                } else {
                    waitLayout.setVisibility(View.VISIBLE);
                    connections.add(smbConnection);
                }
                adapter.notifyDataSetChanged();

                if (connections.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinished() {
                if (getActivity() != null) {
                    SmbFragment.this.getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            // The scan has ended, so the wait indicator shown by addOrUpdate is
                            // hidden.
                            if (waitLayout.getVisibility() == View.VISIBLE)
                                waitLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onProgress(int i) {
                // On every tenth nonzero progress value (10, 20, 30 and so on) the calling thread
                // sleeps one second; an interrupt during the sleep is printed and not rethrown.
                if (i != 0 && i % 10 == 0) {
                    if (getActivity() != null) {
                        SmbFragment.this.getActivity().runOnUiThread(new Runnable() {

                            public void run() {

                            }
                        });
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.scanThread.start();
    }


    public void toggleFavorite(SmbConnection connection) {
        connection.setFavorite(!connection.isFavorite());
        this.mainActivity.fileSystemHelper.insertSmbConnection(connection);
    }



    /**
     * Builds the client off the main thread, then on the main thread shows progress and starts the
     * probe; a null client from createSmbClient ends in an "Error" toast instead.
     */
    class SmbConnectTask extends AsyncTask<Void, Void, DelayedSmbConnection> {

        SmbConnection connection;
        SmbConnectTask(SmbConnection connection) {
            this.connection = connection;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DelayedSmbConnection doInBackground(Void... voids) {
            return createSmbClient(this.connection);
        }

        @Override
        protected void onPostExecute(DelayedSmbConnection smbClient) {
            super.onPostExecute(smbClient);
            if (smbClient != null) {
                SmbDirectory session = new SmbDirectory(smbClient);
                showProgress();
                // continueWith on UI_THREAD_EXECUTOR runs handleResult on the main thread once the
                // background probe finishes.
                connectAsync(session).continueWith(task -> handleResult(smbClient, session, task), Task.UI_THREAD_EXECUTOR);
            } else {
                Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs on Task.UI_THREAD_EXECUTOR, so UI work here is allowed.
         */
        private Object handleResult(DelayedSmbConnection smbClient, SmbDirectory smbSession, Task<SmbResult> stringTask) throws Exception {
            SmbResult s = stringTask.getResult();
            dismissProgress();

            if (s.success) {
                // The storage is rooted at the probed session's path and reuses the same client.
                SmbStorage smbStorage = new SmbStorage(smbClient, new StorageLocation(StorageType.SMB, smbSession.getPath(),null));
                // Pops this fragment off the back stack before the storage opens in its place.
                mainActivity.getSupportFragmentManager().popBackStack();
                mainActivity.presenter.openStorageFragment(smbStorage);
                mainActivity.updateUi();

            } else {

                if (s.message == null)
                    Snackbar.make(recyclerView, s.message, Snackbar.LENGTH_SHORT).show();
                else {
                    Snackbar.make(recyclerView, s.message, Snackbar.LENGTH_SHORT).show();
                }
            }
            return null;
        }
    }

    /**
     * Anonymous access is also chosen when the username is empty, whatever the stored password.
     * Returns null when the DelayedSmbConnection constructor throws IOException, which
     * SmbConnectTask turns into its error toast.
     */
    public DelayedSmbConnection createSmbClient(SmbConnection connection) {
        // Saved credentials are used unless the connection is anonymous.
        AuthenticationContext auth = connection.isAnonym() || TextUtils.isEmpty(connection.getUsername())
                ? AuthenticationContext.anonymous()
                : new AuthenticationContext(connection.getUsername(), String.valueOf(connection.getPassword()).toCharArray(), connection.getDomain());
        try {
            return  new DelayedSmbConnection(connection.getIpAddr(), connection.getShareName(),  auth);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void connect(SmbConnection connection, int i) {
        if (TextUtils.isEmpty(connection.getUsername())) {
            TextUtils.isEmpty(connection.getPassword());
        }
        // Each call starts a new AsyncTask; SmbListAdapter passes the saved copy of the connection
        // when it finds one by address.
        new SmbConnectTask(connection).execute();
    }



    /**
     * Probes the share by reading its last write time in a bolts background task;
     * SMBRuntimeException or NullPointerException becomes a failed SmbResult with the exception's
     * message, while success carries an empty message.
     */
    public Task<SmbResult> connectAsync(final SmbDirectory smbSession) {
        return Task.callInBackground(new Callable<SmbResult>() {
            public SmbResult call() throws Exception {
                try {
                    smbSession.getLastWriteTime();
                    return new SmbResult(true, "");
                } catch (SMBRuntimeException | NullPointerException e) {
                    e.printStackTrace();
                    return new SmbResult(false, e.getLocalizedMessage());
                }
            }
        });
    }
}

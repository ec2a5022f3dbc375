/*
 * Shows live progress for copy, extract and compress work run by three services, and lets the user
 * cancel it. onResume binds to each service without creating it, and onPause unbinds all three.
 * Each connection installs a progress listener that moves ListItem updates onto the UI thread, and
 * the compress connection also replays the tasks that the service already holds. updateProgress
 * reads the operation's byte counts, file counts and speed from ListItem getters, builds the
 * header and cancel action once per connection (guarded by setupDone), and refreshes the texts on
 * every call. A ViewAnimator switches between its running, done and canceled children.
 */
package app.apps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.service.CompressService;
import cv.x.file.manager.fileexplorer.system.service.ExtractService;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;

import app.file.ListItem;

public class ProcessViewerFragment extends Fragment {
    /**
     * Each time it connects, setupDone is cleared, so the first item from PasteFileService
     * rebuilds the header, cancel action and progress-bar maximum.
     */
    private ServiceConnection copyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ProcessViewerFragment.this.setupDone = false;

            ((PasteFileService.LocalBinder) iBinder).getService().setProgressListener(new PasteFileService.ProgressListener() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onProgress(ListItem item) {
                    // Items are forwarded only while the fragment has an activity and a fragment
                    // tagged "openprocesses" is present; the view work is then posted with
                    // runOnUiThread.
                    if (ProcessViewerFragment.this.getActivity() != null && ProcessViewerFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("openprocesses") != null) {
                        ProcessViewerFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProcessViewerFragment.this.updateProgress(item, OperationType.COPY);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("", "Test");
        }
    };
    /**
     * Same pattern as copyConnection, for ExtractService, with updates labelled EXTRACT.
     */
    private ServiceConnection extractConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ProcessViewerFragment.this.setupDone = false;

            ((ExtractService.LocalBinder) iBinder).getService().setProgressListener(new ExtractService.ProgressListener() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onProgress(ListItem item) {
                    if (ProcessViewerFragment.this.getActivity() != null && ProcessViewerFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("openprocesses") != null) {
                        ProcessViewerFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProcessViewerFragment.this.updateProgress(item, OperationType.EXTRACT);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("", "Extract");
        }
    };
    private ServiceConnection archiveConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ProcessViewerFragment.this.setupDone = false;

            // onServiceConnected runs on the main thread, so the replay below can call
            // updateProgress directly without runOnUiThread.
            final CompressService service = ((CompressService.LocalBinder) iBinder).getService();
            // replay the tasks that are already running
            for (int i = 0; i < service.getTaskCount(); i++) {
                    ProcessViewerFragment.this.updateProgress(service.getTask(i), OperationType.COMPRESS);

                }
            // The listener is set after the replay, so every later compress update comes through
            // onProgress.
            service.setProgressListener(new CompressService.ProgressListener() {
                @Override
                public void onFinished() {
                }

                @Override
                public void onProgress(ListItem item) {
                    if (ProcessViewerFragment.this.getActivity() != null && ProcessViewerFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("openprocesses") != null) {
                        ProcessViewerFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProcessViewerFragment.this.updateProgress(item, OperationType.COMPRESS);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("", "Compress");
        }
    };
    /**
     * Chooses the header text and icon, the cancel broadcast action, the service to stop, and the
     * done or canceled message.
     */
    enum OperationType {
        COPY,
        EXTRACT,
        COMPRESS
    }

    private ImageView closeButton;

    private TextView descriptionText;
    private TextView fileDetailText;
    private NumberProgressBar progressBar;
    private TextView progressText;
    private TextView speedText;
    private TextView statusText;
    private ViewAnimator viewAnimator;
    private TextView title;
    private TextView elapsedText;
    Button cancelButton;
    SharedPreferences prefs;
    MainActivity activity;
    View emptyView;
    /**
     * False until the first update after a connection has shown the header, wired the cancel
     * button and set the bar maximum.
     */
    boolean setupDone = false;
    /**
     * Set by a cancel click and cleared one second later by showCanceled; while it is true,
     * updateProgress ignores every item.
     */
    private boolean cancelled = false;


    /**
     * Rewired whenever setup runs, so the button always sends the intent and stops the service for
     * the latest operation type: COPY stops PasteFileService, EXTRACT stops ExtractService and
     * COMPRESS stops CompressService.
     */
    private void setCancelAction(final Intent intent, final OperationType operationType, final boolean isMove) {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel broadcast goes out before the service is stopped (by its class: a
                // service intent must be explicit), and cancelled blocks later progress updates
                // from overwriting the cancelled view.
                getActivity().sendBroadcast(intent);
                ProcessViewerFragment.this.cancelled = true;
                ProcessViewerFragment.this.descriptionText.setText(ProcessViewerFragment.this.getResources().getString(R.string.cancelled));
                ProcessViewerFragment.this.statusText.setText(ProcessViewerFragment.this.getResources().getString(R.string.cancelled));
                ProcessViewerFragment.this.progressText.setText("");
                ProcessViewerFragment.this.speedText.setText("");
                ProcessViewerFragment.this.elapsedText.setText("");
                ProcessViewerFragment.this.showCanceled(operationType, isMove);
                getActivity().stopService(new Intent(getActivity(), operationType == OperationType.COPY ? PasteFileService.class
                        : operationType == OperationType.EXTRACT ? ExtractService.class : CompressService.class));
            }
        });
    }

    /**
     * Subtracts ListItem.nextId from the current millisecond clock and formats the difference in
     * seconds. For example, a difference of 125000 ms gives 125 s, shown as "02:05".
     */
    private String elapsedTime() {
        return DateUtils.formatElapsedTime((long) (((double) (System.currentTimeMillis() - ListItem.nextId)) / 1000.0d));
    }

    /**
     * Picks between the moving and copying strings; the header, done and canceled messages all use
     * it.
     */
    private String getOperationVerb(boolean isMove) {
        return isMove ? getResources().getString(R.string.moving) : getResources().getString(R.string.copying);
    }

    /**
     * Hides the empty placeholder, shows the cancel button and binds it to the type's broadcast
     * action: "copycancel", "excancel" or "zip_cancel".
     */
    private void showProgressUi(OperationType operationType, boolean isMove) {
        this.emptyView.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.VISIBLE);
        switch (operationType) {
            case COPY:
                setCancelAction(new Intent("copycancel"), operationType, isMove);
                return;
            case EXTRACT:
                setCancelAction(new Intent("excancel"), operationType, isMove);
                return;
            case COMPRESS:
                setCancelAction(new Intent("zip_cancel"), operationType, isMove);
                return;
            default:
                return;
        }
    }

    private void goBack(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Renders one progress snapshot. Setup runs only on the first item after a connection, and the
     * text fields are rewritten on every call.
     */
    public void updateProgress(ListItem file, OperationType operationType) {
        String format;
        // Items are dropped when the fragment is detached, the item is null, or a cancel happened
        // less than a second ago.
        if (!isAdded() || getActivity() == null || file == null || this.cancelled) {
            return;
        }
        // isSelected marks the operation as finished; the success view is shown first, and the
        // text fields are still updated afterwards.
        boolean done = file.isSelected();
        if (done) {
            showSuccess(operationType, file.isPinned());
        }
        file.getTitle();
        long totalBytes = file.getDuration();
        long bytesCopied = file.getTimestamp();
        boolean isMove = file.isPinned();
        if (!this.setupDone) {
            // A finished first item skips the running header, so the success child set just above
            // stays visible.
            if (!done) {
                showOperationHeader(operationType, isMove);
            }
            showProgressUi(operationType, isMove);
            this.setupDone = true;
            // Byte counts are divided by 10000 to fit the int bar range. For example, 5,000,000
            // total bytes gives a maximum of 500, and 2,500,000 copied bytes later shows 250.
            this.progressBar.setMax((int) (totalBytes / 10000));
        }
        format = Formatter.formatFileSize(getContext(), bytesCopied) + " / " + Formatter.formatFileSize(getContext(), totalBytes);
        // A sort order of 0 is shown as 1, so the count reads "1 of N" before the first file
        // completes; N comes from getPageIndex.
        String filesProcessed = getResources().getString(R.string.processing_file) + " " + (file.getSortOrder() == 0 ? 1 : file.getSortOrder()) + " " + getResources().getString(R.string.of) + " " + file.getPageIndex();
        this.progressBar.setProgress((int) (bytesCopied / 10000));
        String folderFileText = getString(R.string.folder_files);
        switch (operationType) {
            case COPY:
                this.descriptionText.setText(getString(R.string.copying_files_info, Integer.valueOf(file.getPageIndex()), folderFileText));
                break;
            case EXTRACT:
                this.descriptionText.setText(getString(R.string.extracting_files_info, Integer.valueOf(file.getPageIndex()), folderFileText));
                break;
            case COMPRESS:
                this.descriptionText.setText(getString(R.string.archiving_files_info, Integer.valueOf(file.getPageIndex()), folderFileText));
                break;
        }
        this.fileDetailText.setText(file.getTitle());
        this.statusText.setText(filesProcessed);
        this.progressText.setText(format);
        // getPosition is formatted as a byte size with "/s", so 1048576 shows as about 1 MB/s.
        this.speedText.setText(Formatter.formatFileSize(getContext(), file.getPosition()) + "/s");
        this.elapsedText.setText(String.valueOf(elapsedTime()));
    }

    /**
     * Switches to child 1, fills its message by type, and hides the cancel button because nothing
     * is left to cancel.
     */
    public void showSuccess(OperationType operationType, boolean isMove) {
        switch (operationType) {
            case COPY:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_success)).setText(getString(R.string.operation_done, getOperationVerb(isMove)));
                break;
            case EXTRACT:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_success)).setText(R.string.extracting_done);
                break;
            case COMPRESS:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_success)).setText(R.string.archiving_done);
                break;
        }
        this.viewAnimator.setDisplayedChild(1);
        this.cancelButton.setVisibility(View.GONE);
    }

    /**
     * Switches to child 2 and hides the cancel button; the copy message names moving or copying
     * through isMove.
     */
    public void showCanceled(OperationType operationType, boolean isMove) {
        switch (operationType) {
            case COPY:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_success)).setText(getString(R.string.operation_canceled_part, getOperationVerb(isMove)));
                break;
            case EXTRACT:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_success)).setText(R.string.extracting_canceled);
                break;
            case COMPRESS:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_success)).setText(R.string.archiving_canceled);
                break;
        }
        this.viewAnimator.setDisplayedChild(2);
        // Once a second has passed, updateProgress accepts items again; stray updates from the
        // stopping service are dropped until then.
        this.viewAnimator.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProcessViewerFragment.this.cancelled = false;
            }
        }, 1000);
        this.cancelButton.setVisibility(View.GONE);
    }

    /**
     * Switches to child 0 (the running view) with a title and icon for the type; both archive
     * types use the zip icon.
     */
    public void showOperationHeader(OperationType operationType, boolean isMove) {
        switch (operationType) {
            case COPY:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_title)).setText(getOperationVerb(isMove));
                ((ImageView) this.viewAnimator.findViewById(R.id.operation_icon)).setImageResource(R.drawable.ic_copy);
                break;
            case EXTRACT:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_title)).setText(getString(R.string.extracting));
                ((ImageView) this.viewAnimator.findViewById(R.id.operation_icon)).setImageResource(R.drawable.ic_zip);
                break;
            case COMPRESS:
                ((TextView) this.viewAnimator.findViewById(R.id.operation_title)).setText(R.string.creating_archive);
                ((ImageView) this.viewAnimator.findViewById(R.id.operation_icon)).setImageResource(R.drawable.ic_zip);
                break;
        }
        this.viewAnimator.setDisplayedChild(0);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Views are looked up once here, and every update and cancel method depends on them being
        // set before a service connects, which happens in onResume.
        View rootView = layoutInflater.inflate(R.layout.es_process_parent, viewGroup, false);

        closeButton = rootView.findViewById(R.id.iv);
        closeButton.setOnClickListener(view ->
                goBack(view));

        title = rootView.findViewById(R.id.tv);
        emptyView = rootView.findViewById(R.id.empty_view);
        setRetainInstance(false);
        // The cast requires the host activity to be MainActivity.
        activity = (MainActivity) getActivity();
        title.setText(getResources().getString(R.string.operation_viewer));
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity.supportInvalidateOptionsMenu();
        this.cancelButton = rootView.findViewById(R.id.cancel_button_action);
        this.descriptionText = rootView.findViewById(R.id.description_value);
        this.fileDetailText = rootView.findViewById(R.id.file_detail_value);
        this.statusText = rootView.findViewById(R.id.status_value);
        this.progressText = rootView.findViewById(R.id.progress_value);
        this.speedText = rootView.findViewById(R.id.speed_value);
        this.elapsedText = rootView.findViewById(R.id.elapsed_time_value);
        this.progressBar = rootView.findViewById(R.id.number_progress_bar);
        this.viewAnimator = rootView.findViewById(R.id.view_animator);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinds the three connections that onResume bound, so the services stop calling back
        // while the fragment is paused.
        getActivity().unbindService(this.copyConnection);
        getActivity().unbindService(this.extractConnection);
        getActivity().unbindService(this.archiveConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flag 0 leaves out BIND_AUTO_CREATE, so a binding connects only to a service that is
        // already running and never starts an idle one.
        getActivity().bindService(new Intent(getActivity(), PasteFileService.class), this.copyConnection, 0);
        getActivity().bindService(new Intent(getActivity(), ExtractService.class), this.extractConnection, 0);
        getActivity().bindService(new Intent(getActivity(), CompressService.class), this.archiveConnection, 0);
    }
}

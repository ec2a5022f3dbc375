/*
 * Runs a cloud sign-in screen through one button whose text acts as its state. onCreate picks a
 * LoginProvider fragment from the "CLOUD_SELECTED" extra and adds it to the content frame. A click
 * while the button does not read "done" waits 2000 ms, checks the network and calls
 * provider.startLogin. The provider answers with onLoginSuccess, which stores storageDevice and
 * sets the button to "done", or with showError. A click on "done" validates the device, replaces
 * the connection passed as "UNIQUE_STORAGE_DEVICE", saves the new one, posts a sticky event and
 * finishes.
 */
package cv.x.file.manager.fileexplorer.system.drive;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.files.SearchTasks;

import com.google.android.material.textview.MaterialTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.file.FileBrowserUtils;

import app.core.StorageLocation;

import app.apps.ResourceUtils;

import app.storage.StoragePermissionActivity;

import app.storage2.FileManagerDatabase;

import app.drive.DriveStorage;

import org.greenrobot.eventbus.EventBus;

import bolts.Task;

import app.cloud.CloudEvents;

import icons.IconHelper;

public class CloudLoginActivity extends StoragePermissionActivity {
	/**
	 * Null when the extra names no known cloud; onCreate then returns before wiring the button,
	 * the dialog or the fragment.
	 */
	LoginProvider provider;
	String lastMessage = null;
	/**
	 * storageDevice comes from onLoginSuccess; savedDevice is the earlier connection passed in the
	 * intent, deleted when the new one is saved.
	 */
	StorageLocation storageDevice,savedDevice;
TextView progressText;
private ProgressDialog progressDialog;
FrameLayout adPlaceholder;
	MaterialTextView loginButton;
	private Toolbar toolbar;
	ImageView cloudLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_login_layout);

		toolbar = findViewById(R.id.action_bar_toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		loginButton = findViewById(R.id.login_button);
		progressText = findViewById(R.id.progress_text);
		cloudLogo = findViewById(R.id.cloud_logo);
		adPlaceholder = findViewById(R.id.fl_adplaceholder);
		provider = resolveProvider();
		if (provider == null) return;

		// After 200 ms the button text becomes the provider's name.
		scheduleTitleUpdate();

		if (provider instanceof GoogleDriveFragment)
			cloudLogo.setImageDrawable(IconHelper.getIcon(CommunityMaterial.Icon.cmd_google_drive, 0, 150));
		else cloudLogo.setImageResource(provider.getIcon());

		loginButton.setOnClickListener(view -> onLoginClick(view));

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));

		var ft = getSupportFragmentManager().beginTransaction();
		// The cast means every LoginProvider must be a Fragment. Adding it runs its onCreate and
		// lets it receive activity results.
		ft.add(R.id.content_frame, (Fragment) provider);
		ft.commitAllowingStateLoss();
	}


	private void onLoginClick(View view) {
		// Re-enabled at the end in both branches, so the button is clickable again while the
		// delayed sign-in is still pending.
		loginButton.setEnabled(false);
		var currentMsg = loginButton.getText();

		// After a successful login the button reads "done": save the connection and close
		if (TextUtils.equals(currentMsg, getString(R.string.done))) {
			// An invalid or missing device makes the "done" click do nothing but re-enable the
			// button.
			if (isValidDevice(storageDevice)) {
				var db = new FileManagerDatabase(AppConfig.getContext());

				// Deleting the earlier record first makes the insert a replacement rather than
				// leaving the old entry beside the new one.
				if (savedDevice != null) db.deleteCloudConnection(savedDevice);

				var ds = new DriveStorage(storageDevice);
				new Thread(ds::fetchQuota).start();

				db.insertCloudConnection(storageDevice);

				// Sticky, so a subscriber that registers after this activity closes still receives
				// the new connection.
				EventBus.getDefault().postSticky(new CloudEvents.CloudConnectionEvent(storageDevice));

				clearIntent();
				finish();
			}
		}
		else {
			loginButton.setText(getString(R.string.please_wait));
			progressText.setText("");
			// Two seconds later onDelayElapsed calls startSignIn on the UI thread.
			scheduleDelayed(2000);
		}

		loginButton.setEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Strips the intent's extras, action, data and flags, then drops it. Any exception, such as
	 * one from a null intent, is swallowed.
	 */
	public void clearIntent() {
		try {
			var intent = getIntent();
			intent.replaceExtras(new Bundle());
			intent.setAction("");
			intent.setData(null);
			intent.setFlags(0);

			setIntent(null);
		}
		catch (Exception e) {}
	}

	/**
	 * Missing extras show a message and return null. Only "GOOGLE_DRIVE" maps to a provider; any
	 * other value returns null without a message, though savedDevice is still read.
	 */
	public LoginProvider resolveProvider() {
		if (getIntent() == null || getIntent().getExtras() == null) {
			FileBrowserUtils.showMessage(this, getString(R.string.unable_to_process_request));
			return null;
		}

		var extras = getIntent().getExtras();
		var cloudName = extras.getString("CLOUD_SELECTED");
		LoginProvider provider = null;

		if (TextUtils.equals(cloudName, "GOOGLE_DRIVE"))
			provider = new GoogleDriveFragment();

		savedDevice = extras.getParcelable("UNIQUE_STORAGE_DEVICE");

		return provider;
	}


	/**
	 * Setting the text to "done" is what switches the next onLoginClick into the save branch.
	 */
	public void showReady(String title) {
		progressDialog.hide();
		progressText.setText(title);
		loginButton.setText(getString(R.string.done));
	}


	/**
	 * Keeps the device for the "done" click. The quota is fetched on a background thread (a network
	 * call) and fetched again when the connection is saved.
	 */
	public void onLoginSuccess(StorageLocation device) {
		storageDevice = device;
		new Thread(new Runnable() {
			@Override
			public void run() {
				new DriveStorage(device).fetchQuota();
			}
		}).start();
		showReady(device.getDisplayName());
	}


	public void scheduleTitleUpdate() {
		SearchTasks.sleepAsync(200).continueWith(task -> showProviderName(task));
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	private Object showProviderName(Task<Boolean> task) throws Exception {
		loginButton.setText(provider.getName());
		return null;
	}

	/**
	 * The button now reads "error", not "done", so the next click restarts the sign-in path.
	 */
	public void showError(String msg) {
		loginButton.setText(R.string.error);
		progressText.setText(msg);
	}

	public void startSignIn() {
		if (!isNetworkAvailable()) {
			showError(ResourceUtils.getStringRes(R.string.network_not_available));
			return;
		}

		provider.startLogin();
	}

	public void scheduleDelayed(int ms) {
		// The continuation runs on the UI thread.
		SearchTasks.sleepAsync(ms)
				.continueWith(task -> onDelayElapsed(task), Task.UI_THREAD_EXECUTOR);
	}

	private Object onDelayElapsed(Task<Boolean> task) throws Exception {
		startSignIn();
		return null;
	}

	/**
	 * Requires a non-null device with a non-empty display name, a non-empty account id and a type.
	 * For example, an account with no email has an empty account id and fails.
	 */
	public boolean isValidDevice(StorageLocation storageLocation) {
		if (storageLocation == null) return false;
		if (TextUtils.isEmpty(storageLocation.getDisplayName())) return false;
		if (TextUtils.isEmpty(storageLocation.getAccountId())) return false;
		if (storageLocation.getType() == null) return false;

		return true;
	}


	/**
	 * Implemented by fragments hosted here. startLogin has to end in onLoginSuccess or showError
	 * to move the button off "please wait".
	 */
	public interface LoginProvider {
		int getIcon();

		String getName();

		void startLogin();
	}

}

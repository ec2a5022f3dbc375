/*
 * Runs Google sign-in with the Drive scope for CloudLoginActivity and reports the result back to
 * it. startLogin calls checkRequirements. That method either offers a Play Services fix (request
 * 1002), launches the sign-in intent (request 100) or reports that there is no network.
 * onActivityResult routes both codes: a resolved Play Services dialog re-runs the checks, and a
 * sign-in result is parsed asynchronously into a Google Drive StorageLocation for onLoginSuccess,
 * with failures sent to showError.
 */
package cv.x.file.manager.fileexplorer.system.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.util.Arrays;

import app.core.StorageLocation;

import app.storage.StorageType;

import app.apps.ResourceUtils;

public class GoogleDriveFragment extends Fragment implements CloudLoginActivity.LoginProvider {
	/**
	 * Full Drive access; buildSignInClient requests the same scope string again.
	 */
	private static final String[] SCOPES = {"https://www.googleapis.com/auth/drive"};
	GoogleAccountCredential credential;
	/**
	 * Set in onCreate by casting the host, so this fragment works only inside CloudLoginActivity.
	 */
	CloudLoginActivity activity;
	String accountName = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the sign-in request, 1002 the Play Services error dialog
		switch (requestCode) {
			case 100:
				// A cancelled or empty result only shows a toast and does not call showError.
				if (resultCode == Activity.RESULT_OK && data != null) handleSignInResult(data);
				else Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				if (resultCode == Activity.RESULT_OK) checkRequirements();
				break;
			case 1002:
				// A resolved Play Services problem re-enters the checks, which can then go on to
				// the sign-in picker.
				if (resultCode == Activity.RESULT_OK) checkRequirements();
				else activity.showError(ResourceUtils.getStringRes(R.string.google_play_service_error));
				break;
		}
	}


	@Override
	public int getIcon() {
		return R.drawable.ic_file;
	}

	@Override
	public String getName() {
		return AppConfig.getContext().getString(R.string.login_to_google_drive);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (CloudLoginActivity) getActivity();
		this.credential = GoogleAccountCredential.usingOAuth2(
				getContext(), Arrays.asList(SCOPES))
				.setBackOff(new ExponentialBackOff());
	}


	/**
	 * Checks run in order and at most one acts per call: Play Services first, then a selected
	 * account, then the network. If an account is already selected and a network is present,
	 * nothing happens.
	 */
	private void checkRequirements() {

		if (!isPlayServicesAvailable()) {
			// The fix dialog appears only for a user-resolvable code; the error text is shown
			// either way.
			checkPlayServices();
			activity.showError(ResourceUtils.getStringRes(R.string.google_play_service_error));
		}

		else if (credential.getSelectedAccountName() == null) {
			launchAccountPicker();
		}

		else if (!isNetworkConnected()) {
			activity.showError(ResourceUtils.getStringRes(R.string.network_not_available));
		}
	}

	private void checkPlayServices() {
		GoogleApiAvailability apiAvailability =
				GoogleApiAvailability.getInstance();
		final int connectionStatusCode =
				apiAvailability.isGooglePlayServicesAvailable(getActivity());

		if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
			showPlayServicesDialog(connectionStatusCode);
		}
	}

	private GoogleSignInClient buildSignInClient() {
		// Email is requested because onAccountSignedIn uses it as the account id and as a
		// constructor argument.
		var gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
				.requestEmail().build();

		return GoogleSignIn.getClient(requireContext(), gso);
	}

	private void handleSignInResult(Intent data) {
		// The listeners fire later, when the task completes, not inside onActivityResult.
		GoogleSignIn.getSignedInAccountFromIntent(data)
				.addOnSuccessListener(account -> onAccountSignedIn(account))
				.addOnFailureListener(e -> onSignInFailed(e));
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null &&
				activeNetwork.isConnected();
	}

	private boolean isPlayServicesAvailable() {
		GoogleApiAvailability apiAvailability =
				GoogleApiAvailability.getInstance();
		final int connectionStatusCode =
				apiAvailability.isGooglePlayServicesAvailable(getActivity());
		// Any status other than SUCCESS, including one the user could resolve, counts as
		// unavailable.
		return connectionStatusCode == ConnectionResult.SUCCESS;
	}


	private void onAccountSignedIn(GoogleSignInAccount account) {
		accountName = account.getEmail();
		var storageDevice = new StorageLocation(StorageType.GOOGLE_DRIVE, "", account.getEmail());
		// A non-empty email as account id and a non-empty display name let the device pass
		// isValidDevice on the "done" click.
		storageDevice.setAccountId(account.getEmail());
		storageDevice.setRootId("root");
		storageDevice.setDisplayName(ResourceUtils.getStringRes(R.string.google_drive));

		activity.onLoginSuccess(storageDevice);
	}

	private void onSignInFailed(Exception e) {
		activity.showError(ResourceUtils.getStringRes(R.string.unable_to_process_request));
	}

	private void launchAccountPicker() {
		// Started from the fragment, so the result with code 100 arrives in this fragment's
		// onActivityResult.
		startActivityForResult(buildSignInClient().getSignInIntent(), 100);
	}


	@Override
	public void startLogin() {
		checkRequirements();
	}

	void showPlayServicesDialog(int connectionStatusCode) {
		// Request code 1002 sends the dialog's outcome back to onActivityResult.
		Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
				getActivity(),
				connectionStatusCode,
				1002
		);
		dialog.show();
	}

}

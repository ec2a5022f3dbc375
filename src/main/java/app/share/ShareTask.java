/*
 * Finds the apps that can receive the given URIs and shows them in a ShareDialog. doInBackground
 * queries activities for a send intent of the passed MIME type. For each match it builds an
 * explicit intent carrying the URIs and appends the icon, label and intent at the same index of
 * three parallel lists. A Bluetooth entry is added when the system Bluetooth package is installed
 * but not already listed. onPostExecute hands the lists to ShareTargetAdapter, or shows a no-app
 * message when nothing was found.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import app.apps.ResourceUtils;

import app.cloud.CloudEvents;

import cv.x.file.manager.fileexplorer.R;

import dialogs.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareTask extends AsyncTask<String, String, Void>
{

	private ArrayList<Intent> intents = new ArrayList<>();
	private ArrayList<String> labels = new ArrayList<>();
	private ArrayList<Drawable> icons = new ArrayList<>();
	private ArrayList<Uri> uris;
	private Activity activity;

	public ShareTask(Activity activity, ArrayList<Uri> uris) {
		super();
		this.activity = activity;
		this.uris = uris;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a missing package, and that exception
	 * becomes false.
	 */
	private boolean isPackageInstalled(String packagename, PackageManager packagemanager) {
		try {
			packagemanager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Exactly one URI gives ACTION_SEND; any other count, for example 3, gives
	 * ACTION_SEND_MULTIPLE. The EXTRA_STREAM branches below follow the same split.
	 */
	private String getShareAction(){
		String action = Intent.ACTION_SEND;
		if(uris.size() != 1) action = Intent.ACTION_SEND_MULTIPLE;
		return action;
	}
	
	@Override
	protected Void doInBackground(String... mimes) {
		boolean hasBluetooth = false;
		
		if (uris.size() > 0) {
		
			// Only the first MIME argument is used, so execute must be given at least one.
			String mime = mimes[0];
			Intent shareIntent = new Intent().setAction(getShareAction()).setType(mime);
			PackageManager pm = activity.getPackageManager();
			List<ResolveInfo> shareActivities = pm.queryIntentActivities(shareIntent, 0);
			
			if(!shareActivities.isEmpty()) {

				for(final ResolveInfo info : shareActivities) {
					final String packageName = info.activityInfo.packageName;
					icons.add(info.loadIcon(pm));
					labels.add(info.loadLabel(pm).toString());

					// Any package whose name contains android.bluetooth counts, which stops the
					// extra Bluetooth entry below from being added.
					if(packageName.contains("android.bluetooth")) {
						hasBluetooth = true;
					}

					Intent targetIntent = new Intent();
					targetIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));

					targetIntent.setAction(getShareAction());
					// Grants the target read access to the content URIs it receives.
					targetIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					targetIntent.setType(mime);

					if(uris.size() == 1) {
						targetIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
					} else {
						targetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					}

					targetIntent.setPackage(packageName);
					intents.add(targetIntent);
				}
			}

			// Offer the system Bluetooth sender when no listed target is Bluetooth
			if (!hasBluetooth && isPackageInstalled("com.android.bluetooth", pm)) {
				Intent bluetoothIntent = new Intent();
				bluetoothIntent.setComponent(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
				bluetoothIntent.setAction(getShareAction());
				bluetoothIntent.setType(mime);
				if(uris.size() == 1) {
					bluetoothIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				} else {
					bluetoothIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				}

				bluetoothIntent.setPackage("com.android.bluetooth");
				intents.add(bluetoothIntent);

				labels.add(activity.getString(R.string.bluetooth));
				icons.add(activity.getResources().getDrawable(R.drawable.ic_apk));
			}
		} 

		return null;
	}
	
	@Override
	public void onPostExecute(Void result) {
		// intents is filled only when uris has at least one entry, so uris.get(0) has an element
		// here; the dialog is attached to the adapter only after it is shown.
		if (!intents.isEmpty()){
			ShareTargetAdapter adapter = new ShareTargetAdapter(activity, intents, labels, icons);
			ShareDialog dialog = new ShareDialog(activity).setUri(uris.get(0))
				.setTitle(ResourceUtils.getStringRes(R.string.share)).setAdapter(adapter);	
			dialog.show();
			adapter.setDialog(dialog);
		} else {
			CloudEvents.showMessage(R.string.no_app_found);
		}
	}

}

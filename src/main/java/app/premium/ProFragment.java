/*
 * Shows the premium upgrade screen: a list of perks and a payment button that starts a Google Play
 * Billing purchase of the single pro SKU. onCreateView wires the views, then registers a listener
 * with the BillingManager instance. That listener's callbacks fill skuDetails and put the price on
 * the button, mark the button as subscribed, or report errors. onClick needs skuDetails to be
 * loaded before launchBilling, which reads its first entry. A completed purchase posts
 * PremiumPurchasedEvent, stores the premium flag in AppConfig and closes the host activity once
 * the user confirms the dialog.
 */
package app.premium;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.apps.ResourceUtils;
import app.file.FileBrowserUtils;

import billing.BillingManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.billingv4.BillingException;
import cv.x.file.manager.fileexplorer.billingv4.BillingSetupFailed;
import cv.x.file.manager.fileexplorer.billingv4.QuerySkuDetailException;
import cv.x.file.manager.fileexplorer.proad.InAppActivity;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import events.PremiumPurchasedEvent;

import icons.IconHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProFragment extends Fragment implements View.OnClickListener
{	
	/**
	 * Set by the cast in onCreateView, so it is null before that; the billing flow and the toasts
	 * use it.
	 */
	public InAppActivity activity;
	private BillingManager billingManager;
	/**
	 * Empty until onSkuDetails replaces it; onClick treats an empty list as prices still loading.
	 */
	private List<SkuDetails> skuDetails = new ArrayList<>();
	private com.android.billingclient.api.BillingClient billingClient;
	private TextView headerView;
	public TextView paymentButton;
	/**
	 * Set by onSubscribed so that a later onSkuDetails neither re-enables the button nor replaces
	 * its subscribed text with a price.
	 */
	private boolean subscribed = false;
	private int requestCode = 10001;
	
	public static class ProSkus {
		/**
		 * The one product id sent to BillingManager.setup; onPurchased compares the purchased SKU
		 * against the same literal.
		 */
		public static final List<String> skus = Collections.singletonList("filemanager.fileexplorer.manager_pro");
	}

	/**
	 * Shows a dismissible dialog with an OK button; the title and check icon are added only when
	 * title is non-empty, and nothing is shown once the fragment has no activity.
	 */
	private void showDialog(String title, String message) {
		if (getActivity() == null) return;
		androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		if (!TextUtils.isEmpty(title)) {
			adb.setTitle(title).setIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_check));
		}
		adb.setMessage(message);
		adb.setPositiveButton(R.string.ok, null);
		adb.create().show();
	}

	/**
	 * Like showDialog but not cancelable, so the user leaves it through OK, which runs
	 * onPositiveListener.
	 */
	private void showDialogWithAction(String title, String message, DialogInterface.OnClickListener onPositiveListener) {
		if (getActivity() == null) return;
		androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		if (!TextUtils.isEmpty(title)) {
			adb.setTitle(title).setIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_check));
		}
		adb.setCancelable(false);
		adb.setMessage(message);
		adb.setPositiveButton(R.string.ok, onPositiveListener);
		adb.create().show();
	}

	private void showMessage(String message) {
		showDialog(null, message);
	}

	private void enablePaymentButton() {
		paymentButton.setEnabled(true);
	}

	private void navigateBack(View v) {
		requireActivity().onBackPressed();
	}

	/**
	 * Opens the purchase sheet for the first SKU, so callers must make sure skuDetails is
	 * non-empty. Only the immediate launch response is checked: the codes in the switch are logged
	 * to Crashlytics by name, and any other code, success included, is ignored.
	 */
	private void launchBilling() {
		com.android.billingclient.api.BillingFlowParams billingFlowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
				.setSkuDetails(this.skuDetails.get(0))
				.build();

		Log.d("billing_test","premiumFeature: " + ("Launch billing flow") );
		int responseCode = this.billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
		// Report unexpected billing response codes to the crash log
		switch (responseCode) {
			case 4:
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
						.log("ITEM_UNAVAILABLE");
				break;
			case 5:
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
						.log("DEVELOPER_ERROR");
				break;
			case 7:
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
						.log("ITEM_ALREADY_OWNED");
				break;
			case -2:
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
						.log("FEATURE_NOT_SUPPORTED");
				break;
			case -1:
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
						.log("SERVICE_DISCONNECTED");
				break;
			case -3:
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
						.log("SERVICE_TIMEOUT");
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the three fixed perk rows for the list, with text taken from string resources through
	 * ResourceUtils.
	 */
	public ArrayList<PerkItem> getPerks() {
		ArrayList<PerkItem> items = new ArrayList<>();
		items.add(new PerkItem(R.drawable.ic_remove_ads, ResourceUtils.getStringRes(R.string.remove_ads), ResourceUtils.getStringRes(R.string.annoyed_with_ads)));
		items.add(new PerkItem(R.drawable.ic_vip, ResourceUtils.getStringRes(R.string.vip_support), ResourceUtils.getStringRes(R.string.premium_support)));
		items.add(new PerkItem(R.drawable.ic_pro_support, ResourceUtils.getStringRes(R.string.support_developer), ResourceUtils.getStringRes(R.string.support_developer_sub_title)));
		return items;
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.payment)
		{
			// No SKU details yet, so launchBilling would have no entry at index 0.
			if(skuDetails.size() == 0) {
				showMessage("Loading");
				return;
			}
			// Disabled while the purchase sheet opens so repeated taps do not start the flow
			// twice, then re-enabled after 800 ms whatever the outcome.
			paymentButton.setEnabled(false);
			launchBilling();
			new Handler().postDelayed(() -> {
				enablePaymentButton();
			}, 800);
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle b){
		View view = inf.inflate(R.layout.es_pro_fragment, vg, false);
		view.findViewById(R.id.back).setOnClickListener(v -> navigateBack(v));
		headerView = view.findViewById(R.id.tv);

		RecyclerView recycleView = view.findViewById(R.id.recycleView);
		PerkAdapter adapter = new PerkAdapter(getPerks());
		recycleView.setAdapter(adapter);

		// The host must be an InAppActivity, or this cast throws ClassCastException.
		activity = (InAppActivity) getActivity();

		paymentButton = (TextView) view.findViewById(R.id.payment);
		paymentButton.setOnClickListener(this);
		
		billingManager = BillingManager.getInstance(activity);
		// The client is kept so that launchBilling can start the flow directly.
		billingClient = billingManager.getBillingClient();
		billingManager.setup(ProSkus.skus, new BillingManager.BillingListener() {

			@Override
			public void onSubscribed() {
				subscribed = true;
				paymentButton.setText(R.string.subscribed);
				paymentButton.setEnabled(false);
			}

			@Override
			public void onPurchased(Purchase purchase) {
				paymentButton.setText(R.string.subscribed);
				paymentButton.setEnabled(false);
				org.greenrobot.eventbus.EventBus.getDefault().post(new PremiumPurchasedEvent());
				// The premium flag is stored only when the first purchased SKU is the pro id; the
				// event above is posted for any purchase.
				if(purchase.getSkus().get(0).equals("filemanager.fileexplorer.manager_pro"))
				{
				    AppConfig.getInstance()
				    .putBoolean("IS_PREMIUM", true);
				    FileBrowserUtils.cachedFlag = null;
				}
				// The dialog cannot be cancelled, so the activity finishes only after OK is
				// pressed.
				showDialogWithAction(getString(R.string.processed_successfully),
						getString(R.string.processed_quotes),
						(dialog, which) -> dismissAndFinish(dialog, which));
			}      

			private void dismissAndFinish(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The fragment may have lost its activity by the time OK is pressed.
				if (getActivity() != null) {
				    getActivity()
				            .finish();
				}
			}

			@Override
			public void onError(BillingException e) {
				// Only a setup failure with error code 2 or a SKU query failure produces a toast;
				// other billing errors pass silently.
				if (e instanceof BillingSetupFailed) {
					// 2: billing service unavailable
					if (2 == e.getErrorCode()) {
						Toast.makeText(activity, "Network Error", 0).show();
					}
				}
				if (e instanceof QuerySkuDetailException) {
					Toast.makeText(activity, "Network Error", 0).show();
				}
			}

			@Override
			public void onSkuDetails(List<SkuDetails> skuDetails2) {
				// Kept for onClick; the price of the first SKU goes on the button unless the user
				// is already subscribed.
				skuDetails = skuDetails2;
				SkuDetails skuDetails = skuDetails2.get(0);
				if (!subscribed) {
					paymentButton.setEnabled(true);
					paymentButton.setText(skuDetails.getPrice());
				}
			}});
		return view;
	}
	
}

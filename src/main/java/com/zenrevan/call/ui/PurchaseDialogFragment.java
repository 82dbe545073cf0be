/*
 * Shows a purchase dialog backed by IabService. The fragment binds the service in onCreate. Once
 * connected, it starts a license check and registers itself as the result listener. A valid
 * license leads to an inventory query, and onInventory puts the two store prices on the radio
 * buttons and enables the purchase button. onClick launches the purchase, and onPurchaseFinished
 * stores the bought product and its token. Two panels share the screen: the waiter panel (spinner
 * or status text) and the purchase panel. Any failure switches back to the waiter panel with an
 * error, and cancelling clears the listener and unbinds the service.
 */
package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.billing.BillingCache;
import com.zenrevan.call.billing.BillingDatabase;
import com.zenrevan.call.billing.BillingListeners;
import com.zenrevan.call.billing.IabService;
import com.zenrevan.call.billing.LicenseStatus2;
import com.zenrevan.call.billing.ProductIds;
import com.zenrevan.call.billing.PurchaseRecord;
import com.zenrevan.call.billing.StoreProduct;

import util.text.codec.StringDecoder;

public class PurchaseDialogFragment extends DialogFragment implements IabService.ResultListener, BillingListeners.PurchaseListener, View.OnClickListener {

    private static final String logTag = StringDecoder.decode("");
    /**
     * Built once in the constructor, so onCreate binds and onCancel unbinds the very same
     * connection object.
     */
    private ServiceConnection billingConnection;
    /**
     * Null until the service connects, and again after a disconnect or cancel; every use below
     * checks for null first.
     */
    private IabService billingService;

    private ProgressBar waiter;
    private TextView statusText;
    private ScrollView purchaseLayout;
    private LinearLayout waiterLayout;

    private RadioGroup radioPanel;
    private RadioButton monthlyRadio;
    private RadioButton yearlyRadio;
    private Button purchaseButton;

    public PurchaseDialogFragment() {
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder is cast to IabService.LocalBinder, so the service must hand out that
                // binder type from the same process.
                billingService = ((IabService.LocalBinder) iBinder).getService();
                App.log(logTag, StringDecoder.decode(""));
                // The license check starts before this fragment is set as listener, and its result
                // arrives later through onLicenseResult.
                billingService.startLicenseCheck();
                billingService.setResultListener(PurchaseDialogFragment.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                billingService = null;
                App.log(logTag, StringDecoder.decode(""));
            }
        };

        // The style is set in the constructor so that it is in place before onCreateDialog builds
        // the dialog.
        setStyle(STYLE_NORMAL, R.style.TrialDialog);
    }

    /**
     * The waiter panel doubles as a status panel: the spinner and the options are hidden, and the
     * message is shown in opaque red (0xFFFF0000).
     */
    private void showError() {

        waiterLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.GONE);
        waiter.setVisibility(View.GONE);
        statusText.setText(R.string.google_play_error);
        statusText.setTextColor(0xFFFF0000);
    }

    /**
     * Same panel switch as showError, but with the success message in opaque black (0xFF000000).
     */
    private void showSuccess()
    {
        waiterLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.GONE);
        waiter.setVisibility(View.GONE);
        statusText.setText(R.string.purchase_success);
        statusText.setTextColor(0xFF000000);
    }

    @Override
    public View onCreateView(final LayoutInflater layout, final ViewGroup container, final Bundle b) {

        // The view lookups below are stored in fields because the billing callbacks update these
        // views later.
        final View view = layout.inflate(R.layout.purchase_activity, container);

        purchaseLayout = view.findViewById(R.id.purchaseLayout);
        waiterLayout = view.findViewById(R.id.waiterLayout);
        waiter = view.findViewById(R.id.waiter);
        statusText = view.findViewById(R.id.statusText);

        radioPanel = view.findViewById(R.id.radioPanel);
        monthlyRadio = view.findViewById(R.id.radioMonthly);
        yearlyRadio = view.findViewById(R.id.radioYearly);
        purchaseButton = view.findViewById(R.id.purchaseButton);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 232 is handed to the service; results for any other code are dropped
        // here.
        if (requestCode == 232) {
            if (billingService != null) {
                billingService.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPurchaseFinished(LicenseStatus2 result, PurchaseRecord purchase) {

        // A null result leaves the screen unchanged.
        if (result == null) {
            return;
        }

        // purchase cancelled by the user
        if (result.getCode() == -1005) {
            return;
        }

        // On failure, the store's message is appended to the log entry before the error panel is
        // shown.
        if (result.isFailure()) {
            App.log(logTag, StringDecoder.decode("") + result.getMessage());
            showError();
            return;

        } else if (result.isSuccess()) {

            // A success with no purchase record is still treated as an error, since nothing can be
            // stored.
            if (purchase == null) {
                App.log(logTag, StringDecoder.decode(""));
                showError();
                return;
            }

            // If saving the product id and token fails, this is only logged; the success panel is
            // still shown.
            if (!BillingDatabase.PurchaseTable.insertProduct(purchase.getProductId(), purchase.getToken())) {
                App.log(logTag, StringDecoder.decode(""));
            }

            showSuccess();
        }
    }

    @Override
    public void onInventory(BillingCache result) {

        // A null inventory means the query failed, so the options are never shown.
        if (result == null) {
            App.log(logTag, StringDecoder.decode(""));
            showError();
            return;
        }

        // Both products must be listed; if either one is missing, the error panel appears instead
        // of a half-filled choice.
        if (!result.hasLicense(ProductIds.PRODUCT_PRO_YEARLY)) {
            App.log(logTag, StringDecoder.decode(""));
            showError();
            return;
        }

        if (!result.hasLicense(ProductIds.PRODUCT_PRO_LIFETIME)) {
            App.log(logTag, StringDecoder.decode(""));
            showError();
            return;
        }

        final StoreProduct monthly = result.getLicense(ProductIds.PRODUCT_PRO_YEARLY);
        final StoreProduct lifetime = result.getLicense(ProductIds.PRODUCT_PRO_LIFETIME);

        // billingService serves as the Context for string lookup. Each label is the resource text
        // with the product's price string appended directly, with no separator added here.
        final String monthlyPrice = billingService.getString(R.string.sub_radio_monthly) + monthly.getPrice();
        final String lifetimePrice = billingService.getString(R.string.sub_radio_yearly) + lifetime.getPrice();

        monthlyRadio.setText(monthlyPrice);
        yearlyRadio.setText(lifetimePrice);

        // The button gets its listener only now, so a click is possible only after both prices are
        // shown.
        purchaseButton.setOnClickListener(this);
        purchaseLayout.setVisibility(View.VISIBLE);
        waiterLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLicenseResult(boolean valid) {

        // A valid license moves on to the inventory query. An invalid license, or a service lost
        // in the meantime, shows the error panel.
        if (valid) {
            if (billingService == null) {
                App.log(logTag, StringDecoder.decode(""));
                showError();
            } else {
                billingService.queryInventoryAsync();
            }
        } else {
            App.log(logTag, StringDecoder.decode(""));
            showError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds only if no service is held yet; BIND_AUTO_CREATE starts IabService if needed. If
        // binding fails, this is only logged and the dialog stays on the waiter panel.
        if (billingService == null) {

            final boolean ok = getActivity().bindService(new Intent(getActivity(), IabService.class), billingConnection, Context.BIND_AUTO_CREATE);

            if (!ok) {
                App.log(logTag, StringDecoder.decode(""));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Every key event, of any key and either up or down, cancels the dialog and is reported as
        // handled.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                dialogInterface.cancel();
                return true;
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        // The listener is cleared before unbinding, so service callbacks stop reaching this
        // fragment once it is cancelled.
        if (billingService != null) {

            billingService.clearResultListener();
            requireContext().unbindService(billingConnection);
            billingService = null;
        }
    }

    @Override
    public void onClick(View view) {

        // The dialog stops being cancelable once a purchase is attempted.
        setCancelable(false);

        // getCheckedRadioButtonId returns -1 when no button is checked; that case falls to default
        // and shows the error panel.
        final int id = radioPanel.getCheckedRadioButtonId();
        final boolean monthly;

        switch (id) {

            case R.id.radioMonthly:
                monthly = true;
                App.log(logTag, StringDecoder.decode(""));
                break;

            case R.id.radioYearly:
                monthly = false;
                App.log(logTag, StringDecoder.decode(""));
                break;

            default:
                showError();
                return;
        }

        if (billingService != null) {
            // monthly=true buys PRODUCT_PRO_YEARLY and false buys PRODUCT_PRO_LIFETIME, matching
            // the prices placed on each radio in onInventory. The outcome comes back to this
            // fragment through onPurchaseFinished.
            billingService.launchPurchase(getActivity(), monthly ? ProductIds.PRODUCT_PRO_YEARLY : ProductIds.PRODUCT_PRO_LIFETIME, this);
        } else {
            showError();
        }
    }
}

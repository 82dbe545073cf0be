/*
 * A settings screen whose activity only hosts a preference fragment, and the fragment wires its
 * preferences to actions. A troubleshooting entry opens a dialog. A password entry edits the
 * stored password, and a lock checkbox may be turned on only while that password is non-empty. A
 * manual license check appears only without a paid license: it validates connectivity and
 * permission on the UI thread, then a worker thread throttles, queries the license server by
 * device id and records the license product on success. Worker-thread results reach the UI through
 * showMessage and setProgressVisible, which both post to the UI thread.
 */
package com.zenrevan.call.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import util.text.codec.StringDecoder;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingDatabase;
import com.zenrevan.call.billing.LicenseClient;
import com.zenrevan.call.billing.LicenseStatus;
import com.zenrevan.call.billing.LicenseSummary;
import com.zenrevan.call.billing.ProductIds;
import com.zenrevan.call.communication.Connectivity;
import com.zenrevan.call.device.DeviceId;
import com.zenrevan.call.support.TroubleshootDialog;

import java.io.IOException;

/**
 * Activity that shows the general settings by placing CustomPreferenceFragment into its layout.
 */
public class GeneralSettingPreference extends AppCompatActivity {
    /**
     * Tag passed to App.log for the errors logged by the license-check worker thread.
     */
    private static final String logTag = StringDecoder.decode("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_preference_layout);
        // A new fragment is committed on every onCreate, so after recreation it replaces whatever
        // fragment the framework restored into R.id.content.
        getFragmentManager().beginTransaction().replace(R.id.content, new CustomPreferenceFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static nested class so the framework can instantiate the fragment without an outer activity
     * instance.
     */
    public static class CustomPreferenceFragment extends PreferenceFragment {
        /**
         * Created in onCreate, shown or hidden only through setProgressVisible, and dismissed in
         * onDestroy.
         */
        private ProgressDialog progressDialog;

        /**
         * Safe to call from the worker thread; it hides the progress dialog first, then shows a
         * long toast only for a non-null message, using the application context rather than the
         * activity.
         */
        private void showMessage(final String message) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    setProgressVisible(false);
                    if (message != null)
                        Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Always posts to the UI thread because the license worker thread calls it; the null check
         * covers calls made before onCreate built the dialog.
         */
        private void setProgressVisible(final boolean visible) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        if (visible)
                            progressDialog.show();
                        else
                            progressDialog.dismiss();
                    }
                }
            });
        }

        // A new license request is allowed once no request was made yet or at least 5 minutes have passed.
        private boolean canSendRequest() {
            long t = System.currentTimeMillis();
            long last = PrefsStore.getLastLicenseRequestTime();
            // Example: last = 1,000,000 ms and t = 1,200,000 ms give elapsed = 200 s, under 300,
            // so the request is refused; at t = 1,300,000 ms elapsed is 300 and it is allowed.
            long elapsed = (t - last) / 1000;
            if (last < 0) {
                return true;
            } else {
                if (elapsed >= 300)
                    return true;
                else
                    return false;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.general_setting_preference);

            // Indeterminate and not cancelable, so the user cannot dismiss it while a license
            // request runs; only setProgressVisible(false) or onDestroy closes it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.checking_));
            progressDialog.setCancelable(false);

            // Looked up by position, so this depends on the order of items in
            // general_setting_preference; the license item must be second.
            Preference licenseCheckPreference = getPreferenceScreen().getPreference(1);
            if (!LicenseSummary.hasPaidLicense()) {
                licenseCheckPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // These checks run on the UI thread before any worker starts, so a failure
                        // shows a short toast and no progress dialog.
                        if (!Connectivity.hasConnection()) {
                            Toast.makeText(
                                    getActivity(),
                                    R.string.no_internet_connection_available,
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        // The phone-state permission is only required below Android Q; on Q and
                        // later this check is skipped.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.insufficient_app_perms,
                                        Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressVisible(true);

                                // The throttle is checked inside the worker, and the timestamp is
                                // saved before the network call, so a failed call or a null device
                                // id also starts the 5-minute wait.
                                if (canSendRequest()) {
                                    PrefsStore.setLastLicenseRequestTime(System.currentTimeMillis());

                                    LicenseStatus licenseStatus;
                                    try {
                                        String deviceId = DeviceId.getDeviceId();
                                        if (deviceId == null) {
                                            // A null device id hides the progress dialog without
                                            // showing any toast.
                                            App.log(logTag, StringDecoder.decode(""));
                                            setProgressVisible(false);
                                            return;
                                        }
                                        licenseStatus = LicenseClient.checkLicense(deviceId);
                                    } catch (IOException e) {
                                        App.log(logTag, e.getMessage());
                                        showMessage(getString(R.string.error_server_not_responding_please_try_later_));
                                        return;
                                    } catch (Exception e) {
                                        App.log(logTag, e.getMessage());
                                        showMessage(getString(R.string.server_error_1_));
                                        return;
                                    }

                                    if (licenseStatus == null) {
                                        showMessage(getString(R.string.server_error_2_));
                                        return;
                                    }

                                    // Only the LICENSED state records a purchase; every other
                                    // state reports that the status is still pending.
                                    if (licenseStatus.getState() == LicenseStatus.LicenseState.LICENSED) {
                                        // The hasProduct guard keeps repeated successful checks
                                        // from inserting the license product more than once.
                                        if (!BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_LICENSE))
                                            BillingDatabase.PurchaseTable.insertProduct(ProductIds.PRODUCT_LICENSE, -1L);
                                        showMessage(getString(R.string.completed_thank_you_for_your_purchase_));
                                    } else {
                                        showMessage(getString(R.string.still_awaiting_status_update_please_try_later_));
                                    }
                                } else {
                                    showMessage(getString(R.string.you_recently_sent_a_request_please_try_again_later_));
                                }
                            }
                        });
                        // The click returns true at once; the outcome arrives later through
                        // showMessage on the UI thread.
                        thread.start();
                        return true;
                    }
                });
            } else {
                // With a paid license the check is pointless, so the item is removed instead of
                // wired.
                getPreferenceScreen().removePreference(licenseCheckPreference);
            }

            // Index 0 is read after the item at index 1 may have been removed, which leaves
            // position 0 unchanged.
            Preference troubleshootPreference = getPreferenceScreen().getPreference(0);
            troubleshootPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new TroubleshootDialog().show(getActivity());
                    return true;
                }
            });

            Preference passwordPreference = findPreference(PrefsStore.passwordKey);
            // The cast assumes the lock key maps to a checkbox in the XML.
            CheckBoxPreference passwordLockPreference = (CheckBoxPreference) findPreference(PrefsStore.passwordLockKey);
            passwordLockPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning the lock on is refused while the stored password is empty, and
                    // returning false keeps the box unchecked; turning it off is always accepted.
                    boolean selected = (boolean) newValue;
                    if (selected) {
                        String pwd = PrefsStore.getPassword();
                        if (pwd.length() == 0) {
                            Toast.makeText(getActivity(), R.string.password_not_set, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    return true;
                }
            });

            passwordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A new dialog is built on every click, so nothing from an earlier dialog is
                    // reused.
                    final Dialog dialog = new Dialog(getActivity(), R.style.TrialDialog);
                    dialog.setContentView(R.layout.dialog_input);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    title.setText(R.string.password);
                    final EditText input = (EditText) dialog.findViewById(R.id.edit_input);
                    // Masks the typed characters like a password field.
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    String password = PrefsStore.getPassword();
                    // Prefilled with the current password so the user edits it rather than
                    // retyping it.
                    input.setText(password);
                    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the IME "done" action saves; closing the dialog any other way
                            // leaves the stored password unchanged. Any other editor action
                            // returns true and is treated as consumed.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                PrefsStore.setPassword(input.getText().toString());
                                dialog.cancel();
                                return false;
                            }
                            return true;
                        }
                    });
                    dialog.show();
                    return true;
                }
            });

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                // Removes the default padding of the fragment's list so items reach the edges of
                // the layout.
                ListView lv = (ListView) view.findViewById(android.R.id.list);
                if (lv != null)
                    lv.setPadding(0, 0, 0, 0);
            }
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Dismissing here keeps a dialog that is still showing from outliving the fragment.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }
}

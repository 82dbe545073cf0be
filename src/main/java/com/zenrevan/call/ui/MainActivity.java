/*
 * Runs the main screen of the call-recording app: five tabbed recording lists, record, pause and
 * stop controls, and actions on the selected entries (share and upload, delete, note, rename,
 * dial). onCreate builds the views and registers receivers, then runStartupChecks walks a chain of
 * dialogs, permission requests and an optional password check that leads to bindBillingService.
 * The bound IabService reports back through onComplete, which may show a trial dialog before
 * onTrialChecked starts the record scan, ad consent and banners. Broadcast receivers feed
 * recording and file events into the shared CallManager, which holds the selection and the open
 * recording that most actions read.
 */
package com.zenrevan.call.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.IabService;
import com.zenrevan.call.billing.LicenseSummary;
import com.zenrevan.call.broadcast.FileStatusBroadcast;
import com.zenrevan.call.broadcast.RecordingBroadcast;
import com.zenrevan.call.communication.AccessEvernote;
import com.zenrevan.call.communication.UploadService;
import com.zenrevan.call.recording.AudioPlayer;
import com.zenrevan.call.recording.RecordsScanner;
import com.zenrevan.call.store.CallManager;
import com.zenrevan.call.store.CallRecord;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.store.CallDatabase.CallTable;
import com.zenrevan.call.support.RootBlockCheck;
import com.zenrevan.call.tasks.ScanTask;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements IabService.CompletionListener so that the bound billing service can call onComplete
 * when its license check ends; that callback is what moves startup on to onTrialChecked.
 */
public class MainActivity extends AppCompatActivity implements IabService.CompletionListener {
    /**
     * Tag under which PurchaseDialogFragment is shown; onActivityResult looks the fragment up by
     * this tag to forward request 232 to it, so the show calls and the lookup must use the same
     * value.
     */
    private static final String upgradeDialogTag = b.g.b.StringDecoder.decode("");
    private static final String LOG_TAG = b.g.b.StringDecoder.decode("");
    /**
     * Action of the local broadcast that onContactPicked sends, carrying the picked name and
     * number under the two extras below.
     */
    public static final String CONTACT_INFO_ACTION = b.g.b.StringDecoder.decode("");
    public static final String CONTACT_NAME_EXTRA = b.g.b.StringDecoder.decode("");
    public static final String CONTACT_NUMBER_EXTRA = b.g.b.StringDecoder.decode("");
    /**
     * Time of the last back press that only showed the exit toast. It is static, so it lives for
     * the process rather than for one activity instance; onKeyDown lets a second press within 2000
     * ms of it close the screen.
     */
    private static long lastBackPressTime = 0;

    /**
     * Holds the five list pages, one per entry of tabTitles, each created with its tab title and
     * its index 0 to 4.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * All five fragments are created eagerly in the constructor and kept here; getItem returns
         * these same instances, which onPageSelected uses to call refreshHighlights.
         */
        private ArrayList<RecordingListFragment> pages;

            public TabPagerAdapter(FragmentManager pFragmentManager) {
                super(pFragmentManager);
                pages = new ArrayList<>();
                pages.add(RecordingListFragment.newInstance(tabTitles[0], 0));
                pages.add(RecordingListFragment.newInstance(tabTitles[1], 1));
                pages.add(RecordingListFragment.newInstance(tabTitles[2], 2));
                pages.add(RecordingListFragment.newInstance(tabTitles[3], 3));
                pages.add(RecordingListFragment.newInstance(tabTitles[4], 4));
            }
        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }

        @Override
        public int getCount() {
            // The count comes from tabTitles, so the titles array and the five pages added in the
            // constructor must stay the same length or getItem goes out of range.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; with five titles, position 7 would map
            // to title 2.
            return tabTitles[position % tabTitles.length];
        }
    }

    /**
     * Local receiver for ContactInfoDialog.ACTION_RECORD_CHANGED, registered in onCreate and
     * removed in onDestroy; it reloads the changed record in CallManager and redraws the player
     * panel.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped here, so equals below is never called on a
            // null action.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals(ContactInfoDialog.ACTION_RECORD_CHANGED)) {
                CallManager callManager = CallManager.getCurrentInstance();
                if (callManager != null) {
                    // A missing record id extra arrives as -1, which is passed to refreshRecording
                    // unchanged.
                    callManager.refreshRecording(intent.getLongExtra(ContactInfoDialog.EXTRA_RECORD_ID, -1));
                    callManager.refreshPanel();
                }
            }
        }
    };
    /**
     * Kept as a field because the form's load callback shows this same instance once loading
     * finishes.
     */
    private ConsentForm consentForm;
    /**
     * Choices of the open share dialog. Order matters: the OK handler reads positions 0 to 7 as
     * upload services and 8 and 9 as the two apps appended after the resource array.
     */
    private ArrayList<CloudServiceAdapter.ServiceItem> shareChoices;
    /**
     * Index of the selected tab, updated by the page listener and passed to CallManager.updateItem
     * when a note is saved.
     */
    private int currentPage;
    /**
     * Set only while the billing service is connected; bindBillingService uses null here to decide
     * whether to bind.
     */
    private IabService billingService;
    /**
     * Created once in onCreate, started in runScanTask and cancelled in onDestroy.
     */
    private ScanTask scanTask;
    /**
     * Built when the class is first loaded, so App.getInstance must already return a usable
     * context by then. The order All, In, Out, Mic, Search matches page indexes 0 to 4.
     */
    private static final String[] tabTitles = {
            App.getInstance().getString(R.string.all),
            App.getInstance().getString(R.string.in),
            App.getInstance().getString(R.string.out),
            App.getInstance().getString(R.string.mic),
            App.getInstance().getString(R.string.search)};
    private FragmentPagerAdapter pagerAdapter;
    private PlayerPanel playerPanel;
    private ImageView recordButton;
    private ImageView pauseButton;
    private ImageView stopButton;
    private ImageView titleImage;
    /**
     * Local receiver that shows and hides the upload dialog; created lazily in showUploadDialog
     * and unregistered either when that dialog is cancelled or in onDestroy.
     */
    private BroadcastReceiver uploadReceiver;
    private TextView callRecDisabledView;
    private ImageView drawerHandle;
    private Drawable slideInDrawable;
    private Drawable slideOutDrawable;

    /**
     * Connection to IabService. On connect it keeps the service, registers this activity as
     * completion listener and starts the license check, whose end is reported to onComplete.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            billingService = ((IabService.LocalBinder)iBinder).getService();
            App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
            billingService.setCompletionListener(MainActivity.this);
            billingService.startLicenseCheck();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field lets a later bindBillingService call bind again.
            billingService = null;
            App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
        }
    };

    /**
     * Asks the consent SDK for the status of the app's publisher id and records the result in
     * PrefsStore as two flags: whether consent is settled, and whether ads must be
     * non-personalized.
     */
    private void requestConsentInfo() {
        try {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            String[] publisherIds = {getString(R.string.admob_publisher_id)};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // For status UNKNOWN, only requests located in the EEA or of unknown location
                    // get the form; other users are treated as allowing personalized ads without
                    // being asked.
                    if (consentStatus.ordinal() == ConsentStatus.UNKNOWN.ordinal()) {
                        // Check if user is in EEA
                        boolean inEEA = ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown();
                        if (inEEA) {
                            // Consent is marked unsettled before the form loads;
                            // onConsentFormClosed sets it again once the user has chosen.
                            PrefsStore.setConsentObtained(false);
                            App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
                            loadConsentForm();
                        }
                        else {
                            App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
                            PrefsStore.setNonPersonalizedAds(false);
                            PrefsStore.setConsentObtained(true);
                        }
                    } else if (consentStatus.ordinal() == ConsentStatus.PERSONALIZED.ordinal()) {
                        PrefsStore.setNonPersonalizedAds(false);
                        PrefsStore.setConsentObtained(true);
                    } else if (consentStatus.ordinal() == ConsentStatus.NON_PERSONALIZED.ordinal()) {
                        PrefsStore.setNonPersonalizedAds(true);
                        PrefsStore.setConsentObtained(true);
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // A failed update is only logged; both flags keep their previous values.
                    App.log(LOG_TAG, b.g.b.StringDecoder.decode("") + errorDescription);
                }
            });
        }
        catch(Exception err) {
            // Any exception thrown while starting the request is caught and logged, so the consent
            // step does not stop onTrialChecked.
            App.log(LOG_TAG, b.g.b.StringDecoder.decode("") + err.getMessage());
        }
    }

    /**
     * Builds a consent form with personalized, non-personalized and ad-free choices and starts
     * loading it; the form is shown later, from onConsentFormLoaded.
     */
    private void loadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(b.g.b.StringDecoder.decode(""));
        } catch (MalformedURLException e) {
            App.log(LOG_TAG, e.getMessage());
            // Without a valid privacy URL no form is built, and consent stays unsettled as the
            // caller set it.
            return;
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (consentForm != null && !isFinishing()) {
                            // Loading can end after the activity has started finishing, so the
                            // check above skips showing then; errors from show are only logged.
                            try {
                                consentForm.show();
                            } catch (Exception err) {
                                App.log(LOG_TAG, err.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Closing with NON_PERSONALIZED or PERSONALIZED settles consent
                        // accordingly; UNKNOWN leaves it unsettled but still sets non-personalized
                        // ads.
                        if (consentStatus.ordinal() == ConsentStatus.NON_PERSONALIZED.ordinal()) {
                            PrefsStore.setNonPersonalizedAds(true);
                            PrefsStore.setConsentObtained(true);
                        } else if (consentStatus.ordinal() == ConsentStatus.PERSONALIZED.ordinal()) {
                            PrefsStore.setNonPersonalizedAds(false);
                            PrefsStore.setConsentObtained(true);
                        } else if (consentStatus.ordinal() == ConsentStatus.UNKNOWN.ordinal()) {
                            PrefsStore.setNonPersonalizedAds(true);
                            PrefsStore.setConsentObtained(false);
                        }
                        // Choosing ad-free opens the purchase dialog under upgradeDialogTag, whose
                        // billing result comes back through onActivityResult with request 232.
                        if (userPrefersAdFree) {
                            FragmentManager fm = getSupportFragmentManager();
                            PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment();
                            purchaseDialogFragment.show(fm, upgradeDialogTag);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        App.log(LOG_TAG, b.g.b.StringDecoder.decode("") + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // load only fetches the form; it appears through onConsentFormLoaded.
        consentForm.load();
    }

    /**
     * Binds to IabService with BIND_AUTO_CREATE so the service is created if needed; the null
     * check skips binding while a connected service is held. The first-run dialog, the password
     * result and the overlay permission steps all lead here.
     */
    private synchronized void bindBillingService() {
        App.log(b.g.b.StringDecoder.decode(""), b.g.b.StringDecoder.decode(""));
        if (billingService == null) {
            Intent serviceIntent = new Intent(this, IabService.class);
            // A false return means the bind failed; this is only logged, and onComplete and
            // onTrialChecked then do not run.
            if (!bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE)) {
                App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
            }
        }
    }

    private void logBillingState() {
        App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
        // Writes the license details from LicenseSummary to the log between two marker lines.
        App.log(LOG_TAG, LicenseSummary.describeDetails());
        App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
    }

    /**
     * Receiver for FileStatusBroadcast events, registered in onCreate. Deleted, upload-complete
     * and scan-add events make CallManager flush or reload its lists; other statuses are ignored.
     */
    private BroadcastReceiver recordsEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileStatusBroadcast status = FileStatusBroadcast.fromIntent(intent);
            final CallManager callManager = CallManager.getCurrentInstance();
            // A parsed status and a live CallManager are both needed; otherwise the event is
            // dropped and the lists catch up only through the flush calls in onResume.
            if (status != null && callManager != null) {
                switch (status.getStatus()) {
                    case DELETED:
                        // Passes true, while onResume calls the same flush methods with false.
                        callManager.flushRemoved(true);
                        break;
                    case UPLOAD_COMPLETE:
                        callManager.flushUpdated(true);
                        break;
                    case RECORDS_SCAN_ADD:
                        callManager.reloadAll();
                        break;
                    default:
                }
            }
        }
    };

    private void showHintDialog() {
        // The hint screen is shown only when RootBlockCheck returns a message; null means nothing
        // to show.
        String blockMsg = new RootBlockCheck().getBlockMessage();
        if (blockMsg != null) {
            final Dialog hintDialog = new Dialog(this, R.style.TrialDialog);
            hintDialog.setContentView(R.layout.hint_screen);
            TextView hintMessage = (TextView) hintDialog.findViewById(R.id.hintMessage);
            hintMessage.setText(blockMsg);
            hintDialog.show();
        }
    }

    /**
     * Receiver for RecordingBroadcast state events. It may offer the save prompt, hands every
     * parsed event to the player panel, flushes newly stored recordings into CallManager, and then
     * refreshes the record, pause and stop buttons.
     */
    private BroadcastReceiver recordingStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RecordingBroadcast broadcast = RecordingBroadcast.fromIntent(intent);
            if (broadcast == null) {
                return;
            }
            RecordingBroadcast.EventType eventType = broadcast.getState();
            if (eventType == RecordingBroadcast.EventType.PromptSave) {
                // The save prompt is offered only with the licensed feature on;
                // maybeShowSavePrompt adds its own checks.
                if (PrefsStore.isLicensedFeatureOn()) {
                    maybeShowSavePrompt();
                }
            }
            // playerPanel is set in onCreate before this receiver is registered, so it is
            // available here.
            playerPanel.onPlayerEvent(eventType);
            if (eventType == RecordingBroadcast.EventType.RecordingStored) {
                CallManager callManager = CallManager.getCurrentInstance();
                if (callManager != null) {
                    callManager.flushAdded(true);
                }
            }
            updateRecordingButtons();
        }
    };

    /**
     * Shows RecordingDialog when the call table has a row with the status CallTable checks for and
     * the prompt setting is on. onResume calls this too, so a pending prompt appears when the user
     * comes back to the screen.
     */
    private void maybeShowSavePrompt() {
        if (CallTable.hasRowWithStatus() && PrefsStore.isPromptSaveEnabled()) {
            // The N2 setting is cleared before the dialog opens; onCreate sets it to true when
            // such a row exists.
            PrefsStore.setBooleanSettingN2(false);
            final RecordingDialog recordingDialog = new RecordingDialog(this, this);
            recordingDialog.show();
        }
    }

    /**
     * Opens ContactInfoDialog for the open recording; edits made there come back through
     * refreshReceiver as ACTION_RECORD_CHANGED. With no open recording nothing is shown.
     */
    private void showRenameDialog() {
        CallManager callManager = CallManager.getCurrentInstance();
        Recording selectedRecord = callManager.getCurrentRecording();
        if (selectedRecord == null) {
            return;
        }
        final ContactInfoDialog infodlg = new ContactInfoDialog(this, selectedRecord);
        infodlg.show();
    }

    /**
     * Starts recording through the app-wide recording manager; the state changes that follow
     * arrive as RecordingBroadcast events in recordingStateReceiver.
     */
    private void startRecording() {
        App.getInstance().getRecordingManager().start();
    }

    /**
     * Builds the share dialog: a multi-choice list of upload services from R.array.autoSendToArray
     * followed by two direct-share apps, an OK button that shows only while something is checked,
     * and a banner ad for unpaid users.
     */
    private void showShareDialog() {
        final CallManager callManager = CallManager.getCurrentInstance();
        if (callManager == null) {
            App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
            return;
        }
        // The two direct-share apps are checked for only when exactly one entry is selected, since
        // they send a single file; with more entries both flags are false and choosing those apps
        // shows a toast.
        final boolean whatsAppInstalled = callManager.getTargetCount() != 1 ? false : isPackageInstalled(b.g.b.StringDecoder.decode(""));
        final boolean otherAppInstalled = callManager.getTargetCount() != 1 ? false : isPackageInstalled(b.g.b.StringDecoder.decode(""));
        // With nothing selected, a toast is shown and no dialog is built.
        if (callManager.getTargetCount() == 0) {
            Toast.makeText(this, R.string.no_entries_selected_to_share_, Toast.LENGTH_LONG).show();
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.TrialDialog);
        dialog.setContentView(R.layout.share_dialog_layout);
        final AdView adView = (AdView) dialog.findViewById(R.id.adView);
        if (adView != null) {
            // Paid licenses hide the banner; otherwise loadBannerAd requests one and hides the
            // view again if loading fails.
            if (!LicenseSummary.hasPaidLicense()) {
                loadBannerAd(adView);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
        final ListView choiceView = (ListView) dialog.findViewById(R.id.list_choices);
        choiceView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        String[] choiceList = getResources().getStringArray(R.array.autoSendToArray);
        shareChoices = new ArrayList<CloudServiceAdapter.ServiceItem>();
        for (String s : choiceList) {
            shareChoices.add(new CloudServiceAdapter.ServiceItem(s, false));
        }
        shareChoices.add(new CloudServiceAdapter.ServiceItem(getString(R.string.whatsapp), false));
        // The appended choices take positions 8 and 9 when the resource array has eight entries,
        // which is what the index checks in the OK handler assume.
        shareChoices.add(new CloudServiceAdapter.ServiceItem(b.g.b.StringDecoder.decode(""), false));
        final View okButton = dialog.findViewById(R.id.share_ok_btn);
        // Hidden until the adapter reports a checked item, so OK cannot be pressed with nothing
        // chosen.
        okButton.setVisibility(View.GONE);

        final CloudServiceAdapter adapter = new CloudServiceAdapter(this, shareChoices);
        choiceView.setAdapter(adapter);
        adapter.setSelectionListener(new CloudServiceAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                if (adapter.hasAnyChecked()) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
            }
        });
        // The banner is destroyed on cancel; the OK handler closes the dialog with cancel as well,
        // so this runs on that path too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                if (adView != null) {
                    adView.destroy();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the checked flags into a map keyed by position, so position n in
                // shareChoices becomes key n.
                SparseBooleanArray checkedItems = new SparseBooleanArray();
                int index = 0;
                for (CloudServiceAdapter.ServiceItem choiceItem : shareChoices) {
                    checkedItems.put(index, choiceItem.checked);
                    index++;
                }

                // Each chosen upload service needs its account set up; the first one found missing
                // opens the account prompt and returns, leaving the share dialog open. Positions 0
                // to 7 map to these eight checks in order.
                if (checkedItems.get(0) == true && PrefsStore.getGoogleDriveAccount().length() == 0) {
                    showAccountSettingsDialog();
                    return;
                }
                if (checkedItems.get(1) == true && PrefsStore.getBoxToken().length() == 0) {
                    showAccountSettingsDialog();
                    return;
                }
                if (checkedItems.get(2) == true && !AccessEvernote.isLoggedIn()) {
                    showAccountSettingsDialog();
                    return;
                }
                if (checkedItems.get(3) == true && PrefsStore.getDropboxToken() == null) {
                    showAccountSettingsDialog();
                    return;
                }
                if (checkedItems.get(4) == true && PrefsStore.getSoundCloudToken() == null) {
                    showAccountSettingsDialog();
                    return;
                }
                if (checkedItems.get(5) == true && PrefsStore.isSmtpConfigured() == false) {
                    showAccountSettingsDialog();
                    return;
                }
                if (checkedItems.get(6) == true && PrefsStore.getOneDriveToken() == null) {
                    showAccountSettingsDialog();
                    return;
                }
                if (checkedItems.get(7) == true && PrefsStore.getSlackToken() == null) {
                    showAccountSettingsDialog();
                    return;
                }

                // The selection is read again because it may have changed while the dialog was
                // open.
                if (callManager.getTargetCount() == 0) {
                    Toast.makeText(App.getInstance(),
                            R.string.no_entries_selected_to_share, Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<Long> ids = callManager.getTargetIds();
                if (ids.size() == 0) {
                    return;
                }
                // Unboxes the ids into the long array carried by the upload intent; the
                // direct-share apps use only entryIds[0].
                long[] entryIds = new long[ids.size()];
                int i = 0;
                for (long id : ids) {
                    entryIds[i++] = id;
                }
                // collect the selected upload targets
                ArrayList<Integer> serviceList = new ArrayList<Integer>();
                int targetCount = 0;
                boolean shareViaWhatsApp = false;
                boolean shareViaOtherApp = false;
                // Sorts the checked positions: 0 to 7 become upload service indexes, 8 and 9 turn
                // on a direct-share app when it is installed. For example, positions 0, 3 and 8
                // checked with one entry selected give selectedServices {0, 3} and a share through
                // the first appended app.
                for (int n = 0; n < checkedItems.size(); n++) {
                    if (checkedItems.get(n) == true) {
                        if (n < 8) {
                            targetCount++;
                            serviceList.add(n);
                        } else if (n == 8) {
                            if (whatsAppInstalled) {
                                shareViaWhatsApp = true;
                            } else {
                                Toast.makeText(App.getInstance(),
                                        b.g.b.StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                            }
                        } else if (n == 9) {
                            if (otherAppInstalled) {
                                shareViaOtherApp = true;
                            } else {
                                Toast.makeText(App.getInstance(),
                                        b.g.b.StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // Sized by targetCount, which counts exactly the entries added to serviceList, so
                // the copy below fills it fully.
                int[] selectedServices = new int[targetCount];
                i = 0;
                for (int n : serviceList) {
                    selectedServices[i++] = n;
                }

                // Cancelling also destroys the banner through the cancel listener set above.
                dialog.cancel();

                if (targetCount > 0) {
                    // Starts UploadService with the entry ids, a 0 value and the service indexes.
                    // From Android O, a service started while the app may be in the background has
                    // to be started through startForegroundService.
                    final Intent backgroundTask = new Intent(App.getInstance(), UploadService.class);
                    backgroundTask.setAction(UploadService.action);
                    backgroundTask.putExtra(b.g.b.StringDecoder.decode(""), entryIds);
                    backgroundTask.putExtra(b.g.b.StringDecoder.decode(""), 0);
                    backgroundTask.putExtra(b.g.b.StringDecoder.decode(""), selectedServices);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        App.getInstance().startForegroundService(backgroundTask);
                    } else {
                        App.getInstance().startService(backgroundTask);
                    }

                    // showUploadDialog runs 250 ms later on the main thread; it only registers for
                    // the service's start and end broadcasts and shows nothing by itself.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showUploadDialog();
                                }
                            }, 250);
                }
                // With no recording open in the panel, the selection is cleared and each list
                // resets its select-all state.
                if (!callManager.hasCurrentRecording()) {
                    callManager.clearSelection();
                    refreshFragments(true);
                }
                if (shareViaWhatsApp) {
                    shareRecordFile(entryIds[0]);
                }
                if (shareViaOtherApp) {
                    shareRecord(entryIds[0]);
                }
            }
        });
        dialog.show();
    }

    /**
     * True once the current time is past the time stored under PrefsStore.getLongSettingB; the
     * later button of the trial dialog calls setExpiryTime.
     */
    private boolean isTrialEnded() {
        Date now = new Date();
        Date expiry = new Date();
        now.setTime(System.currentTimeMillis());
        expiry.setTime(PrefsStore.getLongSettingB());
        if (now.after(expiry)) {
            return true;
        }
        return false;
    }

    /**
     * True when LicenseSummary's expiration is less than 15 days away or already past.
     * 1000*60*60*24*15 is 1,296,000,000 ms, which still fits in an int before the cast to long.
     */
    private boolean isTrialEndingSoon() {
        long remaining = LicenseSummary.getExpiration() - System.currentTimeMillis();
        return remaining < ((long) (1000 * 60 * 60 * 24 * 15));
    }

    /**
     * Prompt shown when a chosen upload service has no account; its button closes the prompt and
     * opens AutoSendSettingPreference.
     */
    private void showAccountSettingsDialog() {
        final Dialog dialog = new Dialog(this, R.style.TrialDialog);
        dialog.setContentView(R.layout.account_settings_layout);
        final View configureBtn = dialog.findViewById(R.id.configure_ok_btn);
        configureBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                final Intent settingsIntent = new Intent(MainActivity.this, AutoSendSettingPreference.class);
                startActivity(settingsIntent);
            }
        });
        dialog.show();
    }

    /**
     * Requests a banner into the given view with the app's shared AdRequest. A failed load hides
     * the view and a later successful load shows it again, so no empty banner space stays on
     * screen; the other callbacks only log.
     */
    private void loadBannerAd(final AdView adView) {
        AdRequest adRequest = App.getInstance().buildAdRequest();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                App.log(MainActivity.LOG_TAG, b.g.b.StringDecoder.decode(""));
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                App.log(MainActivity.LOG_TAG, b.g.b.StringDecoder.decode("") + i);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                App.log(MainActivity.LOG_TAG, b.g.b.StringDecoder.decode(""));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                App.log(MainActivity.LOG_TAG, b.g.b.StringDecoder.decode(""));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                App.log(MainActivity.LOG_TAG, b.g.b.StringDecoder.decode(""));
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Walks every fragment held by the support manager and casts it to RecordingListFragment; true
     * resets the select-all state, false hides the select-all layout.
     */
    private void refreshFragments(boolean select) {
        FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    RecordingListFragment frag = (RecordingListFragment) fragment;
                    if (frag != null) {
                        if (select) {
                            frag.resetSelectAll();
                        } else {
                            frag.hideSelectAllLayout();
                        }
                    }
                }
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    private boolean isPackageInstalled(String targetPackage) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Sends the recording's file to the single app fixed by setPackage. From Android N a
     * FileProvider content URI is used with read permission granted, because passing file URIs to
     * other apps throws FileUriExposedException there; older versions pass a file URI.
     */
    private void shareRecordFile(long entryId) {
        Recording rec = Recording.load(App.getInstance().getWritableDb(), entryId);
        // A missing row or a missing file is logged with the entry id and nothing is started.
        if (rec != null) {
            File file = new File(rec.getFilePath());
            if (file.exists()) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri fileUri = FileProvider.getUriForFile(this,
                            "com.talvelia.totalrecall.s2.trial" + b.g.b.StringDecoder.decode(""), file);
                    shareIntent.setDataAndType(fileUri, b.g.b.StringDecoder.decode(""));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setType(b.g.b.StringDecoder.decode(""));
                }
                shareIntent.setPackage(b.g.b.StringDecoder.decode(""));
                startActivity(shareIntent);
            } else {
                App.log(LOG_TAG, b.g.b.StringDecoder.decode("") + entryId);
            }
        } else {
            App.log(LOG_TAG, b.g.b.StringDecoder.decode("") + entryId);
        }
    }

    /**
     * Formats a date with one of two patterns chosen by the C2 setting; a new SimpleDateFormat per
     * call avoids sharing that non-thread-safe class between callers.
     */
    public static String formatDate(Date input) {
        SimpleDateFormat format;
        if (PrefsStore.getBooleanSettingC2()) {
            format = new SimpleDateFormat(b.g.b.StringDecoder.decode(""));
        } else {
            format = new SimpleDateFormat(b.g.b.StringDecoder.decode(""));
        }
        return format.format(input);
    }

    /**
     * Like shareRecordFile, but also fills in a subject from the file name and a body text; the
     * file goes as EXTRA_STREAM under the same Android N rule.
     */
    private void shareRecord(long entryId) {
        Recording rec = Recording.load(App.getInstance().getWritableDb(), entryId);
        if (rec != null) {
            File file = new File(rec.getFilePath());
            if (file.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setData(Uri.parse(b.g.b.StringDecoder.decode("")));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        b.g.b.StringDecoder.decode("") + file.getName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, b.g.b.StringDecoder.decode(""));
                shareIntent.setPackage(b.g.b.StringDecoder.decode(""));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri fileUri = FileProvider.getUriForFile(this,
                            "com.talvelia.totalrecall.s2.trial" + b.g.b.StringDecoder.decode(""), file);
                    shareIntent.setType(b.g.b.StringDecoder.decode(""));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setType(b.g.b.StringDecoder.decode(""));
                }
                startActivity(shareIntent);
            } else {
                App.log(LOG_TAG, b.g.b.StringDecoder.decode("") + entryId);
            }
        } else {
            App.log(LOG_TAG, b.g.b.StringDecoder.decode("") + entryId);
        }
    }

    /**
     * First startup step, run at the end of onCreate. An unset S2 setting shows ExpiredDialog,
     * whose dismissal continues; an unset A1 setting requests permissions and continues through
     * the overlay check; a password lock opens PasswordActivity; these paths lead to
     * bindBillingService.
     */
    private void runStartupChecks() {
        checkPlayServices();
        if (!PrefsStore.getBooleanSettingS2()) {
            final ExpiredDialog expiredDialog = new ExpiredDialog(this, R.style.ExpiredDialog);
            expiredDialog.show();
            PrefsStore.setBooleanSettingTrue();
            expiredDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!PrefsStore.getBooleanSettingA1()) {
                        PrefsStore.setBooleanSettingP(true);
                        requestStoragePermission();
                    } else {
                        bindBillingService();
                    }
                }
            });
        } else {
            if (!PrefsStore.getBooleanSettingA1()) {
                PrefsStore.setBooleanSettingP(true);
                requestStoragePermission();
            } else {
                if (PrefsStore.isPasswordLockEnabled()) {
                    Intent passwordVerifyIntent = new Intent(this, PasswordActivity.class);
                    // Request 888 is handled in onActivityResult: a cancelled result closes the
                    // activity, any other result binds billing.
                    startActivityForResult(passwordVerifyIntent, 888);
                } else {
                    bindBillingService();
                }
            }
        }
    }

    /**
     * Requests storage, microphone and contacts together under request 6; the answer arrives in
     * onRequestPermissionsResult, which goes on to the overlay check. Runtime permissions exist
     * only from Android M.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS}, 6);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 888) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                bindBillingService();
            }
        } else if (requestCode == 232) {
            Fragment purchaseDialog = getSupportFragmentManager().findFragmentByTag(upgradeDialogTag);
            if (purchaseDialog != null) {
                purchaseDialog.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == ContactInfoDialog.PICK_CONTACT_REQUEST) {
            onContactPicked(this, resultCode, data);
        } else if (requestCode == 7) {
            // Billing is bound after the overlay settings screen returns, whatever the user chose
            // there.
            bindBillingService();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When Play services are missing or outdated and the user can fix it, the system dialog is
     * shown with request 997 and dismissing it closes the activity; errors the user cannot resolve
     * are ignored and startup goes on.
     */
    private void checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog errorDialog = googleAPI.getErrorDialog(this, result, 997);
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss( DialogInterface dialog) {
                        finish();
                    }
                });
                errorDialog.show();
            }
        }
    }

    /**
     * Deletes the entries selected in CallManager, asking first when the S setting is on. The
     * count is taken before deleting so the prompt and toast can use it: 3 selected gives the
     * plural wording and a toast starting with 3.
     */
    private void deleteSelectedRecords() {
        int count = 0;
        final CallManager callManager = CallManager.getCurrentInstance();
            if (callManager != null) {
            count = callManager.getTargetCount();
            if (count == 0) {
                Toast.makeText(this, R.string.no_entries_selected_to_delete_, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if ((callManager != null) && (count > 0)) {
            if (PrefsStore.getBooleanSettingS()) {
                final Dialog dialog = new Dialog(this, R.style.TrialDialog);
                dialog.setContentView(R.layout.safe_delete);
                final TextView customMsg = (TextView) dialog.findViewById(R.id.custom_message);
                final View customBtn = dialog.findViewById(R.id.safe_delete_ok_btn);
                String msg = getString(R.string.are_you_sure_you_wish_to_delete_)
                        + getString(count > 1 ? R.string.these_files_ : R.string.this_file_);
                customMsg.setText(msg);
                // The anonymous listener needs an effectively final copy of count.
                final int finalCount = count;
                customBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        callManager.performDelete();
                        // In selection mode the open recording is dropped if there is one, the
                        // lists reset their select-all state, and selection mode ends before the
                        // adapters and the panel refresh.
                        if (callManager.isSelectionMode()) {
                            if (callManager.hasCurrentRecording()) {
                                callManager.setCurrentRecordingId(-1);
                            }
                            refreshFragments(true);
                            callManager.setSelectionMode(false);
                            callManager.notifyAdapters();
                            callManager.refreshPanelVisibility();
                        }
                        if (finalCount > 0) {
                            Toast.makeText(App.getInstance(),
                                    (finalCount + App.getInstance().getString(
                                            R.string._entries_deleted)),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
            } else {
                if (count > 0) {
                    // Without the confirmation setting the delete runs at once and the lists are
                    // not reset here.
                    callManager.performDelete();
                    if (count > 0) {
                        Toast.makeText(App.getInstance(),
                                (count + App.getInstance().getString(R.string._entries_deleted)),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is needed. Without an open recording or a number nothing
     * happens.
     */
    private void dialContact() {
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager != null) {
            Recording rec = callManager.getCurrentRecording();
            if (rec != null && !TextUtils.isEmpty(rec.getPhoneNumber())) {
                Uri callUri = Uri.parse(b.g.b.StringDecoder.decode("") + rec.getPhoneNumber());
                Intent callIntent = new Intent(Intent.ACTION_DIAL, callUri);
                startActivity(callIntent);
            }
        }
    }

    /**
     * Called by IabService after the license check. A paid license, or a trial more than 15 days
     * from expiry, goes straight to onTrialChecked; once the stored expiry time has passed, a
     * trial or expired dialog comes first; other cases continue directly.
     */
    @Override
    public void onComplete() {
        if (LicenseSummary.hasPaidLicense()) {
            onTrialChecked();
        } else if (!isTrialEndingSoon()) {
            onTrialChecked();
        } else if (isTrialEnded()) {
            // Style and layout both follow LicenseSummary.isTrialExpired: the expired variant when
            // true, the trial variant otherwise.
            int dialogStyle = 0;
            if (LicenseSummary.isTrialExpired()) {
                dialogStyle = R.style.ExpiredDialog;
            } else {
                dialogStyle = R.style.TrialDialog;
            }
            int dialogLayout = 0;
            if (LicenseSummary.isTrialExpired()) {
                dialogLayout = R.layout.demo_expired_layout;
            } else {
                dialogLayout = R.layout.trial_layout;
            }
            final Dialog dialog = new Dialog(this,
                    dialogStyle);
            dialog.setContentView(dialogLayout);
            final View upgradeBtn = dialog.findViewById(R.id.purchase_btn);
            final View laterBtn = dialog.findViewById(R.id.maybe_btn);
            // Both buttons cancel the dialog, and the cancel listener then calls onTrialChecked,
            // so startup goes on whichever button is pressed or when back cancels the dialog.
            upgradeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.cancel();
                    FragmentManager fm = getSupportFragmentManager();
                    PurchaseDialogFragment purchaseDialogFragment = new PurchaseDialogFragment();
                    purchaseDialogFragment.show(fm, upgradeDialogTag);
                }
            });
            laterBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.cancel();
                    // Stores a new expiry time, which moves the point at which isTrialEnded lets
                    // this dialog appear again.
                    PrefsStore.setExpiryTime();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {
                    onTrialChecked();
                }
            });
            dialog.show();
        } else {
            onTrialChecked();
        }
    }

    /**
     * Dispatches clicks of the main screen controls by view id; from Android M the record button
     * goes through the permission check first.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_record_rec:
                App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestMissingPermissions();
                } else {
                    startRecording();
                }
                break;
            case R.id.activity_main_record_pause:
                App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
                App.getInstance().getRecordingManager().pause();
                break;
            case R.id.activity_main_bottom_share:
                showShareDialog();
                break;
            case R.id.activity_main_bottom_delete:
                deleteSelectedRecords();
                break;
            case R.id.activity_main_title:
                // Tapping the title only refreshes the buttons and the disabled notice.
                updateRecordingButtons();
                break;
            case R.id.activity_main_bottom_rename:
                showRenameDialog();
                break;
            case R.id.activity_main_bottom_dial:
                dialContact();
                break;
            case R.id.activity_settings:
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.activity_main_bottom_note:
                showNoteDialog();
                break;
            case R.id.record_stop:
                App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
                App.getInstance().getRecordingManager().stop();
                break;
            default:
                break;
        }
    }

    /**
     * Edits the note of the open recording in a one-line input. The note is saved only on the
     * keyboard's Done action; closing the dialog any other way drops the edit.
     */
    private void showNoteDialog() {
        final CallManager callManager = CallManager.getCurrentInstance();
        if (callManager != null) {
            final Recording rec = callManager.getCurrentRecording();
            if (rec == null) {
                return;
            }
            final Dialog dialog = new Dialog(MainActivity.this, R.style.TrialDialog);
            dialog.setContentView(R.layout.dialog_input);
            final TextView titleText = (TextView) dialog.findViewById(R.id.title);
            titleText.setText(R.string.note);
            final EditText editInput = (EditText) dialog.findViewById(R.id.edit_input);
            editInput.setInputType(InputType.TYPE_CLASS_TEXT);
            editInput.setText(rec.getNote());
            editInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // On Done the note is set on the record, saved to the database and pushed into
                    // the list of the current tab, then the dialog closes. Done returns false,
                    // leaving the default action handling on; other actions return true and are
                    // consumed.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String desc = editInput.getText().toString();
                        rec.setNote(desc);
                        SQLiteDatabase db = App.getInstance().getWritableDb();
                        rec.save(db);
                        callManager.updateItem(currentPage, desc, rec.getStartTime());
                        dialog.cancel();
                    } else {
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup runs in an order later code relies on: CallManager and the player panel first,
        // then views and the tab pager, then the receivers, and the startup checks last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scanTask = new ScanTask(this);

        // The return value is unused; the getCurrentInstance calls that follow still check for
        // null.
        CallManager.getInstance();

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter(ContactInfoDialog.ACTION_RECORD_CHANGED));
        playerPanel = new PlayerPanel(this, getWindow().getDecorView().getRootView());
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager != null) {
            callManager.setPlayerPanel(playerPanel);
        }
        Window window = getWindow();
        window.getAttributes().format = PixelFormat.RGBA_8888;
        // Runs before the callRecDisabledView field is assigned below; the method looks the view
        // up itself, so this order works.
        updateCallRecDisabledView();
        final SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.top_menu_drawer);
        drawerHandle = (ImageView) findViewById(R.id.close_handle);
        slideInDrawable = getResources().getDrawable(R.drawable.slide_in);
        slideOutDrawable = getResources().getDrawable(R.drawable.slide_out);
        callRecDisabledView = (TextView) findViewById(R.id.callRecDisabled);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                drawerHandle.setImageDrawable(slideInDrawable);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                drawerHandle.setImageDrawable(slideOutDrawable);
            }
        });
        recordButton = (ImageView) findViewById(R.id.activity_main_record_rec);
        titleImage = (ImageView) findViewById(R.id.activity_main_title);
        stopButton = (ImageView) findViewById(R.id.record_stop);
        pauseButton = (ImageView) findViewById(R.id.activity_main_record_pause);
        // The drawer starts open; the listeners above swap the handle image on each open and
        // close.
        slidingDrawer.animateOpen();
        currentPage = 0;
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        TabPageIndicator tabsIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabsIndicator.setViewPager(pager);
        // A limit of 5 keeps every page of the five-tab pager in memory, so switching tabs does
        // not rebuild the lists.
        pager.setOffscreenPageLimit(5);
        tabsIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // The selected index is kept for note updates and also passed to CallManager.
                currentPage = i;
                RecordingListFragment listFragment = (RecordingListFragment) pagerAdapter.getItem(i);
                listFragment.refreshHighlights();
                CallManager callManager = CallManager.getCurrentInstance();
                if (callManager != null) {
                    callManager.setCurrentPage(currentPage);
                }
            }
        });

        // Sets the N2 setting when the call table has a status row; maybeShowSavePrompt clears it
        // when it shows the prompt.
        if (CallTable.hasRowWithStatus()) {
            PrefsStore.setBooleanSettingN2(true);
        }
        // These two receivers are registered on the context, not with LocalBroadcastManager, and
        // onDestroy unregisters both.
        registerReceiver(recordingStateReceiver, new IntentFilter(RecordingBroadcast.ACTION_NAME));
        registerReceiver(recordsEventReceiver, new IntentFilter(FileStatusBroadcast.ACTION_NAME));
        // Called last so the dialogs started by the checks find the views and receivers ready.
        runStartupChecks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the menu key opens settings from onKeyDown
        // instead.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the audio player, the two context receivers, CallManager, billing, the scan
        // task and the two local receivers. The billing listener is cleared before unbinding, so
        // no completion callback reaches this destroyed activity.
        super.onDestroy();
        final AudioPlayer audioPlayer = App.getInstance().getAudioPlayer();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        unregisterReceiver(recordingStateReceiver);
        unregisterReceiver(recordsEventReceiver);
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager != null) {
            callManager.release();
        }
        if (billingService != null) {
            billingService.clearCompletionListener();
            unbindService(billingConnection);
            billingService = null;
        }
        if (scanTask != null) {
            // cancel(false) does not interrupt a scan that is running; it only marks the task
            // cancelled.
            scanTask.cancel(false);
        }
        if (uploadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(uploadReceiver);
            uploadReceiver = null;
        }
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
            // Nulling the field keeps a second unregister from happening.
            refreshReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves selection mode, then closes the open recording, and only then asks for
        // a second press; a second press within 2000 ms falls through to the default handling,
        // which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallManager callManager = CallManager.getCurrentInstance();
            if (callManager != null && callManager.isSelectionMode()) {
                refreshFragments(false);
                callManager.setSelectionMode(false);
                callManager.notifyAdapters();
                callManager.refreshPanelVisibility();
                return true;
            } else if (callManager != null && callManager.hasCurrentRecording()) {
                callManager.setCurrentRecordingId(-1);
                callManager.notifyAdapters();
                callManager.hidePanel();
                return true;
            } else if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                return super.onKeyDown(keyCode, event);
            } else {
                // The first press only records the time and shows the toast.
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.press_back_again_to_exit_, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Request 6 is the startup permission request: whatever was granted or denied, startup
        // continues with the overlay check. Request 8 comes from the record button and starts
        // recording only if microphone and storage are granted.
        if (requestCode == 6) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission);
                    if (showRationale) {
                        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                        }
                        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                        }
                    }
                }
            }
            checkOverlayPermission();
        } else if (requestCode == 8) {
            // Recording needs the microphone and the storage that the files go to
            if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each return to the screen it may offer the save prompt, redraws the buttons, and
        // flushes CallManager's pending removed, updated and added entries before the adapters
        // redraw.
        maybeShowSavePrompt();
        updateRecordingButtons();
        CallManager callManager = CallManager.getCurrentInstance();
        if (callManager != null) {
            callManager.flushRemoved(false);
            callManager.flushUpdated(false);
            callManager.flushAdded(false);
            callManager.notifyAdapters();
        }
    }

    public void checkOverlayPermission() {
        // From Android M, drawing over other apps needs a separate grant given in a system
        // settings screen; when missing, that screen is opened for this package with request 7,
        // otherwise billing is bound at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDrawOverlays = Settings.canDrawOverlays(this);
            if (!canDrawOverlays) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse(b.g.b.StringDecoder.decode("") + getPackageName()));
                startActivityForResult(intent, 7);
            } else {
                bindBillingService();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        // Collects which of five permissions are still denied: microphone, contacts, storage, and
        // coarse and fine location. With none missing recording starts at once; otherwise they are
        // requested under code 8, and onRequestPermissionsResult starts recording if microphone
        // and storage were granted.
        List<String> missingPermissions = new ArrayList<String>();
        if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            missingPermissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_DENIED) {
            missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_DENIED) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (missingPermissions.size() == 0) {
            startRecording();
            return;
        }
        // toArray fills this array because it already has the exact size.
        String[] missingPermissionsArray = new String[missingPermissions.size()];
        ActivityCompat.requestPermissions(
                this,
                missingPermissions.toArray(missingPermissionsArray),
                8);
    }

    public void updateCallRecDisabledView() {
        TextView callRecDisabledView = (TextView) findViewById(R.id.callRecDisabled);
        // Shows the disabled notice when the J setting is on; updateRecordingButtons repeats the
        // same check along with the title image.
        if (PrefsStore.getBooleanSettingJ()) {
            callRecDisabledView.setVisibility(View.VISIBLE);
            callRecDisabledView.setText(R.string.call_recording_disabled_v2);
        } else {
            callRecDisabledView.setVisibility(View.GONE);
        }
    }

    public void onTrialChecked() {
        // Last startup step, reached from onComplete. It logs the license, shows the hint if any,
        // starts the record scan, and for unpaid users asks for ad consent and loads the bottom
        // banner.
        logBillingState();
        showHintDialog();
        runScanTask();
        if (!LicenseSummary.hasPaidLicense()) {
            requestConsentInfo();
        }
        List<CallRecord> recordings = CallTable.findCalls(b.g.b.StringDecoder.decode(""));
        // When findCalls returns nothing and the call recorder is not bound, RecordsScanner is
        // started, but only with contacts permission; without it the skip is logged.
        if (recordings.size() == 0 && !App.getInstance().isCallRecorderBound()) {
            if (checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                startService(new Intent(this, RecordsScanner.class));
            } else {
                App.log(LOG_TAG, b.g.b.StringDecoder.decode(""));
            }
        }
        AdView adBanner2 = (AdView) findViewById(R.id.ad_banner2);
        if (adBanner2 != null) {
            if (!LicenseSummary.hasPaidLicense()) {
                loadBannerAd(adBanner2);
            }
        }
    }

    public void updateRecordingButtons() {
        // Sets the title image and the notice from the J setting, then enables controls from the
        // recording manager's state: stopped allows only record; recording allows stop and pause;
        // paused enables record and disables pause, leaving stop unchanged.
        if (PrefsStore.getBooleanSettingJ()) {
            titleImage.setImageResource(R.drawable.total_disabled);
            callRecDisabledView.setVisibility(View.VISIBLE);
            callRecDisabledView.setText(R.string.call_recording_disabled_v2);
        } else {
            titleImage.setImageResource(R.drawable.total);
            callRecDisabledView.setVisibility(View.GONE);
        }
        switch (App.getInstance().getRecordingManager().getState()) {
            case STOP:
                recordButton.setEnabled(true);
                stopButton.setEnabled(false);
                pauseButton.setEnabled(false);
                break;
            case RECORDING:
                recordButton.setEnabled(false);
                stopButton.setEnabled(true);
                pauseButton.setEnabled(true);
                break;
            case RECORDING_PAUSE:
                recordButton.setEnabled(true);
                pauseButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private synchronized void runScanTask() {
        // Starts the ScanTask created in onCreate; onDestroy cancels it.
        if (scanTask != null) {
            scanTask.execute();
        }
    }

    /**
     * Static, with the context passed in, so it uses no activity state. It reads the picked
     * contact's name and first number and sends them in a CONTACT_INFO_ACTION local broadcast.
     */
    static public void onContactPicked(Context context, int resultCode, Intent data) {
        // Only RESULT_OK sends the broadcast; other results send nothing.
        if (resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            String contactName = b.g.b.StringDecoder.decode("");
            String contactNumber = b.g.b.StringDecoder.decode("");
            Cursor phones = null;
            Cursor c = null;
            try {
                // Missing data, a null cursor or a failed lookup throw into the catch below, which
                // logs; the broadcast still goes out afterwards with whatever name and number were
                // set.
                if (contactData == null) {
                    throw new Exception(b.g.b.StringDecoder.decode(""));
                }
                c = context.getContentResolver().query(contactData, null, null, null, null);
                if (c == null) {
                    throw new Exception(b.g.b.StringDecoder.decode(""));
                }
                if (c.moveToFirst()) {
                    String hasNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // The phone query runs only when HAS_PHONE_NUMBER matches the compared value;
                    // otherwise name and number keep their starting values.
                    if (hasNumber.equals(b.g.b.StringDecoder.decode(""))) {
                        phones = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + b.g.b.StringDecoder.decode("") +
                                        contactId, null, null);
                        if (phones == null) {
                            throw new Exception(b.g.b.StringDecoder.decode(""));
                        }
                        // take the first non-empty number of the contact
                        while (phones.moveToNext()) {
                            // Characters matched by the pattern are stripped from each number
                            // before the empty check.
                            String number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    .replaceAll(b.g.b.StringDecoder.decode(""), b.g.b.StringDecoder.decode(""));
                            if (!TextUtils.isEmpty(number)) {
                                contactNumber = number;
                                break;
                            }
                        }
                        // The display name is read from the first phone row; if that cursor has no
                        // rows the read throws and is caught below.
                        phones.moveToFirst();
                        String displayName = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        if (!TextUtils.isEmpty(displayName)) {
                            contactName = displayName;
                        }
                    }
                }
            } catch (Exception err) {
                App.log(LOG_TAG, err.getMessage());
            } finally {
                // Both cursors are closed on every path, including after an exception.
                if (phones != null) {
                    phones.close();
                }
                if (c != null) {
                    c.close();
                }
            }
            Intent infoIntent = new Intent(CONTACT_INFO_ACTION);
            infoIntent.putExtra(CONTACT_NAME_EXTRA, contactName);
            infoIntent.putExtra(CONTACT_NUMBER_EXTRA, contactNumber);
            LocalBroadcastManager.getInstance(context).sendBroadcast(infoIntent);
        }
    }

    /**
     * Prepares the ad dialog for uploads, for unpaid users with an active network. It is not shown
     * here: the local receiver shows it on UPLOAD_SERVICE_STARTED and cancels it on
     * UPLOAD_SERVICE_ENDED.
     */
    private void showUploadDialog() {
        if (LicenseSummary.hasPaidLicense()) {
            return;
        }
        ConnectivityManager connMgr = ((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // No network info, or a network neither connected nor connecting, returns before anything
        // is built.
        if (info != null && !info.isConnectedOrConnecting()) {
            return;
        }
        if (info == null) {
            return;
        }
        final Dialog dialog = new Dialog(MainActivity.this, R.style.ExpiredDialog);
        dialog.setContentView(R.layout.upload_layout);
        final AdView adView = (AdView) dialog.findViewById(R.id.adView);
        loadBannerAd(adView);
        // Cancelling unregisters the receiver and destroys the banner, so the next upload builds a
        // fresh dialog and receiver.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (uploadReceiver != null) {
                    LocalBroadcastManager.getInstance(
                            getApplicationContext()).unregisterReceiver(uploadReceiver);
                    uploadReceiver = null;
                }
                if (adView != null) {
                    adView.destroy();
                }
            }
        });
        // An existing receiver is kept, and it holds the dialog it was created with, not the one
        // built in this call.
        if (uploadReceiver == null) {
            uploadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(UploadService.UPLOAD_SERVICE_STARTED)) {
                        dialog.show();
                    } else if (intent.getAction().equals(UploadService.UPLOAD_SERVICE_ENDED)) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UploadService.UPLOAD_SERVICE_STARTED);
            intentFilter.addAction(UploadService.UPLOAD_SERVICE_ENDED);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    uploadReceiver, intentFilter);
        }
        // Not cancelable by back or an outside touch; it closes through the end-of-upload
        // broadcast.
        dialog.setCancelable(false);
    }
}

/*
 * Shows a dialog listing recorded calls so the user can decide about each one, with an ad for
 * users without a paid license. show() loads calls selected through CallTable.unsetId and turns
 * each into a PromptSaveAdapter.RecordingItem. It also registers two receivers, fills the list and
 * then displays the dialog. A list-emptied broadcast cancels the dialog, and a local
 * recording-updated broadcast refreshes one row. Cancelling calls release(), which unregisters
 * both receivers, notifies the DismissListener and destroys the ad, so show() must run before any
 * cancel.
 */
package com.zenrevan.call.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.billing.LicenseSummary;
import com.zenrevan.call.store.CallDatabase;
import com.zenrevan.call.store.CallRecord;
import com.zenrevan.call.store.Recording;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.text.codec.StringDecoder;

public class RecordingDialog {

    private static final String logTag = StringDecoder.decode("");

    /**
     * Registered on the Context in show() for ACTION_LIST_EMPTIED. Cancelling the dialog triggers
     * release() through the cancel listener.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dialog.cancel();
        }
    };

    /**
     * Reloads the recording by id from the readable database and updates its row. A missing extra
     * gives -1, and a null load is ignored.
     */
    private BroadcastReceiver recordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(ContactInfoDialog.ACTION_RECORDING_UPDATED)) {
                    final long id = intent.getLongExtra(ContactInfoDialog.EXTRA_RECORDING_ID, -1);
                    final Recording recording = Recording.load(App.getInstance().getReadableDb(), id);

                    if (recording != null) {
                        adapter.updateItemFromRecording(recording);
                    }
                }
            }
        }
    };

    /**
     * Called from release(), so it fires on cancel, not on a plain dismiss.
     */
    public interface DismissListener {
        void onDismissed();
    }

    private Context context;
    private Activity activity;

    private PromptSaveAdapter adapter;
    private Dialog dialog;
    private AdView adView;
    private DismissListener dismissListener;

    /**
     * context builds the dialog and holds the receivers; activity is passed on to the adapter.
     */
    public RecordingDialog(final Context context, final Activity activity) {

        this.activity = activity;
        this.context = context;
    }

    /**
     * The steps run in this order: unregister the global receiver, notify the listener, destroy
     * the ad, then unregister the local receiver.
     */
    private void release() {

        if (cancelReceiver != null) {
            context.unregisterReceiver(cancelReceiver);
        }

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }

        if (adView != null) {
            adView.destroy();
            // Nulling adView makes later loadAd calls and the failure callback skip the destroyed
            // view.
            adView = null;
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(recordingReceiver);
    }

    public void loadAd() {

        // Does nothing before show() has looked up the view, or after release().
        if (adView != null) {

            AdRequest adRequest = App.getInstance().buildAdRequest();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    App.log(logTag, StringDecoder.decode(""));
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // On failure, the ad view is hidden so that it takes no space in the dialog.
                    super.onAdFailedToLoad(i);
                    App.log(logTag, StringDecoder.decode("") + i);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    App.log(logTag, StringDecoder.decode(""));
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    App.log(logTag, StringDecoder.decode(""));
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    App.log(logTag, StringDecoder.decode(""));
                }
            });

            adView.loadAd(adRequest);
        }
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void show() {

        // Each call to show() builds a new Dialog and reloads the call list.
        dialog = new Dialog(context, R.style.TrialDialog);
        dialog.setContentView(R.layout.prompt_save);

        SimpleDateFormat sdf;

        // The date pattern depends on whether the default locale is exactly Locale.US. Either way,
        // SimpleDateFormat uses the default locale.
        if (Locale.getDefault().equals(Locale.US)) {
            sdf = new SimpleDateFormat(StringDecoder.decode(""));
        } else {
            sdf = new SimpleDateFormat(StringDecoder.decode(""));
        }

        final ArrayList<PromptSaveAdapter.RecordingItem> list = new ArrayList<>();

        final List<CallRecord> calls = CallDatabase.CallTable.findCalls(StringDecoder.decode("") + CallDatabase.CallTable.unsetId);

        for (final CallRecord call : calls) {
            String name = call.getName();
            final String ph = call.getPhoneNumber();

            // The phone number is appended only when it has more than one character; otherwise
            // only the fixed suffix is added to the name.
            if (ph != null && ph.length() > 1) {
                name += StringDecoder.decode("") + ph + StringDecoder.decode("");
            } else {
                name += StringDecoder.decode("");
            }
            // getDate is read as epoch milliseconds by Date(long).
            final Date d = new Date(call.getDate());

            list.add(new PromptSaveAdapter.RecordingItem(call.getId(), call.getDuration(), name, sdf.format(d), new File(call.getFilePath()), call.getRecordingId()));
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(PromptSaveAdapter.ACTION_LIST_EMPTIED);

        // The global receiver uses the plain Context, while recording updates go through
        // LocalBroadcastManager. release() undoes each registration on the matching channel.
        context.registerReceiver(cancelReceiver, filter);
        LocalBroadcastManager.getInstance(context).registerReceiver(recordingReceiver, new IntentFilter(ContactInfoDialog.ACTION_RECORDING_UPDATED));

        adapter = new PromptSaveAdapter(activity, context, list);

        final ListView recordingList = dialog.findViewById(R.id.recordingList);
        recordingList.setAdapter(adapter);

        adView = dialog.findViewById(R.id.adView);

        // Ads load only for users without a paid license; otherwise the ad view is hidden.
        if (!LicenseSummary.hasPaidLicense()) {
            loadAd();
        } else {
            adView.setVisibility(View.GONE);
        }

        // Cleanup is tied to cancel only.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                release();
            }
        });

        dialog.show();
    }

}

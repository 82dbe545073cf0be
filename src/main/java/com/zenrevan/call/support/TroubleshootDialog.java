/*
 * Shows the troubleshooting dialog in which the user enters an email and a description of the
 * issue, then sends a log report in the background. Pressing the keyboard's send action on the
 * email field validates the form, locks both fields, shows the progress bar and starts a
 * SendLogTask. The task calls LogReporter with the app logger's file, deletes the report's
 * temporary files and shows the outcome text in place of the progress bar. Cancelling the dialog
 * marks a running task as cancelled.
 */
package com.zenrevan.call.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import strings.codec.util.StringDecoder;

public class TroubleshootDialog {

    private ProgressBar progressBar;
    private TextView thanksView;
    private TextView emailField;
    private TextView notesField;
    /**
     * Kept so the cancel listener can reach the most recent task. It stays null until the first
     * send.
     */
    private SendLogTask sendTask;

    private void startSend(String emailText, String notesText) {
        sendTask = new SendLogTask();
        sendTask.execute(new String[]{emailText, notesText});
    }

    private boolean validateForm() {
        // Two decoded substrings are removed from the notes before the length check, so notes made
        // up only of those count as empty.
        if (notesField.getText().toString().replace(StringDecoder.decode(""), StringDecoder.decode("")).replace(StringDecoder.decode(""), StringDecoder.decode("")).length() == 0) {
            Toast.makeText(App.getInstance(), R.string.issue_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return false;
        } else if (emailField.getText().length() == 0) {
            Toast.makeText(App.getInstance(), R.string.email_field_cannot_be_empty_, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            try {
                (new InternetAddress(emailField.getText().toString())).validate();
                return true;
            } catch (AddressException ex) {
                Toast.makeText(App.getInstance(), R.string.email_address_does_not_appear_to_be_a_valid_one_, Toast.LENGTH_LONG).show();
                return false;
            }
        }
    }

    public void show(Context context) {
        Dialog troubleshootDialog = new Dialog(context, R.style.TrialDialog);
        troubleshootDialog.setContentView(R.layout.troubleshoot);
        progressBar = (ProgressBar) troubleshootDialog.findViewById(R.id.sendingLog);
        thanksView = (TextView) troubleshootDialog.findViewById(R.id.thanksSubmission);
        emailField = (TextView) troubleshootDialog.findViewById(R.id.email);
        notesField = (TextView) troubleshootDialog.findViewById(R.id.notes);
        progressBar.setVisibility(View.INVISIBLE);
        // cancel(false) does not interrupt a running upload. AsyncTask skips onPostExecute for a
        // cancelled task, so no result is shown.
        troubleshootDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (sendTask != null && !sendTask.isCancelled()) {
                    sendTask.cancel(false);
                }
            }
        });
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the send action triggers a report. Other actions, and a send action whose
                // form fails validation, return true and consume the event.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (validateForm()) {
                        emailField.setEnabled(false);
                        notesField.setEnabled(false);
                        thanksView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        // Both fields are already disabled here, and nothing in this class enables
                        // them again.
                        startSend(emailField.getText().toString(), notesField.getText().toString());
                        return false;
                    }
                }
                return true;
            }
        });
        troubleshootDialog.show();
    }

    private class SendLogTask extends AsyncTask<String, Void, Boolean> {

        private String resultMessage;

        @Override
        protected Boolean doInBackground(String... strings) {
            String email = strings[0];
            String notes = strings[1];
            LogReporter logReporter = new LogReporter();
            // This runs on a background thread, so the network upload and file work stay off the
            // UI thread.
            resultMessage = logReporter.sendReport(email, notes, App.getInstance().getLogger().getFile());
            // The temporary files are deleted right after sendReport, whatever message it
            // returned.
            logReporter.deleteTempFiles();
            // Success means the message equals a decoded constant, which has to match the success
            // string sendReport returns.
            return resultMessage.equals(StringDecoder.decode(""));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On failure, the error text from sendReport is shown directly. On success, a fixed
            // thank-you resource is shown instead.
            if (!aBoolean) {
                thanksView.setText(resultMessage);
            }
            else {
                thanksView.setText(R.string.submitted_successfully_you_will_receive_an_email_reference_shortly_thank_you_);
            }
            progressBar.setVisibility(View.INVISIBLE);
            thanksView.setVisibility(View.VISIBLE);
        }
    }

}

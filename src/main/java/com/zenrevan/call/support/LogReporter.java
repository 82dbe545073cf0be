/*
 * Builds and uploads a support report when the troubleshooting dialog asks for one. sendReport
 * gathers the user's email and notes, recording settings, root and legacy-mode state and the
 * DeviceInfo snapshot into a MultipartPost. It then adds two gzip files written to the app's files
 * directory, a copy of the given log file and the system log lines for this process, and sends the
 * post. It returns a message for the caller to show. Reports are limited by a 60-second cooldown
 * stored in PrefsStore. The caller should run deleteTempFiles after sendReport returns to remove
 * the temporary gzip files.
 */
package com.zenrevan.call.support;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.callrecorder.LegacyRecorderSupport;
import com.zenrevan.call.callrecorder.RecordingConfig;
import com.zenrevan.call.device.DeviceId;
import com.zenrevan.call.system.FileHasher;
import com.zenrevan.call.system.RootDetector;

import strings.codec.util.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

public class LogReporter {

    static {
        StringDecoder.decode("");
    }

    private static final String URL_BASE = StringDecoder.decode("");
    private static final String URL_PATH = StringDecoder.decode("");
    /**
     * Temporary gzip files kept as fields so that deleteTempFiles can remove them after
     * sendReport, which may return before either is assigned.
     */
    private File compressedLog;
    private File systemLog;
    /**
     * Device details are captured once, when the reporter is constructed, not when the report is
     * sent.
     */
    private DeviceInfo deviceInfo;

    public LogReporter() {
        deviceInfo = new DeviceInfo();
    }

    // Copies the contents of an old log file, if any, into the app log
    private void flushOldLog() {
        File oldLog = new File(StringDecoder.decode(""));
        String oldLogBuff = StringDecoder.decode("");
        if (oldLog.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(oldLog);
                byte[] buff = new byte[1024];
                int b = 0;
                while ((b = fis.read(buff, 0, buff.length)) > -1) {
                    // Each chunk is decoded with the platform default charset and appended to one
                    // growing string.
                    oldLogBuff += new String(buff, 0, b);
                }
            } catch (Exception ex) {
                App.log(StringDecoder.decode(""), ex.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                    }
                }
                // This runs inside finally, so whatever was read before a read failure is still
                // logged.
                if (oldLogBuff.length() > 0) {
                    App.log(StringDecoder.decode(""), StringDecoder.decode(""));
                    App.log(StringDecoder.decode(""), StringDecoder.decode(""));
                    App.log(StringDecoder.decode(""), StringDecoder.decode(""));
                    App.log(StringDecoder.decode(""), oldLogBuff);
                }
            }
        }
    }

    /**
     * Returns a message string rather than throwing. Each early return below produces its own
     * error text, and only a server reply containing the expected marker yields the success value
     * that TroubleshootDialog checks for.
     */
    public String sendReport(String email, String notes, File file) {
        boolean isError = false;
        String resultString = "";
        // A null or zero-length email or notes value is replaced by the none_given resource text,
        // so the post never carries an empty field.
        email = (email == null || (email != null && email.length() == 0)) ? App.getInstance().getString(R.string.none_given) : email;
        notes = (notes == null || (notes != null && notes.length() == 0)) ? App.getInstance().getString(R.string.none_given) : notes;
        // The cooldown is checked before any files are written or fields are built, so a rejected
        // request leaves nothing to delete.
        if (!isCooldownOver())
            return App.getInstance().getString(R.string.you_recently_sent_a_log_please_wait_a_little_while_before_sending_another_);
        MultipartPost multipartPost = new MultipartPost(App.getInstance(), URL_BASE + URL_PATH);
        multipartPost.addString(StringDecoder.decode(""), email);
        multipartPost.addString(StringDecoder.decode(""), notes);
        int status = RecordingConfig.mapStatusCode(PrefsStore.getRecordingMethod());
        multipartPost.addString(StringDecoder.decode(""), RecordingConfig.statusDescription(status) + StringDecoder.decode("") + RecordingConfig.statusName(status) + StringDecoder.decode(""));
        multipartPost.addString(StringDecoder.decode(""), RecordingConfig.getFormatLabel(PrefsStore.getRecordFormat()));
        multipartPost.addString(StringDecoder.decode(""), StringDecoder.decode(PrefsStore.isAlternateModeEnabled() ? "" : ""));
        multipartPost.addString(StringDecoder.decode(""), RootDetector.isRooted() ? StringDecoder.decode("") : StringDecoder.decode(""));
        multipartPost.addString(StringDecoder.decode(""), LegacyRecorderSupport.isLegacyModeEnabled() ? StringDecoder.decode("") : StringDecoder.decode(""));
        multipartPost.addString(StringDecoder.decode(""), LegacyRecorderSupport.isLegacyModeEnabled() ? StringDecoder.decode("") : StringDecoder.decode(""));
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.uniqueId);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.manufacturer);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.brand);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.device);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.cpuAbi);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.board);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.hardware);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.display);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.model);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.buildVersion);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.sdkVersion);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.product);
        multipartPost.addString(StringDecoder.decode(""), deviceInfo.buildTime);
        compressedLog = new File(App.getInstance().getFilesDir().getAbsolutePath() + StringDecoder.decode(""));
        try {
            flushOldLog();
            // The given log file is copied through gzip into compressedLog. finish() writes the
            // gzip trailer before the streams close. Any failure here, including in flushOldLog,
            // ends the report with error 01.
            try (GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(compressedLog));
                 FileInputStream fis = new FileInputStream(file)) {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = fis.read(buffer)) > 0) {
                    gos.write(buffer, 0, count);
                }
                gos.finish();
            }
        } catch (Exception exception) {
            return App.getInstance().getString(R.string.server_is_currently_unavailable_error_01_);
        }
        // The file is only referenced here. Its bytes are read when the post is sent, so it must
        // still exist at that point.
        multipartPost.addFile(StringDecoder.decode(""), compressedLog);
        Process process = null;
        try {
            // Collect the system log lines that belong to this process
            String[] cmdArray = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};
            // The command's output is read line by line until the process ends its stream.
            process = Runtime.getRuntime().exec(cmdArray);
            int pid = android.os.Process.myPid();
            systemLog = new File(App.getInstance().getFilesDir().getAbsolutePath() + StringDecoder.decode(""));
            try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                 FileOutputStream fos = new FileOutputStream(systemLog);
                 PrintWriter writer = new PrintWriter(new GZIPOutputStream(fos))) {
                String logEntry;
                while ((logEntry = br.readLine()) != null) {
                    // A line is kept if its text contains the pid digits anywhere. For example,
                    // pid 123 also matches a line containing 41230.
                    if (logEntry.contains(String.valueOf(pid))) {
                        writer.write(logEntry + StringDecoder.decode(""));
                    }
                }
            }
        } catch (Exception exception) {
            // Failures in running the command or writing systemLog give error 02. The process is
            // destroyed in finally on both success and failure.
            return App.getInstance().getString(R.string.server_is_currently_unavailable_error_02_);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        multipartPost.addFile(StringDecoder.decode(""), systemLog);
        // Send time in whole seconds, for example 1700000000123 ms becomes 1700000000.
        multipartPost.addString(StringDecoder.decode(""), String.valueOf(System.currentTimeMillis() / 1000));
        final PackageInfo pInfo;
        try {
            pInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry is reported with the same error 02 text as a system-log
            // failure.
            return App.getInstance().getString(R.string.server_is_currently_unavailable_error_02_);
        }
        multipartPost.addString(StringDecoder.decode(""), pInfo.versionName);
        String packageName = App.getInstance().getPackageName();
        multipartPost.addString(StringDecoder.decode(""), packageName);
        multipartPost.addString(StringDecoder.decode(""), StringDecoder.decode(""));
        StringDecoder.decode("");
        try {
            resultString = multipartPost.send();
            // The last send time is recorded whenever send() returns without throwing, even if the
            // reply lacks the success marker. The cooldown therefore applies to every completed
            // upload.
            PrefsStore.setLastLogSendTime(System.currentTimeMillis());
        } catch (Exception exception1) {
            isError = true;
        }
        // A thrown exception maps to error 05. Otherwise the reply body is searched for a decoded
        // marker: if it is found, a decoded success string is returned, and if not, error 04.
        return (isError) ? App.getInstance().getString(R.string.could_not_contact_server_please_try_later_error_05_) : (resultString.contains(StringDecoder.decode("")) ? StringDecoder.decode("") : App.getInstance().getString(R.string.could_not_contact_server_please_try_later_error_04_));
    }

    // At least 60 seconds must pass between two reports
    public boolean isCooldownOver() {
        long current = System.currentTimeMillis();
        long last = PrefsStore.getLastLogSendTime();
        long diff = (current - last) / 1000;
        // A negative stored time counts as no earlier send, so the cooldown is over.
        if (last < 0)
            return true;
        return (diff >= 60) ? true : false;
    }

    /**
     * Null checks cover reports that returned before one or both temporary files were created.
     */
    public void deleteTempFiles() {
        if (compressedLog != null) {
            compressedLog.delete();
        }
        if (systemLog != null) {
            systemLog.delete();
        }
    }

    /**
     * Field initializers read the Build constants when a DeviceInfo is created. The id hash is
     * computed in the constructor.
     */
    public class DeviceInfo {
        public String manufacturer = Build.MANUFACTURER;
        public String brand = Build.BRAND;
        public String device = Build.DEVICE;
        public String cpuAbi = Build.CPU_ABI + StringDecoder.decode("") + Build.CPU_ABI2;
        public String board = Build.BOARD;
        public String hardware = Build.HARDWARE;
        public String display = Build.DISPLAY;
        public String model = Build.MODEL;
        public String buildVersion = Build.VERSION.CODENAME + StringDecoder.decode("") + Build.VERSION.RELEASE + StringDecoder.decode("") + Build.VERSION.INCREMENTAL;
        public String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        public String product = Build.PRODUCT;
        public String buildTime = String.valueOf(Build.TIME);
        public String uniqueId;

        /**
         * If reading the device id or hashing it throws, uniqueId stays null. MultipartPost then
         * replaces the null with a decoded default.
         */
        public DeviceInfo() {
            String hash = null;
            try {
                hash = FileHasher.computeStringHash(DeviceId.getDeviceId());
            } catch (Exception ex) {
            }
            uniqueId = hash;
        }
    }

}

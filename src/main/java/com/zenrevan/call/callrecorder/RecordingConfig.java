package com.zenrevan.call.callrecorder;

import com.zenrevan.call.App;
import com.zenrevan.call.recording.RecordingFormat;

import lib.recorder.util.StringDecoder;

import java.io.File;

public class RecordingConfig {

    public static String getFormatName(RecordingFormat format) {
        String result = StringDecoder.decode("");
        switch (format) {
            case AMR:
                result = StringDecoder.decode("");
                break;
            case WAV:
                result = StringDecoder.decode("");
                break;
            case AAC:
                result = StringDecoder.decode("");
                break;
            case MP3:
                result = StringDecoder.decode("");
                break;
            default:
                result = StringDecoder.decode("");
                break;
        }
        return result;
    }

    private static final String TAG = StringDecoder.decode("");

    public static String getFormatLabel(RecordingFormat format) {
        switch (format) {
            case AMR:
                return StringDecoder.decode("");
            case WAV:
                return StringDecoder.decode("");
            case AAC:
                return StringDecoder.decode("");
            case MP3:
                return StringDecoder.decode("");
        }
        return StringDecoder.decode("");
    }

    public static String statusName(int status) {
        switch (status) {
            case 1:
                return StringDecoder.decode("");
            case 2:
                return StringDecoder.decode("");
            case 3:
                return StringDecoder.decode("");
            case 4:
                return StringDecoder.decode("");
            case 100:
                return StringDecoder.decode("");
            case 6:
                return StringDecoder.decode("");
            case 7:
                return StringDecoder.decode("");
            case 8:
                return StringDecoder.decode("");
            case 9:
                return StringDecoder.decode("");
        }
        return StringDecoder.decode("");
    }

    public static String statusDescription(int code) {
        switch (code) {
            case 1:
                return StringDecoder.decode("");
            case 2:
                return StringDecoder.decode("");
            case 3:
                return StringDecoder.decode("");
            case 4:
                return StringDecoder.decode("");
            case 100:
                return StringDecoder.decode("");
            case 6:
                return StringDecoder.decode("");
            case 7:
                return StringDecoder.decode("");
            case 8:
                return StringDecoder.decode("");
            case 9:
                return StringDecoder.decode("");
        }
        return StringDecoder.decode("");
    }

    // Translates a code of the first numbering into the status numbering
    public static int mapStatusCode(int code) {
        switch (code) {
            case 0:
                return 3;
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
                return 1;
            case 5:
                return 100;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
        }
        App.log(TAG, StringDecoder.decode(""));
        return 4;
    }

    // Inverse of mapStatusCode
    public static int reverseStatusCode(int code) {
        switch (code) {
            case 3:
                return 0;
            case 4:
                return 1;
            case 2:
                return 2;
            case 1:
                return 3;
            case 100:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
        }
        App.log(TAG, StringDecoder.decode(""));
        return 1;
    }

    private int status = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private String outputDir = StringDecoder.decode("");

    public void setOutputDir(String outputDir) {
        App.log(TAG, StringDecoder.decode(""));
        new File(outputDir).mkdirs();
        this.outputDir = outputDir;
    }

    public String getOutputDir() {
        return outputDir;
    }

    private String fileName = StringDecoder.decode("");

    public void setFileName(String fileName) {
        if (fileName.contains(StringDecoder.decode("")) && fileName.lastIndexOf('.') >= 0)
            this.fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        else
            this.fileName = fileName;
        App.log(TAG, StringDecoder.decode(""));
    }

    public String getFileName() {
        return fileName;
    }

    private RecordingFormat format = RecordingFormat.AMR;

    public void setFormat(RecordingFormat format) {
        App.log(TAG, StringDecoder.decode("") + getFormatLabel(format));
        this.format = format;
    }

    private int audioSource = -1;

    private EncoderParams encoderParams = null;

    public class EncoderParams {
        private int sampleRate;
        private int channels;

        public EncoderParams(RecordingFormat format, int channels, int sampleRate,
                             int bitsPerSample) {
            this.channels = channels;
            this.sampleRate = sampleRate;
        }

        public int getChannels() {
            return channels;
        }

        public int getSampleRate() {
            return sampleRate;
        }
    }

    public void setEncoderParams(RecordingFormat format, int channels,
                                 int sampleRate, int bitsPerSample) {
        encoderParams = new EncoderParams(format, channels, sampleRate,
                bitsPerSample);
    }

    public void setAudioSource(int audioSource) {
        App.log(TAG, StringDecoder.decode("") + statusName(audioSource));
        this.audioSource = audioSource;
    }

    public RecordingFormat getFormat() {
        return format;
    }

    public File getOutputFile() {
        return new File(outputDir + StringDecoder.decode(""), fileName + getFormatName(format));
    }

    public EncoderParams getEncoderParams() {
        return encoderParams;
    }

    public int getAudioSource() {
        return audioSource;
    }

    private String phoneNumber;
    private String contactName;
    private int dataLength;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    // Bytes of PCM captured
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getDataLength() {
        return dataLength;
    }
}

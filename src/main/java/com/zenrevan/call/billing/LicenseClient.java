/*
 * Checks a license key against a remote server over HTTPS. checkLicense builds a form-encoded body
 * with appendParam, writes it as the request body through a connection from openConnection, and
 * reads up to two integers from the reply to build a LicenseStatus. The first integer selects the
 * state and the second gives a validity period in seconds. Any exception along the way is logged
 * and yields null, as does a first integer other than 1 or 0. The writer, scanner and connection
 * are closed in the finally block whatever the outcome.
 */
package com.zenrevan.call.billing;

import com.zenrevan.call.App;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import util.text.codec.StringDecoder;

/**
 * 向服务器验证授权码
 */
public class LicenseClient {

    private static final String logTag = StringDecoder.decode("");

    public static final String licenseUrl = StringDecoder.decode("");
    public static final String packageName = StringDecoder.decode("");
    public static final String keyParamName = StringDecoder.decode("");
    public static final String packageParamName = StringDecoder.decode("");

    static {
        StringDecoder.decode("");
    }

    // 验证授权码
    public static LicenseStatus checkLicense(String licenseKey) throws Exception {
        LicenseStatus status = null;
        OutputStreamWriter writer = null;
        Scanner scanner = null;
        HttpsURLConnection connection = null;

        try {
            StringBuilder request = new StringBuilder();

            // add parameters
            appendParam(request, keyParamName, licenseKey);
            // appendParam skips null or empty values, so an empty licenseKey sends only the
            // package parameter.
            appendParam(request, packageParamName, packageName);

            // open connection
            URL url = new URL(licenseUrl);
            connection = openConnection(url);
            // Without doOutput set, getOutputStream below throws a ProtocolException.
            connection.setDoOutput(true);

            // write parameters
            writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(request.toString());
            writer.flush();

            // get response
            connection.connect();

            BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
            scanner = new Scanner(in);
            scanner.useDelimiter(StringDecoder.decode(""));
            // A missing token becomes -1, while a token that is not an integer makes nextInt
            // throw, which ends in the catch block with a null status.
            int active = scanner.hasNext() ? scanner.nextInt() : -1;
            int seconds = scanner.hasNext() ? scanner.nextInt() : -1;
            // The long literal forces long arithmetic so large periods cannot overflow int:
            // 3,000,000 seconds gives 3,000,000,000 ms, above Integer.MAX_VALUE.
            long duration = seconds * 1000L;
            // Worked cases: a reply of just 1 leaves seconds at -1 and gives LICENSED; 1 then
            // 86400 gives TRIAL with 86,400,000 ms; 0 gives EXPIRED; anything else leaves status
            // null.
            if (active == 1) {
                // valid
                if (seconds == -1) {
                    // 授权码永久有效
                    status = new LicenseStatus(LicenseStatus.LicenseState.LICENSED, -1L);
                } else {
                    // 授权码有有效期
                    status = new LicenseStatus(LicenseStatus.LicenseState.TRIAL, duration);
                }
            } else if (active == 0) {
                // 授权码过期
                status = new LicenseStatus(LicenseStatus.LicenseState.EXPIRED, -1L);
            }

        } catch (Exception ex) {
            App.log(logTag, StringDecoder.decode("") + ex.getMessage());
        } finally {
            // Each resource is closed in its own try, so a failure closing one still lets the
            // later ones close.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ioe) {
                    App.log(logTag, ioe.getMessage());
                }
            }
            if (scanner != null) {
                try {
                    scanner.close();
                } catch (Exception ioe) {
                    App.log(logTag, ioe.getMessage());
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    App.log(logTag, ex.getMessage());
                }
            }
        }

        return status;
    }

    /**
     * If the URL is not https, the cast throws ClassCastException, which checkLicense catches and
     * turns into a null result.
     */
    private static HttpsURLConnection openConnection(URL url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        return connection;
    }

    private static void appendParam(StringBuilder sb, String name, String value)
            throws UnsupportedEncodingException {
        // Appends nothing for a null or empty value. Otherwise it writes a leading separator, the
        // encoded name, a second decoded string and the encoded value, so every parameter,
        // including the first, carries its own prefix.
        if (value != null && value.length() > 0) {
            sb.append(StringDecoder.decode(""));
            sb.append(URLEncoder.encode(name, StringDecoder.decode("")));
            sb.append(StringDecoder.decode(""));
            sb.append(URLEncoder.encode(value, StringDecoder.decode("")));
        }
    }
}

/*
 * Collects named string and file fields, then posts them as one multipart HTTP request and returns
 * the response body as text. Callers add parts with addString and addFile and then call send once.
 * Parts are held in two lists created on first use. At send time every file part is added to the
 * entity before any string part, whatever order they were added in. Any problem, whether an empty
 * request, an incomplete part or a network error, comes out of send as a plain Exception carrying
 * the message also stored in errorMessage.
 */
package com.zenrevan.call.support;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

import strings.codec.util.StringDecoder;

public class MultipartPost {

    private String url;
    private String errorMessage;
    /**
     * Both lists are null until the first addFile or addString call, which is what send checks to
     * detect a request with no parts.
     */
    public ArrayList<FilePart> fileParts;
    public ArrayList<StringPart> stringParts;

    public MultipartPost(Context context, String url) {
        this.url = url;
        this.errorMessage = StringDecoder.decode("");
    }

    /**
     * A new DefaultHttpClient is created per call and its connection manager is shut down in
     * finally, so a second send makes a fresh connection.
     */
    public String send() throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpPost httpPost = new HttpPost(url);
            MultipartEntity multipartEntity = new MultipartEntity();

            // Throws before any network work if neither kind of part was added.
            if (stringParts == null && fileParts == null) {
                errorMessage = StringDecoder.decode("");
                throw new Exception(errorMessage);
            }

            if (fileParts != null) {
                for (FilePart filePart : fileParts) {
                    if (filePart.name != null && filePart.fileBody != null) {
                        multipartEntity.addPart(filePart.name, filePart.fileBody);
                    } else {
                        // A part with a null name or body stops the whole send. The message
                        // appends the part's name.
                        errorMessage = StringDecoder.decode("") + filePart.name;
                        throw new Exception(errorMessage);
                    }
                }
            }

            if (stringParts != null) {
                for (StringPart stringPart : stringParts) {
                    if (stringPart.name != null && stringPart.stringBody != null) {
                        multipartEntity.addPart(stringPart.name, stringPart.stringBody);
                    } else {
                        errorMessage = StringDecoder.decode("") + stringPart.name;
                        throw new Exception(errorMessage);
                    }
                }
            }

            httpPost.setEntity(multipartEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            return EntityUtils.toString(httpResponse.getEntity());
        } catch (Exception exception) {
            errorMessage = exception.getMessage();
            // Every exception, including the ones thrown above, is rethrown as a plain Exception
            // holding only the original message.
            throw new Exception(errorMessage);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public void addFile(String name, File file) {
        if (fileParts == null) {
            fileParts = new ArrayList<FilePart>();
        }
        fileParts.add(new FilePart(name, file));
    }

    public void addString(String name, String value) {
        if (stringParts == null) {
            stringParts = new ArrayList<StringPart>();
        }
        stringParts.add(new StringPart(name, value));
    }

    private class FilePart {
        private String name;
        private FileBody fileBody;

        public FilePart(String name, File file) {
            this.name = name;
            // FileBody reads the file when the entity is written during send, not here.
            fileBody = new FileBody(file);
        }
    }

    private class StringPart {
        private String name;
        private StringBody stringBody;

        /**
         * A null value is replaced with a decoded default. If building the body fails with an
         * encoding or charset error, stringBody stays null and send later rejects this part by
         * name.
         */
        public StringPart(String name, String value) {
            this.name = name;
            try {
                if (value == null) {
                    value = StringDecoder.decode("");
                }
                stringBody = new StringBody(value, Charset.forName(StringDecoder.decode("")));
            } catch (UnsupportedEncodingException | IllegalArgumentException unsupportedEncodingException) {
            }
        }
    }

}

package com.zenrevan.call.communication;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import b.g.b.StringDecoder;
import b.h.a.a.c_2;
import b.h.a.a.d_2;
import b.i.a.a.f;
import b.i.a.b.b_2;
import b.i.a.c.e_2;
import b.i.a.d.i;

import com.zenrevan.call.App;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OneDrive {

	private e_2 createConfig() {
		e_2 config = b.i.a.c.c_2.a(new c_2() {
			@Override public String getClientId() {
				return StringDecoder.decode("");
			}
			@Override public String[] getScopes() {
				return new String[] {
						StringDecoder.decode(""),
						StringDecoder.decode(""),
						StringDecoder.decode(""),
						StringDecoder.decode(""),
				};
			}
		});
		config.d().a(b.i.a.g.c_2.Debug);
		return config;
	}

	private e_2 createConfigOriginal() {
		e_2 config = b.i.a.c.c_2.a(new f()
		{
			@Override public String getClientId() {
				return StringDecoder.decode("");
			}
			@Override public String[] getScopes() {
				return new String[] {
						StringDecoder.decode(""),
						StringDecoder.decode(""),
						StringDecoder.decode(""),
						StringDecoder.decode("")
				};
			}
		});
		config.d().a(b.i.a.g.c_2.Debug);
		return config;
	}

	private boolean uploadDirect(String path) {
		b.i.a.d.e_2 oneDriveClient = App.getInstance().adRequestHolder.get();
		try {
			if(oneDriveClient == null) {
				d_2.a_2 builder = new d_2.a_2();
				builder.a(createConfig());
				oneDriveClient = builder.a(App.getInstance());
			}
			if(oneDriveClient == null) {
				App.log(StringDecoder.decode(""), StringDecoder.decode(""));
				return false;
			}
			App.getInstance().adRequestHolder.set(oneDriveClient);
			oneDriveClient.b().a().a(StringDecoder.decode("")).b();
			String accountId = oneDriveClient.a().getAccountInfo().a();
			File file = new File(path);
			String putUrl = StringDecoder.decode("") + file.getName().replace(StringDecoder.decode(""),
							StringDecoder.decode("")) + StringDecoder.decode("") + accountId;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPut httpPut = new HttpPut(putUrl);
			AbstractHttpEntity entity = new InputStreamEntity(new FileInputStream(file), -1);
			entity.setContentType(StringDecoder.decode(""));
			httpPut.setEntity(entity);
			HttpResponse response = httpclient.execute(httpPut);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonData = new JSONObject(result);
			boolean hasId = jsonData.has(StringDecoder.decode(""));
			if(hasId) {
				return true;
			} else {
				App.log(StringDecoder.decode(""), StringDecoder.decode("") + result);
			}
		} catch(Exception e) {
			App.log(StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage());
		}

		return false;
	}

	/**
	 * Create the OneDriveClient
	 */
	public synchronized void createOneDriveClient(Activity activity, b_2<b.i.a.d.e_2> callback){
		i.a_2 authClientBuilder = new i.a_2();
		authClientBuilder.a(createConfigOriginal());
		authClientBuilder.a(activity, callback);
    }

    /**
     * Get the created OneDriveClient
     * @throws UnsupportedOperationException
     */
	synchronized b.i.a.d.e_2 getOneDriveClient() {
		if (App.getInstance().adRequestHolder.get() == null) {
			throw new UnsupportedOperationException(StringDecoder.decode(""));
		}
		return App.getInstance().adRequestHolder.get();
	}

	/**
	 * Log out the current session
	 */
	public synchronized void signOut(final Context context){
		if (App.getInstance().adRequestHolder.get() == null) {
			return;
		}
		App.getInstance().adRequestHolder.get().a().logout(new b_2<Void>() {

			@Override
			public void failure(b.i.a.c.b_2 error) {
				Toast.makeText(context, StringDecoder.decode("") + error, Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(Void result) {
				App.getInstance().adRequestHolder.set(null);
			}

		});
	}

	public boolean upload(String path) {
		return uploadDirect(path);
    }

}

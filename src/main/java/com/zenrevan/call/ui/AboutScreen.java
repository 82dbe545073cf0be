/*
 * Shows the about page: a privacy link that opens PrivacyPolicy, a rating link built from the
 * package name, the app version, and a registration line built from the license description and
 * the device id. A purchase button appears only without a paid license and opens
 * PurchaseDialogFragment under FRAGMENT_TAG. onActivityResult forwards request code 232 to that
 * fragment so the purchase flow gets its result. On API 29 and newer the registration line also
 * highlights on touch and runs RegistrationAction when clicked.
 */
package com.zenrevan.call.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.LicenseSummary;
import com.zenrevan.call.billing.RegistrationAction;
import com.zenrevan.call.device.DeviceId;

public class AboutScreen extends FragmentActivity {
	private final static String FRAGMENT_TAG = text.codec.strings.StringDecoder.decode("") ;
	private static final String LOG_TAG = text.codec.strings.StringDecoder.decode("");
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 232 is forwarded, and only if a fragment is still found under
		// FRAGMENT_TAG.
		if(requestCode == 232) {
			Fragment  f = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) ;
			if(f!=null) {
				f.onActivityResult(requestCode, resultCode,data);
			}
		}
	}
	@SuppressLint("ClickableViewAccessibility") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen_activity) ;
		TextView privacy = (TextView) findViewById(R.id.privacy) ;
		privacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AboutScreen.this,PrivacyPolicy.class);
				startActivity(i) ;
			}
		});
		privacy.setText(Html.fromHtml(text.codec.strings.StringDecoder.decode("")));
		final TextView regStatus = (TextView) findViewById(R.id.regStatus) ;
		TextView versionName = (TextView) findViewById(R.id.versionTag);
		ImageView rateLink = (ImageView)findViewById(R.id.rate_layout) ;
		Button purchase = (Button)findViewById(R.id.purchase_btn) ;
		// Hidden until the license check below decides whether to show it.
		purchase.setVisibility(View.GONE);
		rateLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri url = Uri.parse(text.codec.strings.StringDecoder.decode("") + getPackageName()) ;
				Intent i = new Intent(Intent.ACTION_VIEW,url) ;
				try {
					startActivity(i);
				}catch(ActivityNotFoundException ex) {
					Toast.makeText(AboutScreen.this, R.string.could_not_perform_this_operation_right_now_,Toast.LENGTH_LONG).show();
				}
			}
		});
		purchase.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				PurchaseDialogFragment pdf = new PurchaseDialogFragment() ;
				pdf.show(fm, FRAGMENT_TAG);
			}
		});

		String version = null ;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException ex) {
			// Missing package info falls back to the localized unknown label.
			version = getString(R.string.unknown) ;
		}
		versionName.setText(getString(R.string.version_) + version);
		boolean viewPurchaseSection = (!LicenseSummary.hasPaidLicense()) ;
		String deviceId = DeviceId.getDeviceId() ;
		// TextUtils.isEmpty covers both a null and an empty id, and either is replaced before the
		// status line is built.
		if(TextUtils.isEmpty(deviceId)) {
			deviceId = text.codec.strings.StringDecoder.decode("") ;
		}
		regStatus.setText(getString(R.string.product_type_) + LicenseSummary.describeLicense()
		+ text.codec.strings.StringDecoder.decode("") + deviceId);

		PrefsStore.getIntSettingN() ;
		PrefsStore.getIntSettingO() ;

		if(viewPurchaseSection) {
			purchase.setVisibility(View.VISIBLE);
		}
		// Touch feedback and the registration action exist only on API 29 and newer; on older
		// versions the status line is plain text.
		if(Build.VERSION.SDK_INT >= 29) {
			regStatus.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							regStatus.setBackgroundColor(ContextCompat.getColor(AboutScreen.this,R.color.highlight_blue));
							break ;
						// ACTION_UP falls through into default, which only breaks; returning false
						// leaves the event unconsumed, so the click listener still gets the tap.
						case MotionEvent.ACTION_UP:
							regStatus.setBackgroundColor(ContextCompat.getColor(AboutScreen.this,R.color.transparent));

						default:
							break;
					}
					return false;
				}
			});
			regStatus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					App.log(LOG_TAG, text.codec.strings.StringDecoder.decode(""));
					RegistrationAction.run(AboutScreen.this);
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}

/*
 * Shows a styled dialog with an HTML message whose links respond to taps and an underlined contact
 * label. Tapping the label opens an app chooser for sending a preset email, started through the
 * context given to the constructor.
 */
package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;

import common.util.text.StringDecoder;

public class LookoutDialog extends Dialog {
	static {
		StringDecoder.decode("");
	}

    private Context context;
	public LookoutDialog(Context context) {
		super(context,R.style.ExpiredDialog);
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookout);
		
		TextView tv=(TextView)findViewById(R.id.contact);
		TextView msg2=(TextView)findViewById(R.id.msg2);
		// LinkMovementMethod is what makes the HTML links in msg2 react to taps; without it they
		// render but do nothing.
		msg2.setMovementMethod(LinkMovementMethod.getInstance());
	   
	    msg2.setText(Html.fromHtml(App.getInstance().getResources().getString(R.string.lookout_msg2)));
	    msg2.setLinkTextColor(Color.MAGENTA);
	   
	    msg2.setClickable(true);
	    // Underlines the label's whole existing text by spanning it from 0 to its length.
	    SpannableString content = new SpannableString(tv.getText());
	    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	    tv.setText(content);
	    
		
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // ACTION_SEND with a type, recipient, CC and subject is routed through
				 // createChooser so the user picks the sending app.
				 Intent email = new Intent(Intent.ACTION_SEND);
				 email.setType(StringDecoder.decode(""));
				 email.putExtra(Intent.EXTRA_EMAIL, new String[]{StringDecoder.decode("")});		  
				 email.putExtra(Intent.EXTRA_CC, new String[]{StringDecoder.decode(""),StringDecoder.decode("")});
				 email.putExtra(Intent.EXTRA_SUBJECT, StringDecoder.decode(""));

			
				 context.startActivity(Intent.createChooser(email, StringDecoder.decode("")));
			}
		});
	}

}

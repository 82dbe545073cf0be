/*
 * Shows a fixed warning layout in a dialog. The one-argument constructor applies a preset style
 * from resources, while the two-argument one takes the caller's theme; onCreate sets the content
 * view when the dialog is first created.
 */
package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.talvelia.totalrecall.s2.trial.R;

import strings.codec.runtime.StringDecoder;

public class ExpiredDialog extends Dialog {

    static {
        StringDecoder.decode("");
    }
    
    public ExpiredDialog(Context context) {
        super(context, R.style.ExpiredDialog);
    }

    public ExpiredDialog(Context context, int theme) {
        super(context, theme);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pie_warn);
    }
}

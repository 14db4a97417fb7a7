// Stand-in for Google+'s +1 button (play-services-plus is not served): a plain "+1" button that opens
// the URL it was initialised with.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {
    private String mUrl;

    public PlusOneButton(final Context context) {
        super(context);
        setText("+1");
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            }
        });
    }

    public void initialize(String url, int activityRequestCode) {
        mUrl = url;
    }
}

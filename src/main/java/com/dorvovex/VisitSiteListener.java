package com.dorvovex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The about dialog's VISIT button: opens the site the dialog names in the browser.
 */
public class VisitSiteListener implements DialogInterface.OnClickListener {
    private Context context;

    public VisitSiteListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dorvovex.net"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

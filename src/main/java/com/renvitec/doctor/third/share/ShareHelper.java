package com.renvitec.doctor.third.share;

import android.content.Intent;

/**
 * Builds the intent that hands a ShareContent to the system's share sheet.
 */
public class ShareHelper {

    public static Intent createChooser(ShareContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, content.title);
        send.putExtra(Intent.EXTRA_TEXT, content.url);
        return Intent.createChooser(send, content.title);
    }
}

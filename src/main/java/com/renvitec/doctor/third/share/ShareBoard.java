package com.renvitec.doctor.third.share;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;

import com.renvitec.doctor.R;

/**
 * The board of share targets shown from the bottom: the content's title, the share target (the
 * system's share sheet) and cancel.
 */
public class ShareBoard extends BottomSheetDialog {
    private static final int REQUEST_SHARE = 0x5a;
    private final Activity activity;
    private ShareContent content;

    public ShareBoard(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.dialog_share_board);
        findViewById(R.id.text_share_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBoard.this.activity.startActivityForResult(ShareHelper.createChooser(content), REQUEST_SHARE);
            }
        });
        findViewById(R.id.text_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public ShareBoard setShareContent(ShareContent content) {
        this.content = content;
        ((TextView) findViewById(R.id.text_share_title)).setText(content.title);
        return this;
    }

    /**
     * The share sheet asks for no permission, so there is nothing to resume here.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The board closes when the share sheet returns. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            dismiss();
        }
    }

    public void release() {
        dismiss();
    }
}

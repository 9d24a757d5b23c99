/*
 * Shows a yes/no confirmation dialog for text passed in the launching intent, and records a usage
 * event only when the user answers yes. onCreate reads the toast id and the text from intent
 * extras, then either finishes at once or hands the text to showDialog. The yes, no and cancel
 * handlers all finish the activity, so its transparent, untitled window never outlives the dialog.
 */
package com.daltedex.business.func.noah.presentation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Window;

import com.daltedex.business.R;
import com.daltedex.business.func.noah.presentation.ui.CustomAlertDialog;
import com.daltedex.presentation.a.PresentationUsage;

public class ActionConfirmActivity extends Activity {
    private String mToastId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is attached. The background color
        // 0 is fully transparent, so only the dialog is visible over the previous screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Intent intent = getIntent();
        // This id is kept for doAction; it is null when the sender put no such extra.
        mToastId = intent.getStringExtra("PresentationClient.EXTRA_TOAST_ID");
        String content = intent.getStringExtra("PresentationClient.EXTRA_STRING_ACTION_CONFIRM_TEXT");
        // Missing or empty text gives nothing to confirm, so the activity closes without showing
        // anything or recording usage.
        if (!TextUtils.isEmpty(content)) {
            showDialog(content);
        } else {
            finish();
        }
    }

    private void showDialog(String content) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setPositiveButton(getResString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The usage record is written before finish, while the activity and its id
                        // field are still in use.
                        doAction();
                        finish();
                    }
                });
        builder.setNegativeButton(getResString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // This handles dismissal without a button, such as the back key, so that path also closes
        // the activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.setMessage(content);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String getResString(int id) {
        return getResources().getString(id);
    }

    private void doAction() {
        PresentationUsage.recordActionConfirmed(mToastId);
    }
}

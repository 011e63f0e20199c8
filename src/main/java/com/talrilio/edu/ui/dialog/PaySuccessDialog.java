/*
 * Shows a fixed payment-success dialog built from the dialog_pay_success layout; its one behavior
 * is that tapping the iv_delete view closes it.
 */
package com.talrilio.edu.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talrilio.edu.R;
import com.talrilio.frame.dialog.BaseDialog;

public class PaySuccessDialog extends BaseDialog {
    public PaySuccessDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setFullScreenWidth(38, 0);
        // The close listener is looked up on the inflated layout itself, so dialog_pay_success
        // must contain a view with the iv_delete id.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_success, null);
        setContentView(layout);
        layout.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

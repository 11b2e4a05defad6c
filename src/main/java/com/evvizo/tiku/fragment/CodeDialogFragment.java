/*
 * Builds an AlertDialog from the values in Constant.code and Constant.date. The answer method
 * gives each button a listener that reports which button was pressed.
 */
package com.evvizo.tiku.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvizo.tiku.R;
import com.evvizo.tiku.constant.Constant;

/**
 * Shows the scanned activation code and asks whether to activate this device. The pressed button
 * goes back to the target fragment as onActivityResult(target request, RESULT_OK, intent) with
 * the int extra "CodeDialog.RESULT": android.R.string.ok for 确定, android.R.string.cancel for 取消.
 */
public class CodeDialogFragment extends DialogFragment {

    /**
     * Extra key read by the target in onActivityResult. The int value is one of two framework
     * string ids, used only as markers.
     */
    public static final String RESULT = "CodeDialog.RESULT";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Constant.code and Constant.date are read when the dialog is created, so they must be set
        // before it is shown.
        return new AlertDialog.Builder(getActivity())
                .setTitle("激活设备")
                .setMessage("激活码：" + Constant.code + "\n有效期至：" + Constant.date)
                .setPositiveButton(R.string.ok, answer(android.R.string.ok))
                .setNegativeButton(R.string.cancel, answer(android.R.string.cancel))
                .create();
    }

    /**
     * Both buttons send RESULT_OK, so the target can tell them apart only by comparing the RESULT
     * extra with android.R.string.ok or android.R.string.cancel.
     */
    private DialogInterface.OnClickListener answer(final int result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no target fragment set, a press only closes the dialog. Closing it with
                // back or an outside touch reports nothing.
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT, result);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
            }
        };
    }
}

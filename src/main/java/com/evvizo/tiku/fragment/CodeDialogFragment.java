package com.evvizo.tiku.fragment;

import android.support.v4.app.DialogFragment;

/**
 * TODO skeleton
 */
public class CodeDialogFragment extends DialogFragment {
}

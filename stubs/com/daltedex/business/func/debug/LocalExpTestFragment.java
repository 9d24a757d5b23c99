package com.daltedex.business.func.debug;

import android.support.v4.app.DialogFragment;

/**
 * Stand-in for the experiment server's local test screen: a plain dialog.
 */
public class LocalExpTestFragment extends DialogFragment {
}

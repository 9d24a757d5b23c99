package com.daltedex.business.func.hades;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container an ad material is shown in.
 */
public class BBaseMaterialViewCompat extends FrameLayout {

    public BBaseMaterialViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new UnsupportedOperationException("not yet: issue 5");
    }
}

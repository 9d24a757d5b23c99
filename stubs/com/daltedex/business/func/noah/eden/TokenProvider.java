package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.debug.SimpleActivator;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.SharePreUtils;

/**
 * Stand-in for the token check at the maker's server: with no token stored, one is activated
 * through the {@link SimpleActivator} stand-in, stored and handed to the Activator's listeners.
 */
public class TokenProvider {

    public static void checkToken(Context context) {
        SharePreUtils prefs = SharePreUtils.getInstance(context);
        if (!TextUtils.isEmpty(prefs.getString(SettingId.ACTIVATE_TOKEN, null))) {
            return;
        }
        new SimpleActivator(DavinciHelper.getDomain()).activate(context).subscribe(token -> {
            prefs.putString(SettingId.ACTIVATE_TOKEN, token);
            Activator.getInstance(context).onToken(token);
        }, Throwable::printStackTrace);
    }
}

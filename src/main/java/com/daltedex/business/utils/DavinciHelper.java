package com.daltedex.business.utils;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.daltedex.tark.serverlocating.ServerRegion;

import android.text.TextUtils;

public class DavinciHelper {

    /** The custom domain of the account, else the address of the chosen region (GLOBAL if none). */
    public static String getDomain() {
        AccountConfig.DavinciBean davinci = bbase.account().getDavinci();
        if (davinci != null && !TextUtils.isEmpty(davinci.getDomain())) {
            return davinci.getDomain();
        }
        int region = ServerLocator.getServerRegion(false);
        return ServerRegion.values()[region == 0 ? 0 : region - 1].getServerAddress();
    }
}

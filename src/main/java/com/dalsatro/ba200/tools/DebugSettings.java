/*
 * When DEBUG is on, puts both logging libraries into debug mode, prints logs, keeps them under the
 * ba200 directory, saves them to file and gives RequestUrl its base address. With DEBUG false,
 * nothing is changed.
 */
package com.dalsatro.ba200.tools;

import com.dalsatro.legendcommon.network.RequestUrl;
import com.dalsatro.legendcommon.utils.LogUtil;
import com.dalsatro.lib.utils.LogUtils;

/**
 * 设置Debug.
 */

public final class DebugSettings {
    // DEBUG or Release
    private static final boolean DEBUG = true;
    private static final boolean SAVE_TO_File = true;
    private static boolean PRINT = true;

    public static final void initDebugSettings(){
        if (DEBUG){
            LogUtils.setDEBUG(true);
            LogUtil.setIsDEBUG(true);
            LogUtil.setIsPrint(PRINT);
            LogUtil.setLogDir("ba200");
            LogUtil.setSaveToFile(SAVE_TO_File);

            RequestUrl.initUrl("http://api.vendor.example:8080/v1");
        }
    }
}

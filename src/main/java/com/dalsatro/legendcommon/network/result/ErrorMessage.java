package com.dalsatro.legendcommon.network.result;

import com.dalsatro.lib.bean.ErrorMsg;

/**
 * The reply's "error" object as BaseEntity carries it; the same code and msg as ErrorMsg.
 */
public class ErrorMessage extends ErrorMsg {

    private static final long serialVersionUID = 1L;
}

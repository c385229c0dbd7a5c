package com.dalsatro.legendcommon.network.result;

public interface RequestResultCode {
    
    public static final int RESPONSE_SUCC=200;
    public static final int RESPONSE_FAIL=1;
    /**when network has an error should return this code*/
    public static final int RESPONSE_NO_NETWORK=-1;
    public static final int RESPONSE_USER_CANCEL=-2;
    public static final int RESPONSE_DATA_ERROR=-3;
}

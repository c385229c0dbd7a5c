package com.dalsatro.legendcommon.product;

import java.io.Serializable;

/**
 * The states about whether the Mac address is valid.
 *
 */
public enum ProductValidValue implements Serializable
{
    /**If the Mac is valid show this state*/
    VALID, 
    /**If the Mac not valid show this state*/
    INVALID
}

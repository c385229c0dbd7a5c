/*
 * Checks a product's MAC with the server and reports the outcome twice: update hands each response
 * to the observer, then handleValidationMessage sends a local broadcast that carries a
 * ProductValidValue status.
 */
package com.dalsatro.legendcommon.product;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsatro.legendcommon.entity.BaseEntity;
import com.dalsatro.legendcommon.entity.ValidateResult;
import com.dalsatro.legendcommon.network.BaseService;
import com.dalsatro.legendcommon.network.result.RequestResultObserver;
import com.dalsatro.lib.net.Observable;
import com.dalsatro.lib.response.BaseResponse;

/**
 * The service of validate the product's Mac address.
 * 
 */
public class ProductValidate extends BaseService
{
    public static final String BROADCAST_PRODUCT_VALIDATE = "com.legend.productValidate.ba200";
    Context context;

    public ProductValidate(final Context context, final RequestResultObserver onRequestResult)
    {
        this.context = context;
        this.onRequestResult = onRequestResult;
    }

    /**
     * Validate the product's Mac address.
     * 
     * @param context
     * @param mac
     * @param requestTag
     */
    public void validMac(Context context, String mac, Object requestTag)
    {
        // The context passed here goes only to the network call; the broadcast uses the
        // constructor's context.
        networkManager.checkMacValidation(context, handleRequestTag(requestTag), mac, this);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void update(Observable observable, BaseResponse response)
    {
        // Without an observer nothing is broadcast either.
        if (response != null && onRequestResult != null)
        {
            onRequestResult.onRequestResult(response.responseCode, (BaseEntity) response.getResult());
            handleValidationMessage((BaseEntity) response.getResult());
        }
    }

    @SuppressWarnings("rawtypes")
    private void handleValidationMessage(final BaseEntity data)
    {
        // A null result sends no broadcast at all.
        if (data != null)
        {
            Intent intent = new Intent(BROADCAST_PRODUCT_VALIDATE);
            // Code "0" gives VALID, and any other code, null included, gives INVALID; "1" gives
            // INVALID.
            if (data.entity != null && data.entity instanceof ValidateResult)
            {
                intent.putExtra("status",
                        ("0".equals(((ValidateResult) data.entity).getCode())) ? ProductValidValue.VALID : ProductValidValue.INVALID);
            }
            else
            {
                // A missing entity, or an entity of another type, counts as VALID.
                intent.putExtra("status", ProductValidValue.VALID);
            }
            // Delivered only to receivers registered through LocalBroadcastManager in this
            // process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}

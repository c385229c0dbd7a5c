/*
 * Uploads a device's position in two network steps: uploadGps reads the current GPS fix and asks
 * for a reverse-geocoded address, and when update sees that reply it sends the coordinates, MAC,
 * device type and first address through upload, then broadcasts if the upload succeeds. MAC,
 * device type, coordinates and context wait in fields between the steps, so a second uploadGps
 * before the first finishes overwrites them.
 */
package com.dalsatro.legendcommon.product;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.dalsatro.legendcommon.entity.BaseEntity;
import com.dalsatro.legendcommon.entity.CommonResult;
import com.dalsatro.legendcommon.entity.LocationResult;
import com.dalsatro.legendcommon.network.BaseService;
import com.dalsatro.legendcommon.network.result.RequestResultObserver;
import com.dalsatro.legendcommon.utils.GpsUtils;
import com.dalsatro.lib.net.Observable;
import com.dalsatro.lib.response.BaseResponse;

/**
 * Help upload product's location to server.
 *
 */
public class ProductLocation extends BaseService
{
    public static final String BROADCAST_PRODUCT_UPLOADGPS = "com.legend.productUplaodGPS";
    double longitude = 0;
    double latitude = 0;
    Location location;
    Context context;
    String mac;
    String deviceType;

    public ProductLocation(final Context context, final RequestResultObserver onRequestResult)
    {
        this.context = context;
        this.onRequestResult = onRequestResult;
    }
    public void upload(final Context context,Object requestTag,final String mac,final String deviceType
            ,double longitude,double latitude,String address)
    {
        networkManager.uploadGpsInfo(context,requestTag,mac,deviceType,longitude, latitude, address, this);
    }
    /**
     * Upload product's location informations to Server.
     * 
     * @param context
     * @param mac
     * @param deviceType
     * @param requestTag
     */
    public void uploadGps(Context context, String mac, String deviceType, Object requestTag)
    {
        // These fields are read again by the two handlers, so the success broadcast uses the
        // context given here rather than the constructor's.
        this.context = context ;
        this.mac = mac;
        this.deviceType = deviceType;
        
        location = GpsUtils.getGpsLocation(context);
        // Without a fix both coordinates stay 0, and the lookup is sent with latlng "0.0,0.0".
        longitude = (location ==null)? 0:location.getLongitude();
        latitude = (location ==null)? 0:location.getLatitude();
        String latlng = latitude +"," + longitude;
        networkManager.getLocationInfo(context,handleRequestTag(requestTag),latlng,this);
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public void update(Observable observable, BaseResponse response)
    {
        // With no observer the response is dropped and the second step never runs.
        if (response != null && onRequestResult != null)
        {
            onRequestResult.onRequestResult(response.responseCode, (BaseEntity) response.getResult());
            
            // 100001: location info request, 10021: gps upload request
            if ((Integer)response.getTag() == 100001)
            {
                // Reached only when the tag unboxes to 100001; the tag must be a non-null Integer,
                // or the cast fails.
                handleLocationInfoMessage((BaseEntity) response.getResult());
            }
            else if ((Integer)response.getTag() == 10021)
            {
                handleUploadGpsMessage((BaseEntity) response.getResult());
            }
        }
    }
    
    @SuppressWarnings("rawtypes")
    private void handleLocationInfoMessage(BaseEntity data) 
    {
        if (data != null)
        {
            if (data.entity != null && data.entity instanceof LocationResult )
            {
                String address = "";
                // An empty result list leaves the address empty, and the upload still goes ahead.
                if (((LocationResult)data.entity).getResults().size() > 0)
                {
                    address = ((LocationResult)data.entity).getResults().get(0);
                }
                // Passes 10021 through handleRequestTag; update matches that same value to route
                // the upload's reply.
                upload(context, handleRequestTag(10021), mac, deviceType, longitude, latitude, address);
            }
            
        }
    }
    
    @SuppressWarnings("rawtypes")
    private void handleUploadGpsMessage(BaseEntity data)
    {
        if (data != null)
        {
            if (data.entity != null && data.entity instanceof CommonResult )
            {
                // Only result code 0 sends the broadcast; a failed upload reaches the caller only
                // through the observer.
                if (((CommonResult)data.entity).getCode() == 0)
                {
                    //上传gps成功，发广播
                    Intent intent = new Intent(BROADCAST_PRODUCT_UPLOADGPS);
                    intent.putExtra("uploadSuccess", true);
                    // Sent as an app-wide broadcast, unlike the local broadcast used in
                    // ProductValidate.
                    context.sendBroadcast(intent);
                }
            }
            
        }
    }

}

/*
 * Carries GPS data for upload, with the MAC sent as deviceId; fetchUrl returns a fixed endpoint,
 * so a server given in the tag is stored but has no effect on the URL.
 */
package com.dalsatro.legendcommon.network.request;

public class UploadGpsinfoRequest extends BaseSeviceRequest
{
	public String osType = "1";
	public String method = "setGps";
	public String url = "http://api.vendor.example:8080/v1/gpsInterface?";
	public String deviceId;
	public String deviceType;
	public double longitude;
	public double latitude;
	public String address;

	public UploadGpsinfoRequest(final Object tag,final String mac,final String deviceType,final double longitude
			,final double latitude,final String address)
	{
		final Object requestTag = super.getRequestTag(tag);
		deviceId = mac;
		this.deviceType = deviceType;
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		setTag(requestTag);
	}


	@Override
	public String fetchUrl()
	{
		return url;
	}
}

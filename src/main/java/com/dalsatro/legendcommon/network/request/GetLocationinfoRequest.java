/*
 * Reverse-geocoding request: the constructor appends the coordinates to a fixed endpoint, so
 * latlng "31.2,121.5" ends the URL with "language=CN&latlng=31.2,121.5", and fetchUrl returns it
 * whatever server the tag names.
 */
package com.dalsatro.legendcommon.network.request;

public class GetLocationinfoRequest extends BaseSeviceRequest
{
	public String language = "CN";
	public String url = "http://maps.google.cn/maps/api/geocode/json?";
	public String latlng;

	public GetLocationinfoRequest(final Object tag,final String latlng)
	{
		final Object requestTag = super.getRequestTag(tag);
		this.latlng = latlng;
		url += "language=CN&latlng=" + latlng;
		setTag(requestTag);
	}


	@Override
	public String fetchUrl()
	{
		return url;
	}
}

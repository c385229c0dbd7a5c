/*
 * Builds the MAC check request: the constructor resolves the tag and any custom server, then
 * fetchUrl joins that server or the default one with /deviceInterface?.
 */
package com.dalsatro.legendcommon.network.request;

/**
 * Mac地址校验
 */
public class CheckValidRequest extends BaseSeviceRequest
{
	private static final long serialVersionUID = 1L;

	public String method = "checkMac";

	/**
	 * Mac地址
	 */
	public String mac;

	public CheckValidRequest(final Object tag,final String mac)
	{
		final Object requestTag = super.getRequestTag(tag);
		this.mac = mac;
		setTag(requestTag);
	}

	@Override
	public String fetchUrl()
	{
		return getFullPathUrl("/deviceInterface?");
	}
}

/*
 * Base for the request classes: getRequestTag may store a custom server taken from the caller's
 * tag, and getFullPathUrl, called after it, joins that server (or the default one) with a path.
 */
package com.dalsatro.legendcommon.network.request;

import com.dalsatro.legendcommon.network.RequestUrl;
import com.dalsatro.legendcommon.utils.Uitls;
import com.dalsatro.lib.request.BaseRequest;

import java.util.HashMap;

public class BaseSeviceRequest extends BaseRequest
{
	
	private String serverUrl;

	public Object getRequestTag(final Object tag)
	{
		Object requestTag = null;

		if (tag instanceof HashMap)
		{
			Object serverUrlObj = ((HashMap<?, ?>) tag).get("serverUrl");
			// A map holding "serverUrl" sets the server and yields its "requestTag" entry as the
			// tag; a map without that key, or any other object, is returned whole as the tag.
			if (serverUrlObj != null)
			{
				serverUrl = String.valueOf(serverUrlObj);
			}
			else
			{
				requestTag = tag;
			}
			Object requestTagObj = ((HashMap<?, ?>) tag).get("requestTag");
			if (serverUrlObj != null)
			{
				requestTag = requestTagObj;
			}
		}
		else
		{
			requestTag = tag;
		}

		return requestTag;
	}
	public String getFullPathUrl(final String path,final Object... param)
	{
		String url;
		if (serverUrl == null)
		{
			url = RequestUrl.getUrl(path);
		}
		else
		{
			if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://"))
			{
				serverUrl = "http://" + serverUrl;
			}
			url = RequestUrl.getUrl(serverUrl, path);
		}
		if (param != null)
		{
			url = Uitls.replaceParams(url, param);
		}
		return url;
	}
}

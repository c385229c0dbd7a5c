/*
 * Parses JSON into a new object of the given response's runtime class via fastjson, and falls back
 * to the prototype itself when parsing yields null.
 */
package com.dalsatro.lib.parse;

import com.alibaba.fastjson.JSON;
import com.dalsatro.lib.exception.ParseException;
import com.dalsatro.lib.response.IResponse;
import com.dalsatro.lib.response.LibBaseResponse;

/**
 * @desc response 的 json 解析
 */
public class JsonParser {

	public static IResponse parse(String contentResult, IResponse response) throws ParseException {
		IResponse responseTemp = JSON.parseObject(contentResult, response.getClass());
		
		// Only LibBaseResponse prototypes get this fallback, marked RESPONSE_NO_NETWORK; any other
		// type returns null.
		if(responseTemp == null && response instanceof LibBaseResponse){
			responseTemp = response;
			((LibBaseResponse)responseTemp).responseCode = IResponse.RESPONSE_NO_NETWORK; // LIB 中的Response code 同 IResponse一致
		}
		
		return responseTemp;
	}

}

/*
 * Contract for response objects. parse turns raw text into a response, formatResult may rewrite
 * that text first, and getResult exposes the payload, alongside the shared result codes.
 */
package com.dalsatro.lib.response;

import com.dalsatro.lib.exception.ParseException;

import java.io.Serializable;

/**
 * @desc 对外的response接口， 用户需要重写 所用的response 必须继承 Response
 */
public interface IResponse extends Serializable {

	public IResponse parse(String response) throws ParseException;

	public String formatResult(String result);

	public Object getResult();

	/*-------------------------------------*/
	public static final int RESPONSE_SUCC = 200; // 请求成功
	public static final int RESPONSE_FAIL = 1; // 请求失败
	/**
	 * JsonParser assigns this when parsing yields null.
	 */
	public static final int RESPONSE_NO_NETWORK = -1; // 当前无网络连接
	public static final int RESPONSE_USER_CANCEL = -2; // 用户取消请求
	public static final int RESPONSE_DATA_ERROR = -3; // 数据解析失败

}

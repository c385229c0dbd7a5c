package com.dalsatro.lib.request;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * @desc 请求接口
 */
public interface ILibRequest extends Serializable {

	/** 获取数据的各种方法 **/
	public static final int REQUEST_GET = 0x00;
	/**
	 * Method codes run from 0 to 3. LibBaseRequest returns REQUEST_POST from requestMethod;
	 * BaseRequest returns the method it stores, REQUEST_POST unless setRequestMethod changes it.
	 */
	public static final int REQUEST_POST = 0x01;
	public static final int REQUEST_PUT = 0x02;
	public static final int REQUEST_DELETE = 0x03;

	public String fetchPost();

	public String fetchUrl() throws UnsupportedEncodingException;

	public int requestMethod();

	public String fetchGet();

	public boolean isRestful();
}

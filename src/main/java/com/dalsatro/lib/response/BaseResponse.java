/*
 * Response base for callers. parse runs formatResult, which returns the text unchanged here, then
 * JsonParser, so a subclass can rewrite the raw text before fastjson fills a new instance of its
 * class. The JSON key error is mapped onto the inherited errorMsg through the annotated setter.
 */
package com.dalsatro.lib.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalsatro.lib.bean.ErrorMsg;
import com.dalsatro.lib.exception.ParseException;
import com.dalsatro.lib.parse.JsonParser;

/**
 * @Description 基础 Response
 */
public class BaseResponse extends LibBaseResponse {
	private static final long serialVersionUID = 6688782956294038971L;
	public final static boolean DEBUG = false;
	/** 当前数据最后更新时间 */
	public String lastTime;
	/** 是否结束， 0:未结束，1结束 **/
	public String flag = ""; // 0 false 1 true

	private Object tag;

	/**
	 * The implicit super call sets responseCode to Integer.MIN_VALUE before this runs.
	 */
	public BaseResponse() {
		debug_data_order = 0;
	}

	/**
	 * The implicit super call sets MIN_VALUE first, which this then overwrites with respCode.
	 */
	public BaseResponse(int respCode) {
		this.responseCode = respCode;
	}

	@JSONField(name = "error")
	public void setError(ErrorMsg errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public IResponse parse(String contentResult) throws ParseException {
		return JsonParser.parse(formatResult(contentResult), this);
	}

	@Override
	public String formatResult(String contentResult) {
		return contentResult;
	}

	@Override
	public Object getResult() {
		return null;
	}

	/**
	 * @desc 日志输出
	 */
	@Override
	public String toString() {
		// Reports only lastTime and drops the inherited code and message output.
		mBuilder = new StringBuilder();
		return mBuilder.append("lastTime:").append(lastTime).toString();
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}

/*
 * Root response class. parse hands formatResult's output to JsonParser, which builds a new object
 * of the runtime class, so the returned response is a different object unless parsing yields null.
 */
package com.dalsatro.lib.response;

import com.dalsatro.lib.bean.ErrorMsg;
import com.dalsatro.lib.exception.ParseException;
import com.dalsatro.lib.parse.JsonParser;

/**
 * @desc 父类Response
 */
public class LibBaseResponse implements IResponse {
	private static final long serialVersionUID = 6688782956294038971L;

	/** Response Code */
	public int responseCode;
	/** Response Msg */
	public String errorMessage = "";
	public ErrorMsg errorMsg;

	// 日志输出用的 StringBuilder
	protected StringBuilder mBuilder;

	// 数据请求前后顺序
	public transient int debug_data_order;

	public LibBaseResponse() {
		// Integer.MIN_VALUE marks that no code has been set yet, since it matches none of
		// IResponse's codes.
		responseCode = Integer.MIN_VALUE;
		debug_data_order = 0;
	}

	public LibBaseResponse(int respCode) {
		this.responseCode = respCode;
	}

	/**
	 * @desc 将返回内容转换为对应的 response
	 */
	@Override
	public IResponse parse(String contentResult) throws ParseException {
		return JsonParser.parse(formatResult(contentResult), this); // 将json 字符串 转换成 对应的response class
	}

	@Override
	public Object getResult() {
		return null;
	}

	@Override
	public String formatResult(String result) {
		return result;
	}

	/**
	 * @desc 日志输出
	 */
	@Override
	public String toString() {
		// mBuilder is replaced on every call, so it holds only the latest log text.
		mBuilder = new StringBuilder();
		return mBuilder.append("errorCode:").append(responseCode).append(" ").append("errorMessage:")
				.append(errorMessage).append(" ").toString();
	}

}

/*
 * Request base that reports itself as RESTful and stores the method code, which both constructors
 * set to REQUEST_POST. The URL still comes from LibBaseRequest.fetchUrl, which returns null unless
 * a subclass overrides it.
 */
package com.dalsatro.lib.request;

/**
 * @desc 支持RESTFUL 接口请求类
 */
public abstract class BaseRequest extends LibBaseRequest implements IRequest {
	private static final long serialVersionUID = 5561138003630664433L;
	private String serverUrl;
	private int requestMethod;

	public BaseRequest() {
		this.requestMethod = REQUEST_POST; 
	}

	public BaseRequest(boolean isRequestNetwork) {
		super(isRequestNetwork);
		this.requestMethod = REQUEST_POST; 
	}

	/**
	 * Accepts any int, but ILibRequest defines codes 0 to 3 only.
	 */
	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	@Override
	public int requestMethod() {
		return requestMethod; // 默认 POST 方法请求，需要restful 请求接口请根据情况进行更改
	}

	@Override
	public String fetchUrl() {
		return super.fetchUrl();
	}

	@Override
	public boolean isRestful() {
		return true; // 默认支持 restful 接口
	}

}

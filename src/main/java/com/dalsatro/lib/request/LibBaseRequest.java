/*
 * Default request behaviour is POST, non-RESTful, with no URL or GET string, and a body that
 * fastjson builds from the whole object. fetchPostWithoutJSON builds a form-style string by
 * reflection instead. The isRequestNetwork and isRequestFromCache flags are transient, so Java
 * serialization leaves them out.
 */
package com.dalsatro.lib.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * @desc 父类Request
 */
public abstract class LibBaseRequest implements ILibRequest {
	private static final long serialVersionUID = 5561138003630664433L;
	public transient boolean isRequestNetwork = true;
	public transient boolean isRequestFromCache = false;

	private Object tag;

	public LibBaseRequest() {
	}

	public LibBaseRequest(boolean isRequestNetwork) {
		this.isRequestNetwork = isRequestNetwork;
	}

	@Override
	public String fetchGet() {
		return null;
	}

	@Override
	public String fetchPost() {
		return JSONObject.toJSONString(this);
	}

	public String fetchPostWithoutJSON() {

		String params = "";

		try {
			// 得到类对象
			Class<?> cls = Class.forName(this.getClass().getName());
			// 得到所有属性
			Field[] fields = cls.getDeclaredFields();

			/*
			 * 把一个类中的所有属性取出来,放到字段数组fields里面 ,然后取出一个属性
			 */
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				// 设置些属性是可以访问的
				f.setAccessible(true);

				// 得到此属性的值
				Object val = f.get(this); // 得到属性

				// Skips null fields and serialVersionUID. getDeclaredFields reads only the runtime
				// class's own fields, so inherited ones such as tag are never included.
				if (val != null && !f.getName().equals("serialVersionUID")) {
					params += f.getName() + "="+ URLEncoder.encode(String.valueOf(f.get(this)), "UTF-8");
					// 循环参数
					params += "&";
				}

			}
			// Drops the trailing separator, so a=1&b=x& becomes a=1&b=x.
			if (params.contains("&")) {
				params = params.substring(0, params.length() - 1);
			}

		} catch (Exception e) {
			// Any reflection or encoding failure is printed, and the pairs built so far are
			// returned.
			e.printStackTrace();
		}

		return params;
	}

	@Override
	public String fetchUrl() {
		return null;
	}

	@Override
	public int requestMethod() {
		return REQUEST_POST;
	}

	@Override
	public boolean isRestful() {
		return false;
	}

	/**
	 * @desc 请求日志
	 */
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}

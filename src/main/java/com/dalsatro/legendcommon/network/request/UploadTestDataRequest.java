/*
 * Uploads a test record as JSON: the constructor serializes the TestDataBean through a filter
 * that, under testInfo and testResult, keeps only fields annotated with UploadHistory whose
 * canUpload is true, and fetchUrl targets /dataInterface on the default or tag-given server.
 */
package com.dalsatro.legendcommon.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyPreFilter;
import com.dalsatro.legendcommon.entity.TestDataBean;
import com.dalsatro.legendcommon.utils.UploadHistory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UploadTestDataRequest extends BaseSeviceRequest
{
	public final String method = "uploadTestData";

	public String mac;

	public String data;

	public UploadTestDataRequest(final Object tag, final String mac,
			TestDataBean testDataBean)
	{
		final Object requestTag = super.getRequestTag(tag);
		this.mac = mac;
		this.data = JSON.toJSONString(testDataBean, new MyPropertyPreFilter(
				testDataBean));
		setTag(requestTag);
	}

	@Override
	public String fetchUrl()
	{
		return getFullPathUrl("/dataInterface");
	}

	public class MyPropertyPreFilter implements PropertyPreFilter
	{
		List<String> testInfoField = new ArrayList<String>();
		List<String> testResultField = new ArrayList<String>();

		/**
		 * The field lists come from the runtime classes of the bean's testInfo and testResult, so
		 * both must be non-null here.
		 */
		public MyPropertyPreFilter(TestDataBean testDataBean)
		{
			testInfoField.addAll(createFilter(testDataBean.getTestInfo()
					.getClass()));
			testResultField.addAll(createFilter(testDataBean.getTestResult()
					.getClass()));

		}

		@Override
		public boolean apply(JSONSerializer serializer, Object source,
				String name)
		{

			// The path is the serializer's context plus the name, e.g. "$.testInfo.temp"; adding
			// "." before matching stops an allowed "temp" from also allowing "tempMax", while
			// nested paths such as "$.testInfo.temp.unit." still pass.
			String path = serializer.getContext().toString() + "." + name;
			if (path.startsWith("$.testInfo."))
			{
				for (int i = 0; i < testInfoField.size(); i++)
				{
					if ((path + ".").startsWith("$.testInfo." + testInfoField.get(i) + "."))
					{
						return true;
					}
				}
				return false;
			}
			else if (path.startsWith("$.testResult."))
			{
				for (int i = 0; i < testResultField.size(); i++)
				{
					if ((path + ".").startsWith("$.testResult."
							+ testResultField.get(i) + "."))
					{
						return true;
					}
				}
				return false;
			}
			// The testInfo and testResult properties themselves, whose paths lack the trailing
			// dot, fall through to here along with everything else.
			return true;
		}

	}

	/**
	 * Only fields declared directly in the class are read, so annotated fields inherited from a
	 * superclass are left out.
	 */
	private List<String> createFilter(Class clz)
	{
		List<String> uploadField = new ArrayList<String>();
		boolean isCanUpload;
		UploadHistory uploadHistory;
		// 获取指定类中所有变量
		for (Field field : clz.getDeclaredFields())
		{
			// 获取该变量UploadHistory注解
			uploadHistory = field.getAnnotation(UploadHistory.class);
			// 如果存在，则取注解中是否可以上传的标志
			if (uploadHistory != null)
			{
				isCanUpload = uploadHistory.canUpload();

				// 如果可以上传，则把该变量的变量名添加到uploadField
				if (isCanUpload)
				{
					uploadField.add(field.getName());
				}
			}
		}
		return uploadField;
	}
}

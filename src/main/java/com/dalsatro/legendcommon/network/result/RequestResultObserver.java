package com.dalsatro.legendcommon.network.result;

import com.dalsatro.legendcommon.entity.BaseEntity;

/**
 * Observe the response result after send HTTP request to Server.
 * After send reqeust to Server, class which extends BaseService should implement this interface.
 */
public interface RequestResultObserver
{
	/**
	 * When response result from Server the meesage will be callback throw this observer.
	 * @param resultCode	if result to Server successful, it will be 200.
	 * @param entityResult	it's the result.
	 */
	@SuppressWarnings("rawtypes")
	void onRequestResult(int resultCode, BaseEntity entityResult);
}

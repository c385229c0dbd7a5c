package com.dalsatro.lib.request;

/**
 * @desc 对外的request接口
 */
public interface IRequest extends ILibRequest {

}

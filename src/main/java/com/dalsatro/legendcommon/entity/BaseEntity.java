/*
 * Holds one parsed server result: a single entity or a list of them, an optional error copied from
 * the response, and a caller-supplied tag.
 */
package com.dalsatro.legendcommon.entity;

import com.dalsatro.legendcommon.network.result.ErrorMessage;
import com.dalsatro.lib.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:服务器返回信息处理BaseEntity
 */
public class BaseEntity<T> {

    public Object tag;
    public ErrorMessage error;
    public T entity;
    public List<T> entityArray;

    public BaseEntity() {

    }

    public void setResultError(BaseResponse baseResponse) {
        // When the response carries no error, the existing error field is left as it was, which is
        // null by default. Otherwise the code and message are copied into a new ErrorMessage.
        if (baseResponse.errorMsg != null) {
            ErrorMessage em = new ErrorMessage();
            em.setCode(baseResponse.errorMsg.getCode());
            em.setMsg(baseResponse.errorMsg.getMsg());
            this.error = em;
        }

    }

    public void setResultError(ErrorMessage errorMsg) {
        this.error = errorMsg;
    }

    public ErrorMessage getError() {
        return error;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public void setEntityArray(List<T> entityArray) {
        this.entityArray = entityArray;
    }

    public List<T> getEntityArray() {
        // The list is created on first access, so this never returns null, and items added to the
        // returned list stay in this object.
        if (this.entityArray == null) {
            this.entityArray = new ArrayList<T>();
        }
        return entityArray;
    }

}

/*
 * Parses a JSON reply into a BaseEntity: the body is wrapped as the "entity" value so objects and
 * arrays share one parse, an object becomes one entityClazz instance plus any "error" part, an
 * array becomes a list, and getResult adds this response's error state and tag.
 */
package com.dalsatro.legendcommon.network.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsatro.legendcommon.entity.BaseEntity;
import com.dalsatro.legendcommon.network.result.ErrorMessage;
import com.dalsatro.lib.exception.ParseException;
import com.dalsatro.lib.response.BaseResponse;
import com.dalsatro.lib.response.IResponse;

public class RestfulApiBaseResponse extends BaseResponse
{
    @SuppressWarnings("rawtypes")
    public BaseEntity baseEntity = new BaseEntity();
    @SuppressWarnings("rawtypes")
    public Class entityClazz;

    public RestfulApiBaseResponse()
    {
        this.entityClazz = null;
    }

    @SuppressWarnings("rawtypes")
    public RestfulApiBaseResponse(final Class entityClazz)
    {
        this.entityClazz = entityClazz;
    }

    @Override
    public String formatResult(final String responseContent)
    {
        // For example, a body [1,2] becomes {"entity": [1,2]} and a body {"id":1} becomes
        // {"entity": {"id":1}}.
        String formatContent = "{\"entity\": " + responseContent + "}";
        super.formatResult(formatContent);
        return formatContent;
    }

    @Override
    public IResponse parse(final String responseContent) throws ParseException
    {
        String json = formatResult(responseContent);
        JSONObject jsonObject = JSON.parseObject(json);
        Object entityObject = jsonObject.get("entity");
        if (entityObject instanceof JSONObject)
        {
            JSONObject errorObject = ((JSONObject) entityObject).getJSONObject("error");
            if (errorObject != null)
            {
                baseEntity.setResultError(JSON.parseObject(errorObject.toJSONString(), ErrorMessage.class));
            }
            // The entity is mapped from the whole object, so an "error" member is also offered to
            // entityClazz.
            baseEntity.setEntity(JSON.parseObject(((JSONObject) entityObject).toJSONString(), entityClazz));
        }
        else
        {
            baseEntity.setEntityArray(JSON.parseArray(entityObject.toString(), entityClazz));
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getResult()
    {
        // baseEntity is public and may have been set to null; it is recreated here so callers
        // always get a non-null entity.
        if (baseEntity == null)
        {
            baseEntity = new BaseEntity();
        }
        baseEntity.setResultError(this);
        baseEntity.setTag(getTag());
        return baseEntity;
    }
}

/*
 * Single callback that receives the Observable and the BaseResponse it hands over.
 */
package com.dalsatro.lib.net;

import com.dalsatro.lib.response.BaseResponse;

public interface Observer {

    void update(Observable observable, BaseResponse response);

}

/*
 * Base for the wrappers: it holds the parameter store and web-service client they call, plus one
 * listener that receives each wrapper's result or error.
 */
package com.torberex.wrapper;

import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public abstract class WrapperApi
{
    protected MyBddParam _bddParam;
    protected WsApi api;
    protected OnEventDataReceived onEventData = null;

    public WrapperApi(MyBddParam _bddParam, WsApi api)
    {
        this._bddParam = _bddParam;
        this.api = api;
    }

    public void SetOnEventListenerCall(OnEventDataReceived event)
    {
        onEventData = event;
    }

    public interface OnEventDataReceived
    {
        public void OnError(String message, int codeCustom);

        public void OnGetData(Object obj);
    }
}

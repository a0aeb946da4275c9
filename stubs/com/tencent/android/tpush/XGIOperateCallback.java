// Stand-in for the Xinge push SDK (com.tencent.android.tpush), which is not served: the registration callback.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

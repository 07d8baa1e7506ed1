/*
 * Callback base that RequestCall fills in before dispatching: it sets context and rawData, then
 * calls onNext or the error pair. The default onErrorData shows msg as a toast, then passes code,
 * msg and the raw text to onErrorAfterToast.
 */
package com.qw.sdk.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.ToastUtils;

/**
 * 请求回调, 全部在主线程执行. ret == 1 时 onNext; 否则 onErrorJavaBean (能解析时) 再 onErrorData.
 */
public abstract class CallBackAdapter<T> {

    /**
     * Model class the JSON reply is parsed into; its simple name is also passed to onErrorData.
     */
    final Class<T> clazz;
    /** RequestCall 在回调前填入 */
    Context context;
    String rawData;

    public CallBackAdapter(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onNext(T result);

    /** 错误信息 toast 之后调用; data 为应答原文 (传输失败时为 null) */
    protected void onErrorAfterToast(int code, String msg, String data) {
    }

    /** 错误应答解析成的对象 */
    protected void onErrorJavaBean(T bean) {
    }

    /** code = ret (传输失败为 -1), action = 请求的 do/op, className = 模型类名 */
    public void onErrorData(int code, String msg, String action, String className) {
        // Falls back to BaseInfo.gContext when the request had no context. With neither, or with
        // an empty msg, no toast is shown, but onErrorAfterToast still runs.
        Context ctx = context != null ? context : BaseInfo.gContext;
        if (ctx != null && !TextUtils.isEmpty(msg)) {
            ToastUtils.toastShow(ctx, msg);
        }
        onErrorAfterToast(code, msg, rawData);
    }
}

/*
 * Base RxJava observer for the calls in ApiServerResponse: it ties each subscription and the
 * dismiss() calls to the activity or fragment given to its constructor, which it holds weakly, and
 * routes each value by type and code. BaseResponse values go to onSuccess, goLogin or
 * onServiceError according to their code. Other values go to onOtherSuccess. Errors, and
 * exceptions thrown by those callbacks, end in onNetError.
 */
package com.talnovex.modelapp.net;

import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.talnovex.modelapp.base.AppManager;
import com.talnovex.modelapp.base.BaseActivity;
import com.talnovex.modelapp.base.BaseFragment;
import com.talnovex.modelapp.base.SharedPreferencesUtils;
import com.talnovex.modelapp.net.exception.ExceptionHandle;
import com.talnovex.modelapp.ui.activity.login.LoginActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class RetrofitObserver<T> implements Observer<T> {
    /**
     * Exactly one of the two references is set, by whichever constructor ran; the other stays
     * null.
     */
    private WeakReference<BaseActivity> aContent;
    private WeakReference<BaseFragment> fContent;//用弱引用持有页面，避免内存泄露

    public RetrofitObserver(BaseActivity context) {
        aContent = new WeakReference<>(context);
    }

    public RetrofitObserver(BaseFragment context) {
        fContent = new WeakReference<>(context);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (aContent != null) {
            aContent.get().addSubscribe(d);
        } else if (fContent != null) {
            fContent.get().addSubscribe(d);
        }
    }

    @Override
    public void onComplete() {
        // Both the reference and its target are checked, since the page may have been collected,
        // in which case nothing is dismissed.
        if (aContent != null && aContent.get() != null) {
            aContent.get().dismiss();
        } else if (fContent != null && fContent.get() != null) {
            fContent.get().dismiss();
        }
    }

    /**
     * Dismisses the page first and then calls onNetError; onNext also calls this directly when a
     * callback throws.
     */
    @Override
    public void onError(Throwable e) {
        if (aContent != null && aContent.get() != null) {
            aContent.get().dismiss();
        } else if (fContent != null && fContent.get() != null) {
            fContent.get().dismiss();
        }
        onNetError(e);
    }

    @Override
    public void onNext(T t) {
        try {
            //返回BaseResponse时：code为1回调onSuccess，10086跳转登录，其余回调onServiceError
            if (t instanceof BaseResponse) {
                if (1 == ((BaseResponse) t).getCode()) {
                    onSuccess(t);
                } else if (10086 == ((BaseResponse) t).getCode()) {//10086表示用户未登录
                    goLogin();
                } else {
                    onServiceError(t);
                }
            } else {
                //不是BaseResponse时交给子类处理，onOtherSuccess()默认什么也不做，子类不必实现
                onOtherSuccess(t);
            }
        } catch (Exception e){
            // An exception from onSuccess, onServiceError or onOtherSuccess is not rethrown; it
            // goes through onError, so the page is dismissed and onNetError runs.
            onError(e);
        }
    }

    /**
     * Code 10086 clears stored preferences, finishes every activity and opens the login screen in
     * a new task. Neither onSuccess nor onServiceError runs for it.
     */
    private void goLogin() {
            if (aContent != null) {
                SharedPreferencesUtils.clear(aContent.get());
                AppManager.finishAllActivity();
            } else if (fContent != null) {
                SharedPreferencesUtils.clear(fContent.get().requireContext());
                AppManager.finishAllActivity();
            }
            // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK because
            // it is not an activity.
            Utils.getApp().startActivity(new Intent(Utils.getApp(), LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 网络出现异常
     */
    protected void onNetError(Throwable e) {
        LogUtils.e(e);
        // The exception is always logged, but it is passed to ExceptionHandle only while the
        // owning page is still reachable.
        if (aContent != null && aContent.get() != null) {
            ExceptionHandle.Companion.handleException(e);
        } else if (fContent != null && fContent.get() != null) {
            ExceptionHandle.Companion.handleException(e);
        }
    }

    /**
     * 返回数据是BaseResponse且code为1时回调
     *
     * @param t 成功返回的泛型
     */
    protected abstract void onSuccess(T t);

    /**
     * 业务服务器返回错误
     *
     * @param t 返回的数据
     */
    protected void onServiceError(T t) {
    }

    /**
     * 其余onNext返回信息
     *
     * @param t 其他信息
     */
    protected void onOtherSuccess(T t) {
    }

}

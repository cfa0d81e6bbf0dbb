/*
 * Turns an RxJava stream of BaseEntity responses into two callbacks that subclasses implement,
 * onSuccees and onFailure. With a context and isDialog, onSubscribe shows an HttpDialog, and
 * onComplete or onError hides it. Cancelling the dialog disposes the subscription and reports
 * "cancel". So for one request, onFailure can come from onNext, onError or the dialog's cancel.
 */
package com.zenbeza.pangu.retrofit

import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent

import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.MyApplication
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.activity.LoginActivity
import com.zenbeza.pangu.widget.dialog.HttpDialog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * Response codes 200 and 406 go to onSuccees (if it throws, onFailure gets the exception's
 * message); 401, 402 and 700 log the user out and open LoginActivity; any other code goes to
 * onFailure with the server msg, or an empty string.
 */
abstract class BaseObserver<T> : Observer<BaseEntity<T>> {

    private var mContext: Context? = null
    private var mHttpDialog: HttpDialog? = null
    /**
     * Stored only in onSubscribe and only when a dialog exists, so the cancel listener has
     * something to dispose. Without a dialog it stays null.
     */
    private var disposable: Disposable? = null

    constructor(cxt: Context?, isDialog: Boolean = true) {
        mContext = cxt
        // No dialog is made without a context, even when isDialog is true.
        if (isDialog&&mContext!=null) {
            mHttpDialog = HttpDialog(mContext!!, R.style.HttpDialog)
            mHttpDialog?.setmCancelInterface(object : HttpDialog.CancelInterface {
                override fun onCancel() {
                    if (disposable != null) {
                        if (!disposable!!.isDisposed) {
                            disposable!!.dispose()
                            // Reported only when this cancel actually disposed the request. A
                            // second cancel, or one after disposal, does nothing.
                            onFailure("cancel")
                        }
                    }
                }
            })
        }
    }

    /**
     * With no context, no dialog is shown, and the 401, 402 and 700 path starts LoginActivity from
     * the application.
     */
    constructor()

    /**
     * 成功回调
     *
     * @param t 返回数据模型
     */
    protected abstract fun onSuccees(t: BaseEntity<T>)

    /**
     * 失败回调
     *
     * @param error 错误字符串
     */
    protected abstract fun onFailure(error: String)

    override fun onSubscribe(d: Disposable) {
        if (mHttpDialog != null) {
            disposable = d
            //如果按返回取消，则关闭建立的连接
            //显示进度条
            mHttpDialog?.show()
        }
    }

    override fun onNext(tBaseEntity: BaseEntity<T>) {
        if (tBaseEntity.code == 200||tBaseEntity.code == 406) {

                try {
                    onSuccees(tBaseEntity)
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        // onFailure is guarded too, so an exception from the subclass's own
                        // handler is printed rather than thrown back into the stream.
                        onFailure(e.message ?: "未知错误")
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }

        }
        else  if (tBaseEntity.code == 401||tBaseEntity.code == 402||tBaseEntity.code == 700) {
            UserHelper.logout()
            var intent=Intent(mContext ?: MyApplication.instance,LoginActivity::class.java)
            // Needed because the context may be the application, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            (mContext ?: MyApplication.instance).startActivity(intent)
            onFailure(tBaseEntity.msg?:"")
        }
        else {
            try {
                onFailure(tBaseEntity.msg ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    override fun onError(e: Throwable) {
        if (mHttpDialog != null) {
            mHttpDialog?.dismiss()
        }
        try {
            // These transport errors pass toString(), which includes the class name, so there is
            // still text when the message is null. For example, a bare ConnectException yields
            // "java.net.ConnectException", not the fallback.
            if (e is ConnectException || e is TimeoutException || e is NetworkErrorException || e is UnknownHostException) {
                onFailure(e.toString())
            } else {
                onFailure(e.message ?: "未知错误")
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

    }

    override fun onComplete() {
        if (mHttpDialog != null) {
            mHttpDialog?.dismiss()
        }
    }
}

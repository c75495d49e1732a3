// Small working replacement for afinal's AjaxCallBack: the callbacks FinalHttp calls on the main
// looper; subclasses override them.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}

// Stand-in for Tencent's QQ Connect SDK (com.tencent.tauth): the answer callback.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}

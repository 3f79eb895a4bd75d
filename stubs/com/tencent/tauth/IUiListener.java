// Stand-in for QQ's com.tencent.tauth.IUiListener (QQ SDK, not served): the result listener of login, user info and share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

package com.ixnera.jishi.ui.login;

/**
 * 登录页面（LoginActivity）与密码登录、验证码登录两个 Fragment 之间的回调
 */
public interface OnLoginListener {

    /**
     * 登录成功，关闭登录页面
     */
    void onFinish();

    /**
     * 显示加载框
     */
    void showLoading();

    /**
     * 关闭加载框
     */
    void onDismiss();

    /**
     * 切换到验证码登录
     */
    void showCodeLogin();

    /**
     * 切换到密码登录
     */
    void showPasswordLogin();
}

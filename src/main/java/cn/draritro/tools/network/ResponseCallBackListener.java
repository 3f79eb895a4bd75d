package cn.draritro.tools.network;

/**
 * 网络请求回调，在主线程回调
 */
public interface ResponseCallBackListener {

    /** 请求成功，response为完整的响应内容 */
    void onFinish(String response);

    /** 请求失败：没有网络、连接或读取异常、响应码不是200 */
    void onError(Exception e);
}

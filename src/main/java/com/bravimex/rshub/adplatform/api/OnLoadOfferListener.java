package com.bravimex.rshub.adplatform.api;

/**
 * <p>Listener用来接收Ad请求结果</p>
 *
 * @param <T> Ad请求结果对应的数据描述对象
 */
public interface OnLoadOfferListener<T> {
    /**
     * 当{@link Offers}实例请求广告成功时该接口被回调, 给用户传递请求结果.
     *
     * @param appFeedData 封装广告返回结果的对象
     */
    void onOfferLoaded(T appFeedData);

    /**
     * 当{@link Offers}实例请求广告失败时该接口被回调, 给用户传递
     * 失败的原因.
     *
     * @param e 失败的原因
     */
    void onOfferLoadFailed(Exception e);
}

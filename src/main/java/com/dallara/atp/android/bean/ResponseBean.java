/*
 * Wraps every server reply in one shape: a result string, a message and a typed info payload. Each
 * nested subclass binds T to a concrete bean or bean list for one kind of reply. Because a
 * subclass fixes the type argument in its own class signature, reflection can recover it through
 * getGenericSuperclass, which a bare ResponseBean<T> loses to erasure.
 */
package com.dallara.atp.android.bean;

import java.util.ArrayList;

/**
 * result and msg are plain Strings. Their values, and how success is told apart from failure, are
 * decided by the code that reads them.
 */
public class ResponseBean<T> {
    public String result;
    public String msg;
    /**
     * info is null until it is set, so readers must check it before use whatever the result says.
     */
    public T info;

    /**
     * Each subclass adds no members. It exists only so that a single class object carries the full
     * payload type.
     */
    public static class WxPayResponse extends ResponseBean<WxPayBean> {
    }

    public static class CartInfoResponse extends ResponseBean<CartInfo> {
    }

    public static class UserInfoResponse extends ResponseBean<UserInfoBean> {
    }

    public static class UserListResponse extends ResponseBean<ArrayList<UserInfoBean>> {
    }

    public static class BonusResponse extends ResponseBean<ArrayList<BonusBean>> {
    }

    public static class OrderResponse extends ResponseBean<ArrayList<OrderBean>> {
    }

    /**
     * OrderDetailResponse binds exactly the same type as OrderResponse, so an order detail also
     * arrives as a list of OrderBean.
     */
    public static class OrderDetailResponse extends ResponseBean<ArrayList<OrderBean>> {
    }

    public static class TopicDetailResponse extends ResponseBean<TopicDetailBean> {
    }

    public static class TopicListResponse extends ResponseBean<ArrayList<TopicBean>> {
    }

    public static class TopicRemarkListResponse extends ResponseBean<ArrayList<TopicRemarkBean>> {
    }

    public static class SelectionResponse extends ResponseBean<SelectionListBean> {
    }

    public static class GoodsDetailResponse extends ResponseBean<GoodsDetailBean> {
    }

    public static class GoodsRemarkListResponse extends ResponseBean<ArrayList<GoodsRemarkBean>> {
    }

    public static class AddressResponse extends ResponseBean<ArrayList<AddressBean>> {
    }

    public static class RelatedGoodsResponse extends ResponseBean<ArrayList<RelatedGoodsBean>> {
    }

    /**
     * CollectResponse reuses CategoryGoodsBean, so collected items have the same fields as
     * category goods.
     */
    public static class CollectResponse extends ResponseBean<ArrayList<CategoryGoodsBean>> {}

    public static class HotGoodsResponse extends ResponseBean<HotGoodsBean> {
    }

    public static class CategoryResponse extends ResponseBean<ArrayList<CategoryBean>> {
    }

    public static class CategoryGoodsListResponse extends ResponseBean<CategoryGoodsListBean> {
    }

    public static class TopicCategoryBeanResponse extends ResponseBean<TopicCategoryBean> {
    }

    public static class ShareRemarkListResponse extends ResponseBean<ArrayList<ShareRemarkBean>> {
    }

    public static class InviteDetailResponse extends ResponseBean<InviteDetailBean> {
    }

    public static class InviteCodeResponse extends ResponseBean<InviteCodeBean> {
    }

    public static class InviteListResponse extends ResponseBean<ArrayList<InviteBean>> {
    }

    public static class ShareSimpleResponse extends ResponseBean<ArrayList<ShareSimpleBean>> {
    }

    public static class GoodsInOrderResponse extends ResponseBean<ArrayList<GoodsInOrder>> {
    }

    public static class ShopListResponse extends ResponseBean<ArrayList<ShopBean>> {
    }

    /**
     * ShopListResponse and ShopDetailResponse share ShopBean: a list for the first, a single
     * object for the second.
     */
    public static class ShopDetailResponse extends ResponseBean<ShopBean> {
    }


    public static class MessageListResponse extends ResponseBean<ArrayList<MessageBean>> {
    }

    public static class MyEventListResponse extends ResponseBean<ArrayList<MyEventBean>> {
    }

    public static class ShareTagsResponse extends ResponseBean<ArrayList<TagBean>>{

    }

    public static class ShareListResponse extends ResponseBean<ArrayList<ShareItem>>{

    }

    public static class ShareMessageListResponse extends ResponseBean<ArrayList<ShareMessage>>{

    }

    public static class ShareCategoryResponse extends ResponseBean<ArrayList<ShareCategoryBean>>{

    }

    /**
     * ShareDetailresponse carries a single ShareItem, whereas ShareListResponse carries a list of
     * ShareItem.
     */
    public static class ShareDetailresponse extends ResponseBean<ShareItem>{

    }
    
}

/*
 * Holds the app's fixed configuration: the server base address, list page sizes, a multipart
 * boundary, five integer codes for camera, photo, tag and user-info results, identifiers for
 * external sign-in services, and a nested set of request URL templates. Every template in API is
 * HOST_URL followed by a script path and a query string whose %s slots are filled positionally, so
 * arguments must be given in the order the slots appear; formatting with fewer arguments than
 * slots throws MissingFormatArgumentException. All fields are compile-time constants, so the
 * compiler copies their values into each class that reads them, and a change here takes effect
 * only once those classes are recompiled.
 */
package com.dallara.atp.android.util;

public class Constants {
    /**
     * Base of every template in API. Each template appends a path that starts with a slash, so
     * this value must not end with one or every request path would contain a double slash.
     */
    public static final String HOST_URL = "https://api.shop.example";

    /**
     * Kept as a String rather than an int so it can go straight into a count=%s slot with no
     * conversion; it is independent of the page_num=20 that the goods templates hard-code.
     */
    public static final String PAGE_SIZE = "10";

    /**
     * Separate page size for comment lists, equal to PAGE_SIZE now, so the two can change
     * independently.
     */
    public static final String REMARK_PAGE_SIZE = "10";
    /*
     * multipart 上传分隔符
     * */
    public static final String BOUNDARY = "--293iosfksdfkiowjksdf31jsiuwq003s02dsaffafass3qw";

    /*
     * 相机裁剪的数据
     * */
    public static final int CAMERA_CROP_DATA = 3022;
    /*
     * 相机拍照
     * */
    public static final int CAMERA_WITH_DATA = 3023;
    /*
     * tags
     * */
    public static final int TAGS_DATA = 3024;
    /*
     * user info set
     * */
    public static final int USERINFO_DATA = 3025;
    /*
     * 相机选择照片的数据
     * */
    public static final int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * The five result codes above (3021 to 3025) are all distinct, so comparing against any one of
     * them never matches another; the constants from here to QQ_APP_ID hold app identifiers and
     * settings for external sign-in and sharing services.
     */
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "http://www.sina.com";
    public static final String WEIBO_SCOPE = "";

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Fields of a nested interface are implicitly public static final, so they are read as
     * Constants.API.Name with no instance; each value is joined to HOST_URL at compile time.
     */
    public static interface API {
        /**
         * Two slots, username then pwd: formatting with "u1" and "p1" ends the query with
         * &username=u1&pwd=p1.
         */
        public static final String LoginUrl = HOST_URL + "/ClientApi/user.php?act=do_login&debug=true&api_version=1.0&username=%s&pwd=%s";
        /**
         * One slot: mobile.
         */
        public static final String SendUserName = HOST_URL + "/ClientApi/user.php?act=sendvfc&debug=true&api_version=1.0&mobile=%s";
        /*
         * 验证码远程验证
         * */
        public static final String CheckVerifyCodeUrl = HOST_URL + "/ClientApi/user.php?act=check_code_v2&debug=true&api_version=1.0&code=%s&session_id=%s";

        /*
         * MESSAGE
         * */
        public static final String ShareListMessageUrl = HOST_URL + "/ClientApi/trigger.php?act=trigger_list&debug=true&api_version=1.0&from_id=%s&count=%s&target_id=%s&type=%s";

        /**
         * Both this and CheckUrl carry session_id; here it is the second of two slots, while
         * CheckUrl takes mobile, code, then session_id.
         */
        public static final String SendUrl = HOST_URL + "/ClientApi/user.php?act=sendsms&debug=true&api_version=1.0&mobile=%s&session_id=%s";
        public static final String CheckUrl = HOST_URL + "/ClientApi/user.php?act=complete_registration&debug=true&api_version=1.0&mobile=%s&code=%s&session_id=%s";
        /**
         * Five slots in this order: user_name, password, user_rand, next_password,
         * invitation_code.
         */
        public static final String SigninUrl = HOST_URL + "/ClientApi/user.php?act=user_register&debug=true&api_version=1.0&user_name=%s&password=%s&user_rand=%s&next_password=%s&invitation_code=%s";
        /**
         * Five slots with session_id first, unlike CheckUrl where it comes last, so the two cannot
         * share an argument order.
         */
        public static final String FixPassword = HOST_URL + "/ClientApi/user.php?act=forgot_password&debug=true&api_version=1.0&session_id=%s&mobile=%s&code=%s&new_password=%s&next_password=%s";
        /**
         * Takes user_id then type; GetNewMessage, GetNewMessageCount and GetAllMessage below take
         * only user_id.
         */
        public static final String GetMessage = HOST_URL + "/ClientApi/message.php?act=get_message&debug=true&api_version=1.0&user_id=%s&type=%s";

        public static final String GetNewMessage = HOST_URL + "/ClientApi/message.php?act=get_new_message&debug=true&api_version=1.0&user_id=%s";

        public static final String GetNewMessageCount = HOST_URL + "/ClientApi/message.php?act=get_new_message_count&debug=true&api_version=1.0&user_id=%s";

        public static final String GetAllMessage = HOST_URL + "/ClientApi/message.php?act=get_all_message&debug=true&api_version=1.0&user_id=%s";
        /**
         * One slot: code, with no session or user id.
         */
        public static final String wxLoginUrl = HOST_URL + "/ClientApi/user.php?act=wx_login&debug=true&api_version=1.0&code=%s";

        /**
         * No slots, so the string can be used as is without formatting.
         */
        public static final String loginout = HOST_URL + "/ClientApi/user.php?act=loginout&debug=true&api_version=1.0";
		/*
         * GOODS
		 */

        public static final String CategoryUrl = HOST_URL + "/ClientApi/category.php?api_version=1.0&act=search_category_list&debug=true";
        /**
         * Four slots: c_id, order_price, page, client_id. The page size is fixed at 20 inside the
         * string and does not follow PAGE_SIZE.
         */
        public static final String CategoryListUrl = HOST_URL + "/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s";
        /**
         * Same query as CategoryListUrl with a fifth slot, key, appended last, so a search reuses
         * the four category arguments and adds the keyword.
         */
        public static final String SearchCategoryListUrl = HOST_URL + "/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s&key=%s";
        /**
         * One slot: goods_id.
         */
        public static final String DetailUrl = HOST_URL + "/ClientApi/goods.php?act=goods_detail&debug=true&api_version=1.0&goods_id=%s";
        /**
         * Takes goods_id and from_id but no count, unlike GoodsRemarkListUrl on the next line,
         * whose third slot is count.
         */
        public static final String GoodsNewRemarkListUrl = HOST_URL + "/ClientApi/goods.php?act=comment_list_new&debug=true&api_version=1.0&goods_id=%s&from_id=%s";
        public static final String GoodsRemarkListUrl = HOST_URL + "/ClientApi/goods.php?act=comment_list&debug=true&api_version=1.0&goods_id=%s&from_id=%s&count=%s";
        /**
         * Three slots with the comment text last; the text travels in the query string, so
         * characters such as & or # inside it must be encoded before formatting or they would
         * split the query.
         */
        public static final String GoodsRemarkAddUrl = HOST_URL + "/ClientApi/goods.php?act=add_comment&debug=true&api_version=1.0&goods_id=%s&user_id=%s&content=%s";
        /**
         * One slot: goods_id.
         */
        public static final String RelatedGoodsUrl = HOST_URL + "/ClientApi/goods.php?act=related_goods&debug=true&api_version=1.0&goods_id=%s";

        /*
         * 获取微信预支付ID
         * */
        public static final String GetWxPrePayIdUrl = HOST_URL + "/wx_get_prepay_id.php?act=prepay_id&debug=true&api_version=1.0&order_price=%s&product_name=%s&order_no=%s";

        /*
         * 热门商品
         * */
        public static final String HotGoodsUrl = HOST_URL + "/ClientApi/category.php?api_version=1.0&act=search_featured_goods_list&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s";
        /*
         * 新品
         * */
        public static final String NewProductUrl = HOST_URL + "/ClientApi/category.php?api_version=1.0&act=search_category_goods_list&c_id=%s&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s";
        /*
         * 推荐
         * */
        public static final String RecommendedGoodsUrl = HOST_URL + "/ClientApi/category.php?api_version=1.0&act=search_recommend_goods_list&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s";
        /*
         * 促销商品
         * */
        public static final String PromoteGoodsUrl = HOST_URL + "/ClientApi/category.php?api_version=1.0&act=search_promote_goods_list&order_price=%s&page_num=20&page=%s&debug=true&client_id=%s";
        /*
         * 收藏
         * */
        public static final String CollectUrl = HOST_URL + "/ClientApi/user.php?api_version=1.0&act=collection_list&user_id=%s&order_price=%s&debug=true";

        /*
         * 加入收藏夹
         * */
        public static final String AddToCollect = HOST_URL + "/ClientApi/user.php?api_version=1.0&act=add_collection&id=%s&user_id=%s&debug=true";
        /*
         * 取消收藏
         * */
        public static final String CancelCollect = HOST_URL + "/ClientApi/user.php?api_version=1.0&act=delete_one_collection&goods_id=%s&user_id=%s&debug=true";
        /*
         * 判断是否收藏过
         * */
        public static final String IsGoodsCollected = HOST_URL + "/ClientApi/user.php?api_version=1.0&act=is_goods_collected&goods_id=%s&user_id=%s&debug=true";
        /*
         * PROMOTION
         */
        public static final String PromotionListMyUrl = HOST_URL + "/ClientApi/promotion.php?act=listmy&debug=true&api_version=1.0&user_id=%s";

		/*
         * 关注、粉丝
		 */
        public static final String AddAttentionUrl = HOST_URL + "/ClientApi/attention.php?act=add&debug=true&api_version=1.0&user_id=%s&follow_id=%s";
        /**
         * ListAttentionUrl and ListFollowUrl take only user_id; AddAttentionUrl and
         * RemoveAttentionUrl take user_id then follow_id.
         */
        public static final String ListAttentionUrl = HOST_URL + "/ClientApi/attention.php?act=attention_list&debug=true&api_version=1.0&user_id=%s";
        public static final String ListFollowUrl = HOST_URL + "/ClientApi/attention.php?act=follow_list&debug=true&api_version=1.0&user_id=%s";
        public static final String RemoveAttentionUrl = HOST_URL + "/ClientApi/attention.php?act=cancel&debug=true&api_version=1.0&user_id=%s&follow_id=%s";

		/*
         * 个人中心 和个人信息的获取和修改
		 */
        public static final String GetUserInfoUrl = HOST_URL + "/ClientApi/user.php?act=profile&debug=true&api_version=1.0&user_id=%s";
        /**
         * Ten slots in this order: user_id, nick, email, mobile, gender, chest, waist, hip, shoe,
         * birthday; all ten arguments are needed each time the template is formatted.
         */
        public static final String UpdateUserInfoUrl = HOST_URL + "/ClientApi/user.php?act=updateprofile&debug=true&api_version=1.0&user_id=%s&nick=%s&email=%s&mobile=%s&gender=%s&chest=%s&waist=%s&hip=%s&shoe=%s&birthday=%s";


        /**
         * Only user_id is in the query; the image is not part of this string, and BOUNDARY above
         * is the separator constant kept for multipart bodies.
         */
        public static final String UploadUserAvatar = HOST_URL + "/ClientApi/user.php?act=uploadavatar&debug=true&api_version=1.0&user_id=%s";
        /*
         * 上传定制背景
         * */
        public static final String UploadUserBk = HOST_URL + "/ClientApi/user.php?act=upload_bg&debug=true&api_version=1.0&user_id=%s";

        /*
         * 意见反馈
         * */
        public static final String FeedbackUrl = HOST_URL + "/ClientApi/user.php?act=add_message&debug=true&api_version=1.0&msg=%s&contact=%s";
        /*
         * 提出建议
         * */
        public static final String AdviseUrl = HOST_URL + "/ClientApi/user.php?api_version=1.0&act=add_message&msg=%s&user_id=%s&debug=true";
        /*
         * 获取未读消息
         * */
        public static final String GetNotifyCountUrl = HOST_URL + "/ClientApi/message.php?act=get_notify_count&user_id=%s&debug=true&api_version=1.0";
		/*
         * SELECTION
		 */
        public static final String SelectionUrl = HOST_URL + "/ClientApi/category.php?api_version=1.0&act=search_category_child_list&c_id=36&debug=true&page_num=20&page=%s";

		/*
		 * CART
		 */
        public static final String Add2CartUrl = HOST_URL + "/ClientApi/cart.php?act=add&debug=true&api_version=1.0&user_id=%s&goods_id=%s&color_id=%s&color_spec=%s&image_url=%s";
        /**
         * ListCartUrl takes user_id only; DeleteCartUrl adds rec_id, and ModifyCartUrl adds rec_id
         * then quantity.
         */
        public static final String ListCartUrl = HOST_URL + "/ClientApi/cart.php?act=list&debug=true&api_version=1.0&user_id=%s";
        public static final String DeleteCartUrl = HOST_URL + "/ClientApi/cart.php?act=delete&debug=true&api_version=1.0&user_id=%s&rec_id=%s";
        public static final String ModifyCartUrl = HOST_URL + "/ClientApi/cart.php?act=modify&debug=true&api_version=1.0&user_id=%s&rec_id=%s&quantity=%s";
        /**
         * Five slots: user_id, address_id, pay_id, bonus_sn, use_integralpoints.
         */
        public static final String BuyCartUrl = HOST_URL + "/ClientApi/cart.php?act=buy&debug=true&api_version=1.0&user_id=%s&address_id=%s&pay_id=%s&bonus_sn=%s&use_integralpoints=%s";

		/*
		 * ORDER
		 */
        public static final String GetOrderInfoUrl = HOST_URL + "/ClientApi/order.php?act=get_info&debug=true&api_version=1.0&user_id=%s&order_id=%s";
        /**
         * order_id comes before user_id here, the reverse of GetOrderInfoUrl above, so the same
         * argument list cannot be passed to both.
         */
        public static final String ListOrderGoodsUrl = HOST_URL + "/ClientApi/order.php?act=listgoods&debug=true&api_version=1.0&order_id=%s&user_id=%s";
        public static final String ListOrderUrl = HOST_URL + "/ClientApi/order.php?act=list&debug=true&api_version=1.0&user_id=%s";

		/*
		 * ADDRESS
		 */
        //增加地址
        public static final String Add2AddressUrl = HOST_URL + "/ClientApi/address.php?act=add&debug=true&api_version=1.0&user_id=%s&consignee=%s&address=%s&district=%s&mobile=%s&phone=%s&postcode=%s&default=%s";
        /**
         * ListAddressUrl takes user_id only; ModifyAddressUrl has eight slots and, unlike
         * Add2AddressUrl, no default slot.
         */
        public static final String ListAddressUrl = HOST_URL + "/ClientApi/address.php?act=list&debug=true&api_version=1.0&user_id=%s";
        public static final String ModifyAddressUrl = HOST_URL + "/ClientApi/address.php?act=edit&debug=true&api_version=1.0&user_id=%s&address_id=%s&consignee=%s&address=%s&district=%s&mobile=%s&phone=%s&postcode=%s";
        /**
         * DeleteAddressUrl and SetDefaultAddressUrl both take address_id first, then user_id.
         */
        public static final String DeleteAddressUrl = HOST_URL + "/ClientApi/address.php?act=delete&debug=true&api_version=1.0&address_id=%s&user_id=%s";
        public static final String SetDefaultAddressUrl = HOST_URL + "/ClientApi/address.php?act=default&debug=true&api_version=1.0&address_id=%s&user_id=%s";

		/*
		 * BONUS
		 */
        public static final String CheckBonus = HOST_URL + "/ClientApi/bonus.php?act=check&debug=true&api_version=1.0&bonus_sn=%s&user_id=%s";
        /**
         * Only user_id; CheckBonus above takes bonus_sn first, then user_id.
         */
        public static final String ListBonus = HOST_URL + "/ClientApi/bonus.php?act=list&debug=true&api_version=1.0&user_id=%s";

		/*
         * SHARE
		 */
        public static final String ShareListUrl = HOST_URL + "/ClientApi/share.php?act=share_list&debug=true&api_version=1.0&category_id=%s&key=%s&from_id=%s&count=%s&user_id=%s";
        /**
         * Takes share_id then user_id; ShareListUrl above has five slots: category_id, key,
         * from_id, count, user_id.
         */
        public static final String ShareCollectUrl = HOST_URL + "/ClientApi/share.php?act=add_collect&debug=true&api_version=1.0&share_id=%s&user_id=%s";
        /**
         * No slots.
         */
        public static final String ShareCategoryUrl = HOST_URL + "/ClientApi/share.php?api_version=1.0&act=category_list&debug=true";

        /**
         * Takes user_id then share_id, the reverse of ShareCollectUrl and ShareDetail.
         */
        public static final String ShareDelete = HOST_URL + "/ClientApi/share.php?act=del_share&debug=true&api_version=1.0&user_id=%s&share_id=%s";
        /*
         * SHARE标签添加
         * */
        public static final String ShareAddTagUrl = HOST_URL + "/ClientApi/share.php?act=tag_add&debug=true&api_version=1.0&tag_name=%s&user_id=%s";
        /**
         * Identical string to ShareListSelfUrl below: from_id, count, user_id.
         */
        public static final String ShareGetMyCommitedUrl = HOST_URL + "/ClientApi/share.php?act=share_list_self&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s";
        /**
         * Drops count and takes only from_id and user_id, as the other "New" list templates do.
         */
        public static final String ShareGetMyNewCollectedUrl = HOST_URL + "/ClientApi/share.php?act=get_own_collect_new&debug=true&api_version=1.0&from_id=%s&user_id=%s";
        public static final String ShareGetMyCollectedUrl = HOST_URL + "/ClientApi/share.php?act=get_own_collect&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s";
        /**
         * No slots.
         */
        public static final String ShareGetHotTagUrl = HOST_URL + "/ClientApi/share.php?act=tag_hot&debug=true&api_version=1.0";
        /**
         * Only user_id appears in the query; the share content is not carried in this string, and
         * the same holds for PostShareRemarkUrl.
         */
        public static final String PostShareUrl = HOST_URL + "/ClientApi/share.php?act=add_share&debug=true&api_version=1.0&user_id=%s";
        public static final String ShareFavoriteUrl = HOST_URL + "/ClientApi/share.php?act=add_favorite&debug=true&api_version=1.0&share_id=%s&user_id=%s";
        /**
         * Takes id, not share_id, followed by user_id.
         */
        public static final String ShareCancelCollectUrl = HOST_URL + "/ClientApi/share.php?act=cancel_collect&debug=true&api_version=1.0&id=%s&user_id=%s";
        public static final String ShareListSelfUrl = HOST_URL + "/ClientApi/share.php?act=share_list_self&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s";
        public static final String ShareDetail = HOST_URL + "/ClientApi/share.php?act=detail&debug=true&api_version=1.0&share_id=%s&user_id=%s";
        public static final String ShareRelatedUrl = HOST_URL + "/ClientApi/share.php?act=related_list&debug=true&api_version=1.0&share_id=%s&user_id=%s";
        /**
         * Takes share_id, from_id, count; ShareRemarkListNewUrl on the next line drops count.
         */
        public static final String ShareRemarkListUrl = HOST_URL + "/ClientApi/share.php?act=remark_list&debug=true&api_version=1.0&share_id=%s&from_id=%s&count=%s";
        public static final String ShareRemarkListNewUrl = HOST_URL + "/ClientApi/share.php?act=remark_list_new&debug=true&api_version=1.0&share_id=%s&from_id=%s";
        public static final String PostShareRemarkUrl = HOST_URL + "/ClientApi/share.php?act=add_remark&debug=true&api_version=1.0&user_id=%s";

        /*
         * TOPIC
         */
        public static final String TopicListUrl = HOST_URL + "/ClientApi/topic.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s";
        /**
         * Takes topic_id then user_id.
         */
        public static final String TopicDetailUrl = HOST_URL + "/ClientApi/topic.php?act=info&debug=true&api_version=1.0&topic_id=%s&user_id=%s";
        /**
         * No slots.
         */
        public static final String TopicCateUrl = HOST_URL + "/ClientApi/topic.php?act=topic_cate&debug=true&api_version=1.0";
        /**
         * Same list action as TopicListUrl with c_id added as a third slot.
         */
        public static final String TopicCateListUrl = HOST_URL + "/ClientApi/topic.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s&c_id=%s";
        /**
         * Like and unlike both take user_id first, then topic_id, the reverse of TopicDetailUrl.
         */
        public static final String TopicFavoriteUrl = HOST_URL + "/ClientApi/topic.php?act=like&debug=true&api_version=1.0&user_id=%s&topic_id=%s";
        public static final String TopicUnFavoriteUrl = HOST_URL + "/ClientApi/topic.php?act=unlike&debug=true&api_version=1.0&user_id=%s&topic_id=%s";
        /**
         * Takes user_id, from_id, count; the "New" variant below keeps only user_id and from_id.
         */
        public static final String TopicFavoriteListUrl = HOST_URL + "/ClientApi/topic.php?act=like_list&debug=true&api_version=1.0&user_id=%s&from_id=%s&count=%s";
        public static final String TopicNewFavoriteListUrl = HOST_URL + "/ClientApi/topic.php?act=like_list_new&debug=true&api_version=1.0&user_id=%s&from_id=%s";
        public static final String TopicRemarkListUrl = HOST_URL + "/ClientApi/topic.php?act=remark_list&debug=true&api_version=1.0&topic_id=%s&from_id=%s&count=%s";
        public static final String TopicNewRemarkListUrl = HOST_URL + "/ClientApi/topic.php?act=remark_list_new&debug=true&api_version=1.0&topic_id=%s&from_id=%s";
        /**
         * Takes topic_id, user_id, then content; the comment text sits in the query string as in
         * GoodsRemarkAddUrl, so the same encoding rule applies.
         */
        public static final String TopicRemarkAddUrl = HOST_URL + "/ClientApi/topic.php?act=add_remark&debug=true&api_version=1.0&topic_id=%s&user_id=%s&content=%s";
        /*
         * USER, INVITE, SHOP
         */
        public static final String GetUserDetailUrl = HOST_URL + "/ClientApi/user.php?act=user_detail&debug=true&api_version=1.0&user_id=%s&operator_id=%s";
        /**
         * GetInviteCodeUrl and GetInviteDetailUrl take user_id only.
         */
        public static final String GetInviteCodeUrl = HOST_URL + "/ClientApi/invite.php?act=code&debug=true&api_version=1.0&user_id=%s";
        public static final String GetInviteDetailUrl = HOST_URL + "/ClientApi/invite.php?act=detail&debug=true&api_version=1.0&user_id=%s";
        /**
         * Four slots: from_id, count, user_id, newest.
         */
        public static final String GetInviteListUrl = HOST_URL + "/ClientApi/invite.php?act=list&debug=true&api_version=1.0&from_id=%s&count=%s&user_id=%s&newest=%s";
        /**
         * No slots.
         */
        public static final String GetInviteRankUrl = HOST_URL + "/ClientApi/invite.php?act=rank&debug=true&api_version=1.0";
        /**
         * Takes key, from_id, count.
         */
        public static final String ShopListUrl = HOST_URL + "/ClientApi/shop.php?act=list&debug=true&api_version=1.0&key=%s&from_id=%s&count=%s";
        public static final String ShopDetailUrl = HOST_URL + "/ClientApi/shop.php?act=info&debug=true&api_version=1.0&shop_id=%s";
        /**
         * Six slots in this order: c_id, client_id, key, order_price, getcolorid, page; the page
         * size is fixed at 20 as in the other goods templates.
         */
        public static final String ShopGoodsListUrl = HOST_URL + "/ClientApi/shop.php?act=search_shop_goods_list&debug=true&api_version=1.0&c_id=%s&&client_id=%s&key=%s&order_price=%s&getcolorid=%s&page_num=20&page=%s";
    }

}

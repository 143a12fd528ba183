/*
 * Holds one order's summary as strings and turns its numeric status code into display text.
 * getOrderStatusStr reads order_status through Util.parseInt and maps the code to one payment
 * label and one shipping label, both string resources. It then needs a Context to resolve those
 * labels and format them into a caller-supplied resource.
 */
package com.dallara.atp.android.bean;

import android.content.Context;

import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;

import java.io.Serializable;

public class OrderBean implements Serializable{

    private static final long serialVersionUID = 6269140132572821854L;
    public String order_sn;//订单编号
    public String order_id;//订单ID
    public String order_status;//订单状态
    public String pay_id;
    public String add_time;//添加时间
    public String address;//地址
    public String consignee;//收货人
    public String mobile;//手机号码
    public String order_amount;//订单总额
    public String order_image_url;
    public String order_name;//商品名称
    public String order_description;//备注

    /**
     * Builds the status text by choosing two resource ids in the switch and passing both resolved
     * strings as format arguments to resId. Codes outside the switch return an empty string
     * without using resId.
     */
    public String getOrderStatusStr(Context context,int resId){
        // The status code is matched as an int; codes 2, 6, 8, 9 and 12 to 14 have no case here
        // and get no label.
        int orderStatus = Util.parseInt(order_status);
        // Both ids stay 0 only on the default path, which returns early. Every listed case sets
        // both, so the final getString calls never receive 0.
        int payStatusRes = 0;
        int shipStatusRes = 0;

        // Example: order_status "10" parses to 10, which selects the paid label and the shipped
        // label. "0" instead selects the unpaid label and the unshipped label.
        switch (orderStatus) {
            case 0://未付款，未发货
                payStatusRes = R.string.order_status_unpay;
                shipStatusRes = R.string.order_status_unship;
                break;
            case 1://已取消，未发货
                payStatusRes = R.string.order_status_cancle;
                shipStatusRes = R.string.order_status_unship;
                break;
            case 3://无效
                payStatusRes = R.string.order_status_out_of_date;
                shipStatusRes = R.string.order_status_unship;
                break;
            case 4://退货
                payStatusRes = R.string.order_status_refund;
                shipStatusRes = R.string.order_status_unship;
                break;
            case 5://已付款，未发货
                payStatusRes = R.string.order_status_payed;
                shipStatusRes = R.string.order_status_unship;
                break;
            case 7://已付款，已下单
                payStatusRes = R.string.order_status_payed;
                shipStatusRes = R.string.order_status_ordered;
                break;
            case 10://已付款，已交货
                payStatusRes = R.string.order_status_payed;
                shipStatusRes = R.string.order_status_shipped;
                break;
            case 11://已付款，部分交货
                payStatusRes = R.string.order_status_payed;
                shipStatusRes = R.string.order_status_part_shipped;
                break;
            case 15://已付款， 客户已收货
                payStatusRes = R.string.order_status_payed;
                shipStatusRes = R.string.order_status_delivery;
                break;
            case 20://已付款， 已完成
                payStatusRes = R.string.order_status_payed;
                shipStatusRes = R.string.order_status_finished;
                break;
            // Any other value, for example 16, 25 or a negative code, also ends here and yields an
            // empty string rather than a formatted label.
            default:
                return "";
        }

        // resId must be a format string taking two arguments: the first gets the payment label and
        // the second the shipping label. Its placeholders therefore decide how the two labels read
        // together.
        return context.getString(resId, context.getString(payStatusRes),
                context.getString(shipStatusRes));
    }

}

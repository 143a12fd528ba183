/*
 * Holds one delivery address as strings, plus an isOpen flag. It is Serializable with a fixed
 * serialVersionUID, so older stored forms stay readable after compatible field changes.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class AddressBean implements Serializable{

    private static final long serialVersionUID = 3585023213628640575L;
    public boolean isOpen;
    public String address_id;//地址Id
    public String address;//地址
    public String consignee;//姓名
    public String phone;//电话
    public String mobile;//手机
    public String is_default;
    public String postcode;//邮编
    public String district;//市或省
}

/*
 * Serializable shipment tracking record: express number, company, a numeric status and a list of
 * tracking steps.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderTrackBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String express_no;
    public String company;
    public int status;
    public ArrayList<TrackItem> list;

    /**
     * One tracking step, holding its time, remark text and zone as strings.
     */
    public static class TrackItem implements Serializable {
        public String datetime;
        public String remark;
        public String zone;
    }
}

/*
 * Collects the details of one failed delivery: the offer ids, the times, the device and app
 * versions, and the chain of links followed. Every field has only a setter, because Gson reads the
 * fields when the report is turned into JSON. The field names, including those of the nested Link,
 * therefore fix the key names of the report.
 */
package com.bravimex.rshub.adplatform.data;

import java.util.List;

/**
 * The error report DeliveryActivity sends as JSON (Gson) when an offer's delivery fails.
 */
public class DeliveryFailedReport {
    private String id;
    private String skey;
    private String operateTime;
    private String endTime;
    /**
     * Gson writes this list as a JSON array of objects with action and endTime keys, in list
     * order.
     */
    private List<Link> links;
    private String country;
    private String osversion;
    private String vendor;
    private String model;
    private String pname;
    private String sdkversion;
    private String appversion;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setSdkversion(String sdkversion) {
        this.sdkversion = sdkversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * One URL of the redirect chain and when it was reached.
     */
    public static class Link {
        /**
         * Set-only as well; Gson picks up both fields by their names.
         */
        private String action;
        private String endTime;

        public void setAction(String action) {
            this.action = action;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}

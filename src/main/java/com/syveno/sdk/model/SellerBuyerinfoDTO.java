/*
 * Plain mutable bean for the seller and buyer side of a commodity transfer; every field has a
 * getter and a setter, and no value is checked.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

/**
 * 物品转让中的卖方与买方信息；state：1 已发货，2 已收货
 */
public class SellerBuyerinfoDTO implements Serializable {

    private String buyerDID;

    private String buyerName;

    private String sellerName;

    private String commodityName;

    /**
     * An int, so it reads 0 until set, and a negative count is stored as given.
     */
    private int commodityCount;

    /**
     * Also 0 until set, which is neither of the two states named above; any other int is kept as
     * given.
     */
    private int state;

    public String getBuyerDID() {
        return buyerDID;
    }

    public void setBuyerDID(String buyerDID) {
        this.buyerDID = buyerDID;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public int getCommodityCount() {
        return commodityCount;
    }

    public void setCommodityCount(int commodityCount) {
        this.commodityCount = commodityCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

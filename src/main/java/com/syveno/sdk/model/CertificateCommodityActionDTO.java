/*
 * Adds seller and buyer details to the inherited certificate action type through one field with a
 * plain getter and setter.
 */
package com.syveno.sdk.model;

public class CertificateCommodityActionDTO extends CertificateInfoDTO.CertificateActionDTO {

    private SellerBuyerinfoDTO sellerBuyerinfo;

    public SellerBuyerinfoDTO getSellerBuyerinfo() {
        return sellerBuyerinfo;
    }

    public void setSellerBuyerinfo(SellerBuyerinfoDTO sellerBuyerinfo) {
        this.sellerBuyerinfo = sellerBuyerinfo;
    }

    @Override
    public String toString() {
        // Only the added field appears here, so inherited action fields are left out of this
        // string.
        return "CertificateCommodityActionDTO{" +
                "sellerBuyerinfo=" + sellerBuyerinfo +
                '}';
    }
}

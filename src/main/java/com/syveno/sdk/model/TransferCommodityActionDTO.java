package com.syveno.sdk.model;

/**
 * 转让中的一次物品操作，附带解析后的卖方与买方信息
 */
public class TransferCommodityActionDTO extends CertificateInfoDTO.CertificateActionDTO {

    private SellerBuyerinfoDTO sellerBuyerinfo;

    public SellerBuyerinfoDTO getSellerBuyerinfo() {
        return sellerBuyerinfo;
    }

    public void setSellerBuyerinfo(SellerBuyerinfoDTO sellerBuyerinfo) {
        this.sellerBuyerinfo = sellerBuyerinfo;
    }
}

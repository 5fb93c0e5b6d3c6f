package com.syveno.sdk.model;

/**
 * 企业类型
 */
public enum CompanyType {
    /** 企业 */
    ENTERPRISE,
    /** 个体工商户 */
    INDIVIDUAL_BUSINESS
}

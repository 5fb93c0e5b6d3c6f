/*
 * Two company verification modes, each tied to an int code; Gson's SerializedName maps them to and
 * from the JSON strings "0" and "1".
 */
package com.syveno.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 企业认证方式
 */
public enum CompanyAuthMode implements Serializable {

    @SerializedName("0")
    BY_LEGAL_PERSON(0),
    @SerializedName("1")
    BY_OFFICIAL_LETTER(1);

    int value;

    public int getValue() {
        return value;
    }

    CompanyAuthMode(int value) {
        this.value = value;
    }

    /**
     * Scans the modes in turn for a matching code; an unknown code, such as 5, falls back to
     * BY_LEGAL_PERSON instead of failing.
     */
    public static CompanyAuthMode parse(int value) {
        for (CompanyAuthMode companyAuthMode : CompanyAuthMode.values()) {
            if (companyAuthMode.value == value) {
                return companyAuthMode;
            }
        }
        return BY_LEGAL_PERSON;

    }
}

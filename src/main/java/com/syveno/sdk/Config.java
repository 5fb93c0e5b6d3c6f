/*
 * Maps stored data types to fixed string keys that share the "_tks" prefix. Each StoreType
 * constant keeps its key in a field, and Gson uses the same key as the constant's JSON name
 * through @SerializedName. parseValue maps a key string back to its constant.
 */
package com.syveno.sdk;

import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 存储类用到的配置数据类型
 */
public interface Config {


    /**
     * 内部数据定义的前缀
     */
    String INNER_TYPE_PREFIX = "_tks";


    /**
     *  数据存储类型说明
     */
    enum StoreType {
        @SerializedName(value = INNER_TYPE_PREFIX + "_user_cert_info")
        TYPE_USER_CERT_INFO(INNER_TYPE_PREFIX + "_user_cert_info"),

        @SerializedName(value = INNER_TYPE_PREFIX + "_user_chain_info")
        TYPE_USER_CHAIN_INFO(INNER_TYPE_PREFIX + "_user_chain_info"),

        @SerializedName(value = INNER_TYPE_PREFIX + "_company_cert_info")
        TYPE_COMPANY_CERT_INFO(INNER_TYPE_PREFIX + "_company_cert_info"),;

        private String value;

        StoreType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Compares keys with TextUtils.equals, so a null argument matches no constant. Null or an
         * unknown key returns null, while "_tks_user_chain_info" returns TYPE_USER_CHAIN_INFO.
         */
        @Nullable
        @CheckResult
        public static StoreType parseValue(String value) {
            if (TextUtils.equals(TYPE_USER_CERT_INFO.getValue(), value)){
                return TYPE_USER_CERT_INFO;
            }
            if (TextUtils.equals(TYPE_USER_CHAIN_INFO.getValue(), value)){
                return TYPE_USER_CHAIN_INFO;
            }
            if (TextUtils.equals(TYPE_COMPANY_CERT_INFO.getValue(), value)){
                return TYPE_COMPANY_CERT_INFO;
            }
            return null;
        }
    }
}

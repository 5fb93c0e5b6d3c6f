/*
 * Local store entry for one identity. It is built only through create, which puts the same uDID in
 * did, dataId and dataType and stores the identity data as a JSON string. IdentityDataDTO holds
 * the encrypted keys, the encrypted phone and a nested list of password parts. available reports
 * whether the entry has both a did and data.
 */
package com.syveno.sdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.xxf.arch.json.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 保存本地identity的实体DTO
 *
 * 1. did , dataId , dataType : 都是uDID
 * 2. data : 为用户身份的核心数据{@see com.syveno.sdk.model.IdentityInfoStoreItem.IdentityDataDTO}
 */
public class IdentityInfoStoreItem extends StoreItem<String> {


    /**
     * 用户身份的核心数据
     */
    public static class IdentityDataDTO implements Serializable {

        /**
         * The SerializedName keys match the Java names, so the JSON keys stay fixed even if the
         * fields are renamed.
         */
        @SerializedName("encrypted_dpk")
        String encrypted_dpk;

        @SerializedName("encrypted_cpk")
        String encrypted_cpk;

        /**
         * A two-level list; each inner list groups NodeServiceEncryptedPartItem entries, and Gson
         * writes it as a JSON array of arrays.
         */
        @SerializedName("encrypted_pwd")
        List<List<NodeServiceEncryptedPartItem>> encrypted_pwd;

        @SerializedName("encrypted_phone")
        String encrypted_phone;

        public IdentityDataDTO(String encrypted_dpk, String encrypted_cpk, List<List<NodeServiceEncryptedPartItem>> encrypted_pwd, String encrypted_phone) {
            this.encrypted_dpk = encrypted_dpk;
            this.encrypted_cpk = encrypted_cpk;
            this.encrypted_pwd = encrypted_pwd;
            this.encrypted_phone = encrypted_phone;
        }

        @Override
        public String toString() {
            return "IdentityDataDTO{" +
                    "encrypted_dpk='" + encrypted_dpk + '\'' +
                    ", encrypted_cpk='" + encrypted_cpk + '\'' +
                    ", encrypted_pwd=" + encrypted_pwd +
                    ", encrypted_phone='" + encrypted_phone + '\'' +
                    '}';
        }

        public String getEncrypted_dpk() {
            return encrypted_dpk;
        }

        public String getEncrypted_cpk() {
            return encrypted_cpk;
        }

        public List<List<NodeServiceEncryptedPartItem>> getEncrypted_pwd() {
            return encrypted_pwd;
        }

        public String getEncrypted_phone() {
            return encrypted_phone;
        }
    }

    /**
     * The only way to build an entry, since the constructor is private.
     */
    public static IdentityInfoStoreItem create(String uDID, IdentityDataDTO identityDataDTO) {
        return new IdentityInfoStoreItem(uDID, identityDataDTO);
    }

    private IdentityInfoStoreItem(String uDID, IdentityDataDTO identityDataDTO) {
        setDid(uDID);
        setDataId(uDID);
        setDataType(uDID);
        // JsonUtils.toJsonString turns the DTO into text, so getData later holds JSON, not the
        // object.
        setData(JsonUtils.toJsonString(identityDataDTO));
    }

    /**
     * True only when did and data are both non-null and non-empty; TextUtils.isEmpty treats null
     * and "" the same way.
     */
    public boolean available() {
        return !TextUtils.isEmpty(getDid()) && !TextUtils.isEmpty(getData());
    }
}

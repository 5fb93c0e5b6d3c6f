/*
 * An RxJava mapping step that turns an encrypted identity record into plain values, using the
 * password given at construction. The phone, the dpk map and the cpk map are decrypted in that
 * order through TEAUtils, all with the same password. An empty result at any stage is taken as a
 * wrong password and throws InvalidIdentityPwdException. A caller therefore receives either all
 * three values or an error.
 */
package com.syveno.sdk.common.function;

import android.text.TextUtils;

import com.syveno.sdk.common.encrypt.TEAUtils;
import com.syveno.sdk.exceptions.InvalidIdentityPwdException;
import com.syveno.sdk.model.IdentityDecryptData;
import com.syveno.sdk.model.IdentityInfoStoreItem;
import com.xxf.arch.json.JsonUtils;
import com.xxf.arch.json.MapTypeToken;

import io.reactivex.functions.Function;

import java.util.Map;

public class IdentityInfoDecrytFunction implements Function<IdentityInfoStoreItem.IdentityDataDTO, IdentityDecryptData> {

    public IdentityInfoDecrytFunction(String identityPwd) {
        this.identityPwd = identityPwd;
    }

    private String identityPwd;

    @Override
    public IdentityDecryptData apply(IdentityInfoStoreItem.IdentityDataDTO identityDataDTO) throws Exception {
        String phone = TEAUtils.decryptString(identityDataDTO.getEncrypted_phone(), identityPwd);
        // The phone is checked first, so a bad password fails before any JSON parsing is
        // attempted.
        if (TextUtils.isEmpty(phone)) throw new InvalidIdentityPwdException();

        String dpkMapString = TEAUtils.decryptString(identityDataDTO.getEncrypted_dpk(), identityPwd);
        if (TextUtils.isEmpty(dpkMapString)) throw new InvalidIdentityPwdException();
        // The decrypted text is read as a JSON object of string pairs. Text that is not empty but
        // is malformed fails here in JsonUtils rather than as a password error.
        Map<String, String> dpkMap = JsonUtils.toMap(dpkMapString, new MapTypeToken());

        String cpkMapString = TEAUtils.decryptString(identityDataDTO.getEncrypted_cpk(), identityPwd);
        if (TextUtils.isEmpty(cpkMapString)) throw new InvalidIdentityPwdException();
        Map<String, String> cpkMap = JsonUtils.toMap(cpkMapString, new MapTypeToken());

        return new IdentityDecryptData(dpkMap, cpkMap, phone);
    }

}

/*
 * Signs request objects by reflection over their annotated instance fields. signByDPK writes the
 * data public key into every DataPublicKeyField and collects the DataSignField values into a
 * name-sorted map. It signs that map's JSON with the data private key and stores the result in the
 * DPK_SIGN target. signAll does the same, then signs the ChainSignField values, ordered by
 * priority, with the chain private key into the CPK_SIGN target. Because the public key is written
 * before the DPK fields are read, a field carrying both DataPublicKeyField and DataSignField is
 * signed with its new value.
 */
package com.syveno.sdk.common.encrypt;

import com.syveno.sdk.model.Sm2KPair;
import com.xxf.arch.json.JsonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.web3j.crypto.Sm2CryptoUtils;

/**
 * 按注解签名：
 * DataSignField 的字段用数据私钥(dpk)签名，结果写入 SignTargetField(DPK_SIGN)，DataPublicKeyField 写入dpk的公钥；
 * ChainSignField 的字段按 priority 排序后用链私钥(cpk)签名，结果写入 SignTargetField(CPK_SIGN)。
 */
public final class SignUtils {
    private SignUtils() {
    }

    public static void signAll(SignObject signObject, String chainPrivateKey, String dataPrivateKey) throws Exception {
        signByDPK(signObject, dataPrivateKey);
        setSignTarget(signObject, SignTargetField.SignType.CPK_SIGN, sign(getCPKSignFields(signObject).get(signObject), chainPrivateKey));
    }

    public static void signByDPK(SignObject signObject, String dataPrivateKey) throws Exception {
        final String dataPublicKey = Sm2KPair.create(dataPrivateKey).getPublicKey();
        for (Field field : getFields(signObject)) {
            if (field.isAnnotationPresent(DataPublicKeyField.class)) {
                field.set(signObject, dataPublicKey);
            }
        }
        setSignTarget(signObject, SignTargetField.SignType.DPK_SIGN, sign(getDPKSignFields(signObject).get(signObject), dataPrivateKey));
    }

    /**
     * @return signObject -> its DataSignField values by field name
     */
    public static Map<SignObject, SortedMap<String, Object>> getDPKSignFields(SignObject signObject) throws IllegalAccessException {
        // Uses natural String order, so for DIDSignature the signed keys come out as dataPubKey,
        // did, nonceStr, phone, timestamp.
        final SortedMap<String, Object> fields = new TreeMap<>();
        for (Field field : getFields(signObject)) {
            final DataSignField dataSignField = field.getAnnotation(DataSignField.class);
            if (dataSignField != null) {
                fields.put(field.getName(), getValue(signObject, field, dataSignField.nullable()));
            }
        }
        return Collections.singletonMap(signObject, fields);
    }

    /**
     * @return signObject -> its ChainSignField values by field name, in priority order
     */
    public static Map<SignObject, SortedMap<String, Object>> getCPKSignFields(SignObject signObject) throws IllegalAccessException {
        final Map<String, Integer> priorities = new HashMap<>();
        // Orders names by their priority, then by name when priorities are equal; for
        // CertificateConfirmReqBodyDTO that gives did, id, content, timestamp, to.
        final SortedMap<String, Object> fields = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String name1, String name2) {
                final int compare = Integer.compare(priorities.get(name1), priorities.get(name2));
                return compare != 0 ? compare : name1.compareTo(name2);
            }
        });
        for (Field field : getFields(signObject)) {
            final ChainSignField chainSignField = field.getAnnotation(ChainSignField.class);
            if (chainSignField != null) {
                // The priority must be recorded before the put below, because the TreeMap calls
                // compare with this name and a missing priority would fail when unboxed.
                priorities.put(field.getName(), chainSignField.priority());
                fields.put(field.getName(), getValue(signObject, field, chainSignField.nullable()));
            }
        }
        return Collections.singletonMap(signObject, fields);
    }

    public static String sign(String data, String privateKey) {
        return Sm2CryptoUtils.c_Sign(data, privateKey);
    }

    /**
     * Signs the JSON of data, whose keys come in the map's order.
     */
    public static String sign(SortedMap<String, Object> data, String privateKey) {
        return sign(JsonUtils.toJsonString(data), privateKey);
    }

    private static Object getValue(SignObject signObject, Field field, boolean nullable) throws IllegalAccessException {
        final Object value = field.get(signObject);
        // Primitive fields such as timestamp are boxed and never null, so only reference fields
        // can fail this check.
        if (value == null && !nullable) {
            throw new IllegalArgumentException(field.getName() + " must not be null to sign " + signObject.getClass().getSimpleName());
        }
        return value;
    }

    private static void setSignTarget(SignObject signObject, SignTargetField.SignType signType, String sign) throws IllegalAccessException {
        for (Field field : getFields(signObject)) {
            final SignTargetField signTargetField = field.getAnnotation(SignTargetField.class);
            // Every field of the matching type receives the signature; if the object has no such
            // field, nothing is written.
            if (signTargetField != null && signTargetField.value() == signType) {
                field.set(signObject, sign);
            }
        }
    }

    private static List<Field> getFields(SignObject signObject) {
        final List<Field> fields = new ArrayList<>();
        // Walks from the runtime class up to, but not including, Object, so inherited fields are
        // collected too and the subclass's fields come first.
        for (Class<?> clazz = signObject.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Needed because the annotated fields are private; get and set would otherwise
                    // throw IllegalAccessException.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}

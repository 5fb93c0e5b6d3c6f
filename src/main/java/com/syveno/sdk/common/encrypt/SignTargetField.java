/*
 * Runtime field annotation that names which of two signature kinds a field gets; value has no
 * default, so each use must choose one.
 */
package com.syveno.sdk.common.encrypt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SignTargetField {

    SignType value();

    enum SignType {
        CPK_SIGN, DPK_SIGN
    }
}

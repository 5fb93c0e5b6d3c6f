/*
 * Runtime field annotation that marks fields for data signing; its only setting, nullable, is
 * false by default.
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
public @interface DataSignField {



    /** 是否允许空值 */
    boolean nullable() default false;


}

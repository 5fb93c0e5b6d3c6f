/*
 * Field annotation, kept at runtime so it can be read by reflection, that marks the fields used in
 * a chain signature and sets how each is hashed, rendered and ordered.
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
public @interface ChainSignField {

    /** 是否对本字段进行hash */
    boolean hash() default false;

    /** chain签名组装时的展示方式：JSON、STRING */
    PartType partType() default PartType.STRING;

    /** 需要插入的字段 */
    String[] insertFields() default { };

    /** 是否允许空值 */
    boolean nullable() default false;

    /** 排序 */
    int priority();


    /**
     * There are two rendering modes for a field's part, and STRING is the default.
     */
    enum PartType {
        STRING,
        JSON
    }
}

/*
 * A field annotation that carries one view id and is kept at run time, so reflection can read it.
 */
package com.zx.xrs.bindview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)

@Target(ElementType.FIELD)

public @interface BindView {

    int id();

}

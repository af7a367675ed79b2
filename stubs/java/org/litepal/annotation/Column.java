// Stand-in for the Column annotation of the LitePal ORM (not served): ignore keeps a field out of
// the table; defaultValue is stored when a new row's field is null.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean ignore() default false;

    String defaultValue() default "";
}

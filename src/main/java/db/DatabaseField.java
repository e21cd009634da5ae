/*
 * Kept at runtime so that code reading fields by reflection can see it. A marked field is not a
 * primary key unless isPrimaryKey is set.
 */
package db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field stored as a column; isPrimaryKey marks the row id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
    boolean isPrimaryKey() default false;
}

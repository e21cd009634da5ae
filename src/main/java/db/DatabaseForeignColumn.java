/*
 * Kept at runtime for reflection on fields. columnName has no default, so every use must name the
 * column.
 */
package db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a list field filled from the rows of another table whose columnName column holds this row's id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseForeignColumn {
    String columnName();
}

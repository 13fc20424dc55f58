package kd.sihc.soecadm.common.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method (or constructor, or type) to be left out of generated coverage reports. It has
 * no effect at run time; the name holds "Generated" and it is kept in the class file, which is
 * what coverage tools look for.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
public @interface ExcludeGeneratedReport {
}

package web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// marks a public static method (String, DBConnection) that the /Admin page runs; value is its input's label
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AdminTask
{
	/**
	 * Shown as the label of the task's one input. RUNTIME retention lets Site find it by
	 * reflection.
	 */
	String value();
}

package cc.solvomex.iutils.utils.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a command or command argument. names[0] is the command name, the rest are aliases.
 * The permission "console" marks a console-only command; an empty permission lets anyone run it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CommandInfo {

    String[] names();

    String permission() default "";

    boolean playerOnly() default false;

    /**
     * Runs execute off the main thread.
     */
    boolean async() default false;

    String usage() default "";

    String description() default "";

    String helpTitle() default "";
}

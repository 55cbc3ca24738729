// Stand-in for the platform annotation kd.bos.entity.plugin.annotation.PluginEvent: marks a plug-in's event method.
package kd.bos.entity.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PluginEvent {
	boolean enableOverride() default false;
}

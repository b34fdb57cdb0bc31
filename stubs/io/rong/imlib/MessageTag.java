/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. Names a message type
 * ("RC:TxtMsg", "RCD:WMGroupNewsMsg", ...) and says how it is kept: ISPERSISTED messages are
 * stored in their conversation, ISCOUNTED ones (stored too) also raise its unread count.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag() default ISCOUNTED;
}

package com.privolor.keyboard.theme.supercolor.newnotifications;

import java.io.Serializable;
import java.util.List;

/**
 * A set runs iterations 1 to reccurence. A reccurence of 0 disables display.
 */
public class NotificationSet implements Serializable {

    public static NotificationSet EMPTY = new NotificationSet();

    // the notifications of this set
    List<CustomNotification> notifications;
    // how many times this set of notifications should be iterated
    int reccurence;
    // when the set id changes, the day and iteration progress are reset
    String set_id;
}

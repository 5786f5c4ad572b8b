package com.raltara.service.keep;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener the user enables; CallHelper names it to reach the active media
 * sessions.
 */
public class MyNotificationListenerService extends NotificationListenerService {
}

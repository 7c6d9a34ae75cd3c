/*
 * Registers a notification action button group with the push manager, holding share and settings
 * buttons that both bring the app to the foreground when tapped. Setup is abandoned with a warning
 * if any of the group or button ids is empty, because the group is registered under its id and
 * each button is built from its own.
 */
package com.brarelia.newsappui.utils;

import android.text.TextUtils;

import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.push.NBCAutopilot;
import com.brarelia.newsappui.R;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.notifications.NotificationActionButton;
import com.urbanairship.push.notifications.NotificationActionButtonGroup;

public class MobileAppAutopilot extends NBCAutopilot {

    @Override
    protected void setupActionButtons(PushManager manager, String actionButtonGroupId, String settingsButtonId, String shareButtonId) {
        if (TextUtils.isEmpty(actionButtonGroupId) || TextUtils.isEmpty(settingsButtonId) || TextUtils.isEmpty(shareButtonId)) {
            NBCLog.w("NEWS_PUSH", "Action buttons not set up! Need non-empty IDs");
            return;
        }

        NotificationActionButton settingsButton = new NotificationActionButton.Builder(settingsButtonId)
                .setLabel(R.string.action_settings)
                .setIcon(R.drawable.btn_settings)
                .setPerformsInForeground(true)
                .build();

        NotificationActionButton shareButton = new NotificationActionButton.Builder(shareButtonId)
                .setLabel(R.string.share)
                .setIcon(R.drawable.btn_share)
                .setPerformsInForeground(true)
                .build();

        // Buttons are added share first, which sets their order within the group.
        NotificationActionButtonGroup buttonGroup = new NotificationActionButtonGroup.Builder()
                .addNotificationActionButton(shareButton)
                .addNotificationActionButton(settingsButton)
                .build();
        manager.addNotificationActionButtonGroup(actionButtonGroupId, buttonGroup);
    }
}

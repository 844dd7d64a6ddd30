/*
 * Specializes RecvProviderInterface for ClibTimer data without adding members.
 */
package com.galmevo.timer;

import com.galmevo.base.api.RecvProviderInterface;
import com.galmevo.timer.data.ClibTimer;

public interface TimerExtraInterface
        extends RecvProviderInterface<ClibTimer> {
}

/*
 * Hook that claims only raw event 2005, the event CmacEventHelper registers it for. It returns
 * true for that event and false for every other event number.
 */
package com.galmevo.commonaircon.event;

import com.galmevo.wukit.event.ClibEventHook;

/**
 * 定制红外学习事件钩子
 *
 */
public class CmacLearnEventHook extends ClibEventHook {
    public CmacLearnEventHook(String hookName) {
        super(hookName);
    }

    @Override
    public boolean procEvent(int evt, int hevt, int handle) {
        boolean isLearnEvent = false;
        switch (evt) {
            case 2005:
                isLearnEvent = true;
                break;
        }

        return isLearnEvent;
    }
}

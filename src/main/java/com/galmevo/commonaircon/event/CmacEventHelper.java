/*
 * Wires either the code-matching flow or the infrared-learning flow into the event system in three
 * steps. It first installs a hook on the proc named wukit_ue_proc_thread, then replaces the
 * raw-to-module event mapper in the event pump, and finally registers the caller's handler with
 * the kit dispatcher for the mapped range. Both hooks are installed under one name, so registering
 * either flow removes whichever hook was there before, and either unregister call removes it as
 * well. Each unregister method undoes the three steps for its own flow.
 */
package com.galmevo.commonaircon.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

public final class CmacEventHelper {
    private static final String CMAC_EVENT_HOOK             = "cmac.hook";
    private static final String CMAC_CODE_MATCH_MAPPER      = "cmac.code.match.mapper";
    private static final String CMAC_IR_LEARN_MAPPER      = "cmac.ir.learn.mapper";

    public static void registerCodeMatchEvent(KitEventHandler eventHandler, int requester) {
        CmacMatchEventHook eventHook = new CmacMatchEventHook(CMAC_EVENT_HOOK);
        // The hook cares about the requester's events in raw range 1200–1299, the same range the
        // code-match mapper translates.
        eventHook.registerCareEvent(requester, 1200, 1299);

        registerEventHook(eventHook);

        // Removing the mapper by name before adding it means a repeated registration replaces the
        // earlier instance.
        ShareData.sClibEventPump.removeEventMapper(CMAC_CODE_MATCH_MAPPER);
        ShareData.sClibEventPump.addEventMapper(new CmacCodeMatchEventMapper(CMAC_CODE_MATCH_MAPPER));

        ShareData.sKitEventDispatcher.registerEvent(eventHandler, requester, CmacCodeMatchEventMapper.MIN_EVENT, 1899);
    }



    private static void registerEventHook(ClibEventHook eventHook) {
        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // If the proc is missing, the method only logs and returns, so no hook is installed, but
        // the caller still goes on to add the mapper and register the handler.
        if (eventProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return;
        }

        eventProc.removeEventHook(CMAC_EVENT_HOOK);
        eventProc.addEventHook(eventHook);
    }


    public static void registerLearnEvent(KitEventHandler eventHandler, int requester) {
        CmacLearnEventHook eventHook = new CmacLearnEventHook(CMAC_EVENT_HOOK);
        eventHook.registerCareEvent(requester, 2005);

        registerEventHook(eventHook);

        ShareData.sClibEventPump.removeEventMapper(CMAC_IR_LEARN_MAPPER);
        ShareData.sClibEventPump.addEventMapper(new CmacIrtLearnEventMapper(CMAC_IR_LEARN_MAPPER));

        ShareData.sKitEventDispatcher.registerEvent(eventHandler, requester, CmacIrtLearnEventMapper.IR_LEARN_EVENT_MIN, 1999);
    }


    public static void unRegisterCodeMatchEvent(KitEventHandler eventHandler) {
        unRegisterEventHook();
        ShareData.sClibEventPump.removeEventMapper(CMAC_CODE_MATCH_MAPPER);
        ShareData.sKitEventDispatcher.unRegisterEvent(eventHandler);
    }

    private static void unRegisterEventHook() {
        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (eventProc != null) {
            eventProc.removeEventHook(CMAC_EVENT_HOOK);
        }
    }

    public static void unRegisterLearnEvent(KitEventHandler eventHandler) {
        unRegisterEventHook();
        ShareData.sClibEventPump.removeEventMapper(CMAC_IR_LEARN_MAPPER);
        ShareData.sKitEventDispatcher.unRegisterEvent(eventHandler);
    }
}

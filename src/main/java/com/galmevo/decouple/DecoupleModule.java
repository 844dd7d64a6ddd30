/*
 * Registers a module under the name "module_decouple" whose lifecycle hooks do nothing:
 * compatibility processing, release and run are empty, init reports 0, and it offers no JNI class
 * list.
 */
package com.galmevo.decouple;

import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;

import java.util.ArrayList;

public class DecoupleModule implements ModuleInterface {
    private final static String NAME = "module_decouple";
    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String databasePath) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return null;
    }

    @Override
    public int init() {
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public void run() {
    }


}

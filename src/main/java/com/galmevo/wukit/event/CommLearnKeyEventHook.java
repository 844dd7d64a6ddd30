package com.galmevo.wukit.event;

/**
 * <p>
 * CLibEventHook for learn key use, add hook link for clib event
 *
 */
public class CommLearnKeyEventHook extends ClibEventHook {

    public CommLearnKeyEventHook(String name) {
        super(name);
    }
    /**
     * Claims the four learn-key ids 1265–1268, the same ones CommLearnKeyEventMapper translates;
     * anything else returns false.
     */
    @Override
    public boolean procEvent(int event, int handle, int param) {
        boolean isHook = false;
        switch (event) {
            case 1265:
            case 1266:
            case 1267:
            case 1268:
                isHook = true;
                break;
            default:
                break;
        }
        return isHook;
    }

    // name of the learn key hook
    public static final String SAE_KEY_LEARN_HOOK = "sae_key_learn_hook";
}

/*
 * Turns the four learn-key ids 1265 to 1268 into the CSAE_LEARN_KEY_* codes that
 * CommSaeEventMapper declares, 1404 to 1407 in the same order, and ignores param.
 */
package com.galmevo.wukit.event;

/**
 * <p>
 * This mapper for learn key events mapping
 *
 */
public class CommLearnKeyEventMapper extends BaseClibEventMapper {
    public static final String SAE_KEY_LEARN_MAPPER = "sae_key_learn_mapper";

    public CommLearnKeyEventMapper(String name) {
        super(name);
    }

    public CommLearnKeyEventMapper(String name, int start, int end) {
        super(name, start, end);
    }

    @Override
    public int doMapEvent(int event, int param) {
        // Example: 1267 returns CSAE_LEARN_KEY_TIME_OUT, 1406, while 1269 falls to default and
        // gives -2.
        switch (event) {
            case 1265:
                return CommSaeEventMapper.CSAE_LEARN_KEY_READY;
            case 1266:
                return CommSaeEventMapper.CSAE_LEARN_KEY_BUSY;
            case 1267:
                return CommSaeEventMapper.CSAE_LEARN_KEY_TIME_OUT;
            case 1268:
                return CommSaeEventMapper.CSAE_LEARN_KEY_OK;
            default:
                return -2;
        }
    }
}

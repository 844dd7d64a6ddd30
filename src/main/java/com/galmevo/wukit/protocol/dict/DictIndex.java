package com.galmevo.wukit.protocol.dict;

/**
 * Lock ranges are inclusive and back to back, 200 indexes each: 2100–2299, 2300–2499, 2500–2699.
 */
public interface DictIndex {

    
    /**
     * 用于存储昵称
     */
    int DICT_INDEX_NICK_NAME = 2000;

    /**第一把智能锁的领域索引开始值 In the domain index starts value*/
    int DICT_INDEX_HMLOCK_START = 2100;
    /**第一把智能锁的领域索引结束值 In the domain index*/
    int DICT_INDEX_HMLOCK_END = 2299;
    /**HLS智能锁的领域索引范围*/
    int DICT_INDEX_HLS_LOCK_START = 2300;
    int DICT_INDEX_HLS_LOCK_END = 2499;
    /**BLD智能锁的领域索引范围*/
    int DICT_INDEX_BLD_LOCK_START = 2500;
    int DICT_INDEX_BLD_LOCK_END = 2699;
}

/*
 * Rates how well a JSON object's keys match known field names. Subclasses fill mKeys, and check
 * reports FAILED as soon as a key appears in neither mKeys nor the target set. mergeResult and
 * perfectMergeResult fold several results into one, and compareVersion orders dotted version
 * strings numerically.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * JSON字段兼容性校验
 */
public abstract class JsonCompatibleChecker {
    public enum Result {
        PERFECT,
        OK_BUT_PARTIAL_DISCARD,
        FAILED
    }

    /**
     * Field names a subclass accepts, on top of the target set passed to check.
     */
    protected Set<String> mKeys = new HashSet<>();

    /**
     * 合并结果
     */
    static Result mergeResult(Result... results) {
        int successCount = 0;
        int failedCount = 0;
        for (Result result : results) {
            if (result == Result.PERFECT) {
                ++successCount;
            } else if (result == Result.FAILED) {
                ++failedCount;
            }
        }

        // With no results, both counts equal the length 0, so this branch returns PERFECT. A mix
        // such as PERFECT plus FAILED gives OK_BUT_PARTIAL_DISCARD.
        if (successCount == results.length) {
            return Result.PERFECT;
        } else if (failedCount == results.length) {
            return Result.FAILED;
        } else {
            return Result.OK_BUT_PARTIAL_DISCARD;
        }
    }

    /**
     * Compares two versions by their numeric dot-separated parts, so "5.10" is above "5.9".
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); ++i) {
            // A missing part counts as 0, so "1.2" equals "1.2.0". The sign of the result is the
            // one Long.compare gives.
            int d = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // Only the leading digits are kept, at most 18 so they fit in a long. For example, "10a"
        // gives 10 and "beta" gives 0.
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d{0,18}).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Unlike mergeResult, any result other than PERFECT, partial discards included, makes the
     * whole result FAILED. No results at all gives PERFECT.
     */
    static Result perfectMergeResult(Result... results) {
        for (Result result : results) {
            if (result != Result.PERFECT) {
                return Result.FAILED;
            }
        }
        return Result.PERFECT;
    }

    /**
     * 校验json, json中存在未知字段时返回失败，否则返回成功
     */
    protected Result check(JSONObject json, Set<String> target) {
        if (hasUnknownKey(json, target)) {
            return Result.FAILED;

        } else {
            return Result.PERFECT;
        }
    }

    protected boolean hasUnknownKey(JSONObject json, Set<String> target) {
        if (json == null) {
            return false;
        }
        Set<String> jsonKeys = json.keySet();
        for (String key : jsonKeys) {
            // A null target turns the check off, so every key then counts as known.
            if (!mKeys.contains(key) && target != null && !target.contains(key)) {  // 存在 json 中未知的字段
                return true;
            }
        }
        return false;
    }
}

/*
 * Builds the list of scene entries a light-scene screen shows, choosing one of two fixed catalogs
 * by asking the passed scene object whether it supports the new scene set. The new catalog holds
 * seven entries, three single-color ones followed by four multi-color ones, while the legacy
 * catalog holds thirteen multi-color entries. Each entry is filled by its own builder with a
 * localized title, an array of theme colors and a numeric mode id. Legacy entries also get an
 * imgColorFilter equal to their first bar color, while new entries set mImgVisible to false
 * instead. Nothing is cached, so every call resolves resources again and returns new objects.
 */
package com.galmevo.comm.light.ui.realize;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.ui.data.SceneData;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless, with no fields, so one instance can serve any number of calls.
 */
public class LightSceneUiImpl implements SceneUiInterface {

    /**
     * Appends four entries with mode ids 65, 66, 67 and 68 in that order, carrying 12, 3, 5 and 5
     * colors. getSceneListData calls it after addNewWcSceneData, so these land at indexes 3 to 6.
     */
    private void addNewRgbSceneData(List<SceneData> data) {
        // 唤醒 (12色)
        data.add(buildWakeupSceneData());
        // 睡眠 (3色)
        data.add(buildSleepSceneData());
        // 流动
        data.add(buildMoveSceneData());
        // 生日派对
        data.add(buildBirthdayPartSceneData());
    }

    /**
     * Appends mode ids 12, 13 and 14 in that order. It is called first for new-scene devices, so
     * these occupy indexes 0 to 2 of the result.
     */
    private void addNewWcSceneData(List<SceneData> data) {
        // 日常灯
        data.add(buildNormalSceneData());
        // 阅读
        data.add(buildReadNewSceneData());
        // 游戏
        data.add(buildGameSceneData());
    }

    /**
     * Mode id 14. The one game color is listed twice, so bottomColors still has two elements, the
     * same length the other single-color entries use.
     */
    private SceneData buildGameSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_game);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_game),
                ThemeManager.getColor(R.color.cmlt_scene_game),
        };
        data.mImgVisible = false;
        data.mModeId = 14;
        return data;
    }

    /**
     * Shares the read title string with buildReadSceneData but differs in color resource and id:
     * 13 here against 3 in the legacy builder. Two entries with the same visible title can
     * therefore carry different ids depending on the branch taken.
     */
    private SceneData buildReadNewSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_read);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_read),
                ThemeManager.getColor(R.color.cmlt_scene_read),
        };
        data.mImgVisible = false;
        data.mModeId = 13;
        return data;
    }

    /**
     * Mode id 12, the first entry of the new catalog; like the other two single-color builders it
     * doubles one color resource.
     */
    private SceneData buildNormalSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_daily_light);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_normal),
                ThemeManager.getColor(R.color.cmlt_scene_normal),
        };
        data.mImgVisible = false;
        data.mModeId = 12;
        return data;
    }

    /**
     * Appends thirteen entries in the order of the calls below, with mode ids 71, 65, 66, 67, 68,
     * 69, 70, 1, 2, 3, 4, 5, 6. It only adds and never clears, so calling it on a list that
     * already holds entries leaves those entries in front of these.
     */
    public void addSceneData(List<SceneData> data) {
        // 自动情景模式
        data.add(buildAutoSceneData());
        // 清凉情景模式
        data.add(buildCoolSceneData());
        // 思考情景模式
        data.add(buildThinkSceneData());
        // 分色情景模式
        data.add(buildPartSceneData());
        // 声音情景模式
        data.add(buildSonicSceneData());
        // 流动情景模式
        data.add(buildFlowSceneData());
        // 霓虹情景模式
        data.add(buildNeonSceneData());
        // 明亮情景模式
        data.add(buildBrightSceneData());
        // 月光情景模式
        data.add(buildMoonSceneData());
        // 阅读情景模式
        data.add(buildReadSceneData());
        // 清冷情景模式
        data.add(buildColdSceneData());
        // 柔暖情景模式
        data.add(buildWarmSceneData());
        // 魅彩情景模式
        data.add(buildCharmSceneData());
    }

    @Override
    public List<SceneData> getSceneListData(@NonNull LightSceneInterface scene) {
        List<SceneData> data = new ArrayList<>();
        // Ids 65 to 68 exist in both catalogs for different titles (wake up versus cool, sleep
        // versus think, and so on), so an id only identifies a scene together with the branch
        // taken here.
        if (scene.isSupportNewScene()) {
            addNewWcSceneData(data);
            addNewRgbSceneData(data);
        } else {
            addSceneData(data);
        }
        return data;
    }

    /**
     * Mode id 68, five colors; its bars reuse the cmlt_scene_part_bar resources rather than a
     * birthday-named set.
     */
    private SceneData buildBirthdayPartSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_birthday_part);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_part_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_part_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_part_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_part_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_part_bar5),
        };
        data.mImgVisible = false;
        data.mModeId = 68;
        return data;
    }

    /**
     * Mode id 67, five colors from the move bar resources.
     */
    private SceneData buildMoveSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_move);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_move_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_move_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_move_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_move_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_move_bar5),
        };
        data.mImgVisible = false;
        data.mModeId = 67;
        return data;
    }

    /**
     * Mode id 66 with three colors, the shortest multi-color array in the new catalog.
     */
    private SceneData buildSleepSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_sleep);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_sleep_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_sleep_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_sleep_bar3),
        };
        data.mImgVisible = false;
        data.mModeId = 66;
        return data;
    }

    /**
     * Mode id 65 and the longest array in either catalog, twelve colors, bar1 to bar12 in order.
     */
    private SceneData buildWakeupSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_wake_up);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar5),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar6),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar7),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar8),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar9),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar10),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar11),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar12),
        };
        data.mImgVisible = false;
        data.mModeId = 65;
        return data;
    }

    /**
     * Mode id 71, the only legacy id above 70 and the first entry of that catalog. imgColorFilter
     * reads the same resource as bottomColors[0], so the two always match; every legacy builder
     * follows this pattern.
     */
    private SceneData buildAutoSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_auto);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar5),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar6),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar1);
        data.mModeId = 71;
        return data;
    }

    /**
     * Mode id 65, six colors; the new catalog gives 65 to the wake-up entry instead.
     */
    private SceneData buildCoolSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_cool);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar5),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar6),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar1);
        data.mModeId = 65;
        return data;
    }

    /**
     * Mode id 66 with two colors; the filter comes from bar1.
     */
    private SceneData buildThinkSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_think);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_think_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_think_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_think_color_bar1);
        data.mModeId = 66;
        return data;
    }

    /**
     * Mode id 67, five colors, from the cmlt_scene_part_color_bar resources, a separate set from
     * the cmlt_scene_part_bar ones the birthday entry uses.
     */
    private SceneData buildPartSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_part);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar5),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_part_color_bar1);
        data.mModeId = 67;
        return data;
    }

    /**
     * Mode id 68, two colors; it shares that id with the new-catalog birthday entry.
     */
    private SceneData buildSonicSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_sonic);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_sonic_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_sonic_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_sonic_color_bar1);
        data.mModeId = 68;
        return data;
    }

    /**
     * Mode id 69, two colors; the legacy list places it right after the sonic entry (68).
     */
    private SceneData buildFlowSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_flow);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_flow_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_flow_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_flow_color_bar1);
        data.mModeId = 69;
        return data;
    }

    /**
     * Mode id 70, five colors, the last of the consecutive run 65 to 70 that starts with the cool
     * entry.
     */
    private SceneData buildNeonSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_neon);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar5),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar1);
        data.mModeId = 70;
        return data;
    }

    /**
     * Mode id 1, starting the run 1 to 6 that fills the last six legacy slots in ascending order.
     */
    private SceneData buildBrightSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_bright);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_bright_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_bright_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_bright_color_bar1);
        data.mModeId = 1;
        return data;
    }

    /**
     * Mode id 2, two colors.
     */
    private SceneData buildMoonSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_moon);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_moon_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_moon_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_moon_color_bar1);
        data.mModeId = 2;
        return data;
    }

    /**
     * Mode id 3; it uses the same title string as buildReadNewSceneData (id 13) but its own two
     * color resources.
     */
    private SceneData buildReadSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_read);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_read_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_read_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_read_color_bar1);
        data.mModeId = 3;
        return data;
    }

    /**
     * Mode id 4, two colors.
     */
    private SceneData buildColdSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_cold);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_cold_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_cold_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_cold_color_bar1);
        data.mModeId = 4;
        return data;
    }

    /**
     * Mode id 5, two colors.
     */
    private SceneData buildWarmSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_warm);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_warm_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_warm_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_warm_color_bar1);
        data.mModeId = 5;
        return data;
    }

    /**
     * Mode id 6, the last entry appended by addSceneData, so it sits at index 12 of the legacy
     * result.
     */
    private SceneData buildCharmSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.cmlt_scene_charm);
        data.bottomColors = new int[] {
                ThemeManager.getColor(R.color.cmlt_scene_charm_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_charm_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_charm_color_bar1);
        data.mModeId = 6;
        return data;
    }
}

/*
 * Supplies the list of light scenes shown through SceneUiInterface. Each private builder creates
 * one new SceneData, fills its title from a string resource and its bottomColors and
 * imgColorFilter from color resources through ThemeManager, and stamps a fixed mode id.
 * getSceneListData calls all thirteen builders in a fixed order. The position of a scene in the
 * list is set only there, while the scene's identity is its mode id.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.support.annotation.NonNull;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.ui.data.SceneData;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields. Every builder returns a new SceneData on each call, so a caller can change a
 * returned object without affecting lists built later.
 */
public class AcoustoopticLightSeneUiImpl implements SceneUiInterface {

    /**
     * Moon uses a two-color bar and mode id 2.
     */
    private SceneData buildMoonSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_moon);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_moon_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_moon_color_bar2)
        };
        // imgColorFilter reads the same resource as bottomColors[0], and every builder here
        // follows that pattern, so changing one without the other breaks the match.
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_moon_color_bar1);
        // Mode ids do not follow list order: moon is 2, yet it appears ninth in getSceneListData.
        sceneData.mModeId = 2;
        return sceneData;
    }

    /**
     * Bright has mode id 1, the lowest id in this class, but it is placed eighth in the list.
     */
    private SceneData buildBrightSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_bright);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_bright_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_bright_color_bar2)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_bright_color_bar1);
        sceneData.mModeId = 1;
        return sceneData;
    }

    /**
     * Cold is 4 and warm is 5. The plain scenes use ids 1 to 6, and the remaining scenes use 65 to
     * 71, with no id repeated.
     */
    private SceneData buildColdSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_cold);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_cold_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_cold_color_bar2)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_cold_color_bar1);
        sceneData.mModeId = 4;
        return sceneData;
    }

    /**
     * Warm uses mode id 5 and is listed twelfth, just before charm.
     */
    private SceneData buildWarmSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_warm);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_warm_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_warm_color_bar2)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_warm_color_bar1);
        sceneData.mModeId = 5;
        return sceneData;
    }

    /**
     * Charm, with mode id 6, is the last entry of the list.
     */
    private SceneData buildCharmSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_charm);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_charm_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_charm_color_bar2)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_charm_color_bar1);
        sceneData.mModeId = 6;
        return sceneData;
    }

    /**
     * Read uses mode id 3 and is listed tenth, between moon and cold.
     */
    private SceneData buildReadSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_read);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_read_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_read_color_bar2)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_read_color_bar1);
        sceneData.mModeId = 3;
        return sceneData;
    }

    /**
     * Think uses mode id 66 and sits third, right after the cool scene.
     */
    private SceneData buildThinkSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_think);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_think_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_think_color_bar2)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_think_color_bar1);
        sceneData.mModeId = 66;
        return sceneData;
    }

    /**
     * Part has five bar colors instead of two. The length of bottomColors varies per scene, so
     * code that reads it must not assume a fixed size.
     */
    private SceneData buildPartSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_part);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_part_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_part_color_bar2),
                ThemeManager.getColor(R.color.atal_scene_part_color_bar3),
                ThemeManager.getColor(R.color.atal_scene_part_color_bar4),
                ThemeManager.getColor(R.color.atal_scene_part_color_bar5)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_part_color_bar1);
        sceneData.mModeId = 67;
        return sceneData;
    }

    /**
     * Sonic uses mode id 68 and is listed fifth.
     */
    private SceneData buildSonicSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_sonic);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_sonic_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_sonic_color_bar2)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_sonic_color_bar1);
        sceneData.mModeId = 68;
        return sceneData;
    }

    /**
     * Flow uses mode id 69 and is listed sixth.
     */
    private SceneData buildFlowSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_flow);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_flow_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_flow_color_bar2)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_flow_color_bar1);
        sceneData.mModeId = 69;
        return sceneData;
    }

    /**
     * Cool has six bar colors. The trailing comma after bar6 is legal in a Java array initializer
     * and adds no element.
     */
    private SceneData buildCoolSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_cool);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar2),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar3),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar4),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar5),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar6),
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_cool_color_bar1);
        sceneData.mModeId = 65;
        return sceneData;
    }

    /**
     * Auto, with mode id 71 and six bar colors, is the scene placed first in the list.
     */
    private SceneData buildAutoSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_auto);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar2),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar3),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar4),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar5),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar6)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_auto_color_bar1);
        sceneData.mModeId = 71;
        return sceneData;
    }

    /**
     * Neon, with id 70, has five bars like part and comes seventh.
     */
    private SceneData buildNeonSceneData() {
        SceneData sceneData = new SceneData();
        sceneData.title = ThemeManager.getString(R.string.atal_scene_neon);
        sceneData.bottomColors = new int[] {
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar2),
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar3),
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar4),
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar5)
        };
        sceneData.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_neon_color_bar1);
        sceneData.mModeId = 70;
        return sceneData;
    }

    /**
     * Builds a fresh list on every call, in the fixed display order. To add a scene, write a
     * builder with an unused mode id and insert its add call at the wanted position.
     */
    @Override
    public List<SceneData> getSceneListData(@NonNull LightSceneInterface sceneInf) {
        List<SceneData> sceneDatas = new ArrayList<>();

        // 自动，放第一项
        sceneDatas.add(buildAutoSceneData());

        // 冷暖色，放在第二项
        sceneDatas.add(buildCoolSceneData());

        // 思考
        sceneDatas.add(buildThinkSceneData());

        // 分段
        sceneDatas.add(buildPartSceneData());

        // 音律
        sceneDatas.add(buildSonicSceneData());

        // 流光
        sceneDatas.add(buildFlowSceneData());

        // 霓虹
        sceneDatas.add(buildNeonSceneData());

        // 明亮
        sceneDatas.add(buildBrightSceneData());

        // 月光
        sceneDatas.add(buildMoonSceneData());

        // 阅读
        sceneDatas.add(buildReadSceneData());

        // 冷光
        sceneDatas.add(buildColdSceneData());

        // 暖光
        sceneDatas.add(buildWarmSceneData());

        // 温馨
        sceneDatas.add(buildCharmSceneData());
        // Returns a mutable ArrayList of thirteen entries.
        return sceneDatas;
    }
}

package com.galmevo.linkagecustom;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.linkage.LinkageJobTest;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.muduleslist.ModulesListNewActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;
import com.galmevo.linkagecustom.uis.ActionEditActivity;
import com.galmevo.linkagecustom.uis.ChooseTypeActivity;
import com.galmevo.linkagecustom.uis.CustomLinkageEditActivity;
import com.galmevo.linkagecustom.uis.CustomLinkageSortActivity;
import com.galmevo.linkagecustom.uis.SelectDevActivity;
import com.galmevo.linkagecustom.uis.SetThenActionActivity;
import com.galmevo.linkagecustom.uis.uiTypes.VideoPreviewActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;
import com.squareup.picasso.PicassoProvider;
import simhome.ShadowP2CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K8: custom linkage from P2's start: the modules list's custom group opens the rule's page, an
 * empty name is refused, a condition (an air conditioner's power) and an action (its settings) are
 * added through the pages the program opens (kind, device, setting), and the rule is saved to the
 * family.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class CustomLinkageJobTest {
    private static final int FAMILY = 0x08000201;
    private static final long AIR_PLUG_SN = 200000001601L;

    /** The modules list's custom group, from P2's start: a new rule's page. */
    private static CustomLinkageEditActivity openNewRule() throws InterruptedException {
        // the system installs the app's content providers at its start (Picasso's, which the
        // pages' pictures load with)
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galmevo.neutral.com.squareup.picasso");
        LinkageTabActivity main = P2Pages.openMainPage();
        Pages.waitUntil(() -> (LinkageManager.getInstance().isLinkageReady() & 0xff00) == 0);
        ModulesListNewActivity modules = Robolectric.buildActivity(ModulesListNewActivity.class,
                LinkageJobTest.tabIntent(main, R.string.tab_linkage)).setup().get();
        Pages.idle(200);
        LinkageJobTest.clickText(modules, modules.getString(R.string.linkage_module_type_custom));
        return P2Pages.openStarted(CustomLinkageEditActivity.class);
    }

    @Test
    public void customRuleWithItsConditionAndActionSaved() throws InterruptedException {
        CustomLinkageEditActivity edit = openNewRule();
        P2Pages.printScreen("Custom rule", edit);

        // an empty name is refused
        EditText name = edit.findViewById(R.id.txv_title);
        name.setText("");
        LinkageJobTest.clickText(edit, edit.getString(R.string.common_save));
        assertEquals(edit.getString(R.string.cuslink_name_none), ShadowToast.getTextOfLatestToast());

        // a condition: the air conditioner's kind, its device, its setting
        tapRow(edit, edit.getString(R.string.cuslink_edit_if_add_desc));
        addDeviceSetting();
        P2Pages.returnTo(edit);
        P2Pages.printScreen("Custom rule, condition", edit);

        // an action: a device's, the same way
        tapRow(edit, edit.getString(R.string.cuslink_edit_then_add_desc));
        SetThenActionActivity then = P2Pages.openStarted(SetThenActionActivity.class);
        then.findViewById(R.id.rel_line1).performClick();
        addDeviceSetting();
        P2Pages.returnTo(edit);
        P2Pages.printScreen("Custom rule, action", edit);
        // the action's row shows the action alone, the add row alone reads [Add an action]; a
        // device's row takes a touch too (the condition's opens its setting)
        assertEquals(1, Collections.frequency(P2Pages.texts(edit), edit.getString(R.string.cuslink_edit_then_add_desc)));
        tapRow(edit, "Living room air plug");
        LinkageJobTest.clickText(P2Pages.openStarted(ActionEditActivity.class), edit.getString(R.string.common_ok));
        P2Pages.returnTo(edit);

        name.setText("Cool down");
        LinkageJobTest.clickText(edit, edit.getString(R.string.common_save));
        Pages.waitUntil(() -> CLib.ClLkCommunityUpdate(FAMILY).rule_array.length == 1);
        CLibLinkageRule rule = CLib.ClLkCommunityUpdate(FAMILY).rule_array[0];
        System.out.println("rule: " + rule.rule);
        JSONObject saved = JSONObject.parseObject(rule.rule);
        assertEquals("Cool down", saved.getString("module_name"));
        JSONObject trigger = saved.getJSONObject("if").getJSONArray("triggers").getJSONObject(0);
        assertEquals("wukong", trigger.getString("device"));
        assertEquals(AIR_PLUG_SN, trigger.getJSONArray("sn").getLongValue(0));
        JSONObject action = saved.getJSONArray("then").getJSONObject(0);
        assertEquals("wukong", action.getString("device"));
        assertEquals(AIR_PLUG_SN, action.getJSONArray("sn").getLongValue(0));
        assertTrue(edit.isFinishing());
    }

    /** An action's camera angle: its setting shows the camera's picture and angles, and turns it. */
    @Test
    public void cameraTurnedFromItsAngleSetting() throws InterruptedException {
        CustomLinkageEditActivity edit = openNewRule();
        tapRow(edit, edit.getString(R.string.cuslink_edit_then_add_desc));
        P2Pages.openStarted(SetThenActionActivity.class).findViewById(R.id.rel_line1).performClick();
        LinkageJobTest.clickText(P2Pages.openStarted(ChooseTypeActivity.class), "Camera");
        SelectDevActivity device = P2Pages.openStarted(SelectDevActivity.class);
        row(device, "Hall camera").findViewById(R.id.img_is_select).performClick();
        LinkageJobTest.clickText(device, device.getString(R.string.common_next));
        ActionEditActivity setting = P2Pages.openStarted(ActionEditActivity.class);
        row(setting, "Angle").findViewById(R.id.bar).performClick();
        VideoPreviewActivity preview = P2Pages.openStarted(VideoPreviewActivity.class);
        Pages.waitUntil(() -> texts(preview.getWindow().getDecorView()).contains("Angle: Right 0°"));
        // a frame cut short on the way leaves the last picture on show, still drawable
        ImageView picture = preview.findViewById(R.id.video_preview_screen);
        Pages.waitUntil(() -> picture.getVisibility() == View.VISIBLE);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowP2CLib.videoFrameCut(CAMERA_VIDEO);
        Pages.idle(1000);
        assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
        // a tap on the right arrow turns the camera 5° (its video, the sub-device of its own sn)
        Pages.touch(preview.findViewById(R.id.video_preview_control_right));
        Pages.waitUntil(() -> CLib.ClVideoGetInfo(CAMERA_VIDEO, 0).lr_degree == 5
                && texts(preview.getWindow().getDecorView()).contains("Angle: Right 5°"));
        // OK hands the angle back: the setting's row reads the same side as the preview
        LinkageJobTest.clickText(preview, preview.getString(R.string.common_ok));
        shadowOf(setting).callOnActivityResult(10001, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        P2Pages.returnTo(setting);
        row(setting, "Angle: Right 5°");
    }

    private static final int CAMERA_VIDEO = 33554952;

    /** Leaving the actions' sort page keeps an action that it does not list (a scene the family no longer has). */
    @Test
    public void sortingKeepsAnActionItDoesNotList() throws InterruptedException {
        CustomLinkageEditActivity edit = openNewRule();
        tapRow(edit, edit.getString(R.string.cuslink_edit_then_add_desc));
        P2Pages.openStarted(SetThenActionActivity.class).findViewById(R.id.rel_line1).performClick();
        addDeviceSetting();
        long ruleId = ReflectionHelpers.getField(edit, "mConfigRuleId");
        Long scene = LinkageManager.getInstance().newCustomSceneConfig();
        LinkageManager.getInstance().configCustomScene(scene, new ArrayList<>(Collections.singletonList(99)));
        LinkageManager.getInstance().finishCustomConfig(ruleId, scene);
        P2Pages.returnTo(edit);
        row(edit, edit.getString(R.string.cuslink_edit_group_then)).findViewById(R.id.img_cuslink_right_arrow).performClick();
        Robolectric.buildActivity(CustomLinkageSortActivity.class, P2Pages.waitForStarted()).setup().pause().stop().destroy();
        assertEquals(2, LinkageManager.getInstance().peekCustomRule(ruleId).then_condition.size());
    }

    /** A manifest that names its icons without their version is read; a rule's small serial number (an Integer to the parser) keeps its device. */
    @Test
    public void manifestWithoutIconVersionAndRuleWithSmallSerialRead() {
        LnkgCustomManifest manifest = LnkgCustomManifest.parseManifest("{\"file_version\":1,\"icon_url\":\"{lnkg}/icons.zip\"}");
        assertNotNull(manifest);
        LnkgCustomRule rule = new LnkgCustomRule(JSONObject.parseObject(
                "{\"module_name\":\"Cool down\",\"then\":[{\"device\":\"wukong\",\"sn\":[1601]}]}"), manifest);
        assertEquals(Collections.singletonList(1601L), rule.then_condition.get(0).getSn());
    }

    /** The kind's page (the air conditioner), its device (the air plug), its setting page, done. */
    private static void addDeviceSetting() throws InterruptedException {
        ChooseTypeActivity kind = P2Pages.openStarted(ChooseTypeActivity.class);
        P2Pages.printScreen("Kinds", kind);
        LinkageJobTest.clickText(kind, "Air conditioner");
        SelectDevActivity device = P2Pages.openStarted(SelectDevActivity.class);
        P2Pages.printScreen("Devices", device);
        row(device, "Living room air plug").findViewById(R.id.img_is_select).performClick();
        LinkageJobTest.clickText(device, device.getString(R.string.common_next));
        ActionEditActivity setting = P2Pages.openStarted(ActionEditActivity.class);
        P2Pages.printScreen("Setting", setting);
        LinkageJobTest.clickText(setting, setting.getString(R.string.common_ok));
        P2Pages.printScreen("Setting, done", setting);
        assertTrue(setting.isFinishing());
    }

    /** A touch on the rule page's row that shows the text, where it shows (the list clicks it after a moment). */
    private static void tapRow(Activity page, String text) {
        Pages.touch(row(page, text));
        Pages.idle(100);
    }

    /** The row of the page's list that shows the text. */
    private static View row(Activity page, String text) {
        ExpandableListView list = Pages.find(page.getWindow().getDecorView(), ExpandableListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}

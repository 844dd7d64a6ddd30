/*
 * Static helpers for the bld remoter screens: shared Bundle keys, per-category icon tables,
 * lookups from a category byte to a label, icon or RemoterKey, an edit dialog for one key, and
 * styling for groups of ImageButtons. Three methods decode the category byte the same way: 2, 3, 4
 * and 5 pick the tv, stb, box and iptv resources, and -1 picks diy. A RemoterKey's key id then
 * indexes that category's icon table and name array. The styling methods tint icons, and some also
 * set a background or a touch listener that retints the icon while it is pressed and restores it
 * on release.
 */
package com.galmevo.mcbbldirt.helper;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtLearnWaitFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class holds no instance state. REQUEST_CODE_BLD_IRT evaluates to
 * 13*19 = 247. In each of the four drawable tables below, the position is the key id. TvImgRid,
 * StbImgRid and IptvImgRid have 25 entries each and BoxImgRid has 22, because it has no mute or
 * usb entry. Inserting an entry in the middle of a table shifts the icon of every later key id.
 */
public class BldHelper {
    /** Bundle Key：type, 遥控器类型 */
    public static final String BUNDLE_KEY_TYPE = "type";
    /** Bundle Key：is_edit, 是否处于编辑状态 */
    public static final String BUNDLE_KEY_REMOTER_STATE  = "is_edit";
    /** Bundle Key: action */
    public static final String BUNDLE_KEY_ACTION = "action";
    /** Bundle Key: request_code */
    public static final String BUNDLE_KEY_REQUEST_CODE = "request_code";
    /** Bundle Key：dev_id, 红黄外部设备ID */
    public static final String BUNDLE_KEY_DEV_ID = "dev_id";
    /** Bundle Key：dev_sn, 红黄外部设备SN */
    public static final String BUNDLE_KEY_SN = "dev_sn";
    /** Bundle Key：dev_name, 红黄外部设备name */
    public static final String BUNDLE_KEY_DEV_NAME = "dev_name";
    /** Bundle Key：key_id, 红黄遥控器按键ID */
    public static final String BUNDLE_KEY_KEY_ID = "key_id";
    /** Bundle Key：key_name, 红黄遥控器按键名称 */
    public static final String BUNDLE_KEY_KEY_NAME = "key_name";
    /** Bundle Key: brand */
    public static final String BUNDLE_KEY_BRAND = "brand";
    /** Bundle Key：is_lnk */
    public static final String BUNDLE_KEY_IS_LNK = "is_lnk";
    /** 命令返回 REQUEST_CODE */
    public static final int REQUEST_CODE_BLD_IRT = 13*19;
    /** KEY : UI 类型, config */
    public static final String KEY_UI_TYPE_CONFIG = "k.ui_type.config";
    /** KEY : 配置, config */
    public static final String KEY_UI_TYPE_CONFIG1 = "config_name";
    /** KEY : UI 类型， list */
    public static final String KEY_UI_TYPE_LIST = "k.ui_type.list";

    /**
     * Wraps the varargs in a new ArrayList in argument order, so the result can be passed to the
     * List-taking styling methods below. A call with no arguments yields an empty list.
     */
    public static List<ImageButton> addImgButton(ImageButton... args) {
        List<ImageButton> imginfos = new ArrayList<ImageButton>();
        // Adding the buttons one by one gives a growable ArrayList instead of the fixed-size list
        // that a plain array view would give, so callers may add to the result later.
        for (ImageButton imginfo : args) {
            imginfos.add(imginfo);
        }
        return imginfos;
    }

    /** 获取 tv 资源 id */
    public static int[] TvImgRid = new int[] {
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_mute,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_up,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_down,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_left,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_right,
            com.galmevo.mcbbldirt.R.drawable.bld_key_broad_ok,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_voice_plus,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_voice_minus,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_back,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_usb,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_menu,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_home,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_0,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_1,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_2,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_3,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_4,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_5,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_6,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_7,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_8,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_9
    };

    /** 获取 stb 资源 id */
    public static int[] StbImgRid = new int[] {
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_mute,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_up,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_down,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_left,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_right,
            com.galmevo.mcbbldirt.R.drawable.bld_key_broad_ok,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_voice_plus,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_voice_minus,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_back,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_usb,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_menu,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_page_last,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_page_next,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_0,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_1,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_2,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_3,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_4,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_5,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_6,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_7,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_8,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_9
    };

    /** 获取 box 资源 id */
    public static int[] BoxImgRid = new int[] {
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_up,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_down,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_left,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_right,
            com.galmevo.mcbbldirt.R.drawable.bld_key_broad_ok,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_voice_plus,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_voice_minus,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_back,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_menu,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_home,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_0,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_1,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_2,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_3,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_4,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_5,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_6,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_7,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_8,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_9
    };

    /** 获取 iptv 资源 id */
    public static int[] IptvImgRid = new int[] {
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_power,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_mute,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_up,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_down,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_left,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_right,
            com.galmevo.mcbbldirt.R.drawable.bld_key_broad_ok,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_voice_plus,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_voice_minus,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_back,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_usb,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_menu,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_page_last,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_page_next,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_0,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_1,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_2,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_3,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_4,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_5,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_6,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_7,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_8,
            com.galmevo.mcbbldirt.R.drawable.bld_btn_9
    };

    /** 根据类型，获取红黄遥控器类型 */
    public static String getRemoterCategoryDesc(Context context, byte category_id) {
        // Resources are read from the caller's Context. getRemoterKey resolves its strings through
        // ThemeManager instead.
        Resources resources = context.getResources();
        // The tv label is the fallback, so any byte outside 2, 3, 4, 5 and -1 (for example 0 or 7)
        // gets the same text as 2.
        String desc = resources.getString(R.string.bldirt_type_tv);
        switch (category_id) {
            case 2:
                desc = resources.getString(R.string.bldirt_type_tv);
                break;
            case 3:
                desc = resources.getString(R.string.bldirt_type_stb);
                break;
            case 4:
                desc = resources.getString(R.string.bldirt_type_box);
                break;
            case 5:
                desc = resources.getString(R.string.bldirt_type_iptv);
                break;
            case -1:
                desc = resources.getString(R.string.bldirt_type_diy);
                break;
            default:
                break;
        }
        return desc;
    }

    /** 根据类型，获取红黄遥控器 img id */
    public static int getRemoterImgIdByCategory(byte category_id) {
        // As in getRemoterCategoryDesc, an unknown category falls back to the tv icon, so the
        // default branch needs no assignment.
        int img_id = R.drawable.bld_type_tv;
        switch (category_id) {
            case 2:
                img_id = R.drawable.bld_type_tv;
                break;
            case 3:
                img_id = R.drawable.bld_type_stb;
                break;
            case 4:
                img_id = R.drawable.bld_type_box;
                break;
            case 5:
                img_id = R.drawable.bld_type_iptv;
                break;
            case -1:
                img_id = R.drawable.bld_type_diy;
                break;
            default:
                break;
        }
        return img_id;
    }

    /**
     * Builds a RemoterKey for one key of one remoter category. category_id and key_id are always
     * copied into the key. ImgRid and name are filled only when key_id is below the length of the
     * matching table or array. For example, tv key 14 gets TvImgRid[14] (power) and the fifteenth
     * tv name, while box key 24 falls past BoxImgRid's 22 entries and keeps ImgRid unset. An
     * unknown category returns a key with only the two ids set.
     */
    public static RemoterKey getRemoterKey(Context context, byte category_id, byte key_id) {
        RemoterKey key = new RemoterKey();
        key.category_id = category_id;
        key.key_id = key_id;
        String name;
        // Widening the byte to int keeps the sign, so a diy category stored as the byte -1 still
        // matches case -1.
        int type = category_id;
        switch (type) {
            case 2:
                // This check is applied separately for the icon and for the name, so a key id can
                // get a name without an icon, or the reverse, when the two lengths differ.
                if (TvImgRid.length > key_id) {
                    key.ImgRid = TvImgRid[key_id];
                }
                // The name array is looked up on every call rather than cached, so the text always
                // comes from the theme that is current at that moment.
                String[] tv_names = ThemeManager.getStringArray(R.array.bld_remoter_tv_keys);
                if (tv_names.length > key_id) {
                    key.name = tv_names[key_id];
                }
                break;
            case 3:
                if (StbImgRid.length > key_id) {
                    key.ImgRid = StbImgRid[key_id];
                }
                String[] stb_names = ThemeManager.getStringArray(R.array.bld_remoter_stb_keys);
                if (stb_names.length > key_id) {
                    key.name = stb_names[key_id];
                }
                break;
            case 4:
                if (BoxImgRid.length > key_id) {
                    key.ImgRid = BoxImgRid[key_id];
                }
                String[] box_names = ThemeManager.getStringArray(R.array.bld_remoter_box_keys);
                if (box_names.length > key_id) {
                    key.name = box_names[key_id];
                }
                break;
            case 5:
                if (IptvImgRid.length > key_id) {
                    key.ImgRid = IptvImgRid[key_id];
                }
                String[] iptv_names = ThemeManager.getStringArray(R.array.bld_remoter_iptv_keys);
                if (iptv_names.length > key_id) {
                    key.name = iptv_names[key_id];
                }
                break;
            // Diy keys leave ImgRid at its default value, so callers need to handle a RemoterKey
            // that has no icon.
            case -1:
                // Diy keys have no image and no name table. The name is the diy type label, a
                // space and the id, so key_id 3 gives "Custom 3".
                name = ThemeManager.getString(R.string.bldirt_type_diy) + " " + key_id;
                key.name = name;
                break;
            default:
                break;
        }
        return key;
    }

    /** 编辑遥控器按键 */
    public static void onClickEditRemoterKey(final Fragment fragment, final int handle, final byte category_id,
                                             final byte devId, final byte keyId, final String name) {
        // The item array and the color array run in parallel, one entry each. Here they hold only
        // the relearn label and its text color.
        StripDialogFragment dlg = DialogFactory.buildStripDialog(
                null,
                new String[]{
                        ThemeManager.getString(com.galmevo.mcbbldirt.R.string.irrt_key_relearn)
                },
                new int[]{
                        ThemeManager.getColor(com.galmevo.mcbbldirt.R.color.bsvw_strip_text)
                }
        );
        // The dialog is given a cancel option in addition to the single item.
        dlg.setShowCancel(true);
        // The listener captures the handle, the ids and the name from the enclosing call. The
        // dialog itself keeps no remoter state.
        dlg.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The item is matched by its display text. The string looked up here must stay the
                // same resource that was used to build the item, or the tap does nothing.
                if (ThemeManager.getString(R.string.irrt_key_relearn).equals(item)){
                    // 重新学习按键
                    BldIrtLearnWaitFragment.showThisPage(fragment.getContext(), handle, devId, keyId, name);
                } else if (ThemeManager.getString(com.galmevo.mcbgw.R.string.bsvw_comm_delete).equals(item)) {
                    // 删除按键
                    McbBldIrtInfo.jniDeleteIrtKey(handle, devId, keyId);
                }
            }
        });
        // The dialog is shown against the given fragment. Clicks are delivered later through the
        // listener set above, so nothing runs after show at this point.
        dlg.show(fragment);
    }

    /** 批量设置 view 的高宽 */
    public static void setLayoutParams(int width, int height, View... views) {
        // Applies the same width and height, in pixels or a LayoutParams constant such as
        // MATCH_PARENT, to every view given. Each view must already have LayoutParams, for example
        // from being inflated inside a parent, because the existing object is mutated and then set
        // again.
        for (View view : views) {
            ViewGroup.LayoutParams p = view.getLayoutParams();
            p.height = height;
            p.width = width;
            // The params are set again instead of only being mutated, so the view requests a new
            // layout with the changed size.
            view.setLayoutParams(p);
        }
    }

    /**
     * 设置图标蓝白的风格
     */
    public static void setViewsBlueStyle(final Context context, final ImageButton... imgbtns) {
        // Tints each button with comm_main, turns it white while pressed, and gives it the
        // white/white30 background selector. The code is the same as setViewsStyle.
        for (final ImageButton v : imgbtns) {
            // 设置默认图标颜色
            v.setColorFilter(context.getResources().getColor(R.color.comm_main));

            // A view holds a single touch listener, so calling another styling method on the same
            // button replaces this one. Whichever method ran last decides how the button looks
            // when pressed.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v1, MotionEvent event) {
                    // MOVE is grouped with DOWN so that the pressed tint is re-applied for as long
                    // as the finger moves on the button. Any other action leaves the current tint.
                    switch ((event.getAction())) {
                        case MotionEvent.ACTION_DOWN: //按下
                        case MotionEvent.ACTION_MOVE: //移动
                            v.setColorFilter(context.getResources().getColor(R.color.comm_white));  //改变图片颜色为白色
                            break;
                        case MotionEvent.ACTION_UP: //抬起
                            v.setColorFilter(context.getResources().getColor(R.color.comm_main));  //改变图片颜色为原色
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the touch unconsumed, so the button's own press
                    // handling and click listener still run after the tint change.
                    return false;
                }
            });
            // The background selector is set after the listener. The two are independent: the
            // selector changes the background and the listener changes the icon tint.
            v.setBackgroundResource(R.drawable.selector_bld_btn_white_white30);
        }
    }

    /** 设置 views 颜色(默认 蓝色) */
    public static void setViewsColor(final Context context, final ImageButton... imgbtns) {
        // Same as the blue style, except that the pressed tint is comm_white_60 and the background
        // is left untouched.
        for (final ImageButton v : imgbtns) {
            // 设置默认图标颜色
            v.setColorFilter(context.getResources().getColor(R.color.comm_main));

            // This listener also returns false below, so clicks still reach the button.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v1, MotionEvent event) {
                    switch ((event.getAction())){
                        case MotionEvent.ACTION_DOWN: // 按下
                        case MotionEvent.ACTION_MOVE: // 移动
                            // The pressed tint is comm_white_60, not full white as in the blue
                            // style.
                            v.setColorFilter(context.getResources().getColor(R.color.comm_white_60));  // 减淡图片颜色
                            break;
                        case MotionEvent.ACTION_UP: // 抬起
                            v.setColorFilter(context.getResources().getColor(R.color.comm_main));  // 改变图片颜色为原色
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Tints each listed button white and removes its background. Touch listeners are left as they
     * are, so an earlier styling call still controls the pressed tint.
     */
    public static void setViewsOnlyColorFiter(Context context, List<ImageButton> imgbtns) {
        for (ImageButton v : imgbtns) {
            v.setColorFilter(context.getResources().getColor(R.color.comm_white)); // 设置默认图标颜色
            // A resource id of 0 clears the background, so the icon is drawn with no selector
            // behind it.
            v.setBackgroundResource(0);
        }
    }

    /**
     * Same as setViewsOnlyColorFiter, except that each button gets the white30 selector as its
     * background instead of none.
     */
    public static void setViewsColorFiter(Context context, List<ImageButton> imgbtns) {
        for (ImageButton v : imgbtns) {
            v.setColorFilter(context.getResources().getColor(R.color.comm_white)); // 设置默认图标颜色
            // The selector is the only press feedback here, because no touch listener is set.
            v.setBackgroundResource(R.drawable.selector_bld_btn_white30);
        }
    }

    /** 设置风格 */
    public static void setViewsStyle(final Context context, final ImageButton... imgbtns) {
        // Same behavior as setViewsBlueStyle: comm_main at rest, white while pressed, and the
        // white/white30 background.
        for (final ImageButton v : imgbtns) {
            // 设置默认图标颜色
            v.setColorFilter(context.getResources().getColor(R.color.comm_main));

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v1, MotionEvent event) {
                    switch ((event.getAction())) {
                        case MotionEvent.ACTION_DOWN:  //按下
                        case MotionEvent.ACTION_MOVE:  //移动
                            v.setColorFilter(context.getResources().getColor(R.color.comm_white));  //改变图片颜色为白色
                            break;
                        case MotionEvent.ACTION_UP: //抬起
                            v.setColorFilter(context.getResources().getColor(R.color.comm_main));  //改变图片颜色为原色
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // The background is set for each button in the same loop pass as its listener.
            v.setBackgroundResource(R.drawable.selector_bld_btn_white_white30);
        }
    }

    /** 设置图标白色风格 */
    public static void setViewsWhiteColor(final Context context, final ImageButton... imgbtns) {
        // Tints icons white at rest and comm_white_60 while pressed. The background is not
        // changed.
        for (final ImageButton v : imgbtns) {
            // 设置默认图标颜色
            v.setColorFilter(context.getResources().getColor(R.color.comm_white));

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v1, MotionEvent event) {
                    switch ((event.getAction())){
                        case MotionEvent.ACTION_DOWN: // 按下
                        case MotionEvent.ACTION_MOVE: // 移动
                            v.setColorFilter(context.getResources().getColor(R.color.comm_white_60));  // 减淡图片颜色
                            break;
                        case MotionEvent.ACTION_UP: // 抬起
                            v.setColorFilter(context.getResources().getColor(R.color.comm_white));  // 改变图片颜色为原色
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Adds only the press listener. Until the first touch, each button keeps whatever color filter
     * it already had, so callers usually tint first, for example with setViewsOnlyColorFiter.
     */
    public static void setViewsWhiteStyle(final Context context, List<ImageButton> imgbtns) {
        // Each button gets its own listener instance, whose closure captures that button.
        for (final ImageButton v : imgbtns) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v1, MotionEvent event) {
                    switch ((event.getAction())) {
                        case MotionEvent.ACTION_DOWN:  // 按下
                        case MotionEvent.ACTION_MOVE:  // 移动
                            v.setColorFilter(context.getResources().getColor(R.color.comm_white_60)); // 减淡图片颜色
                            break;
                        case MotionEvent.ACTION_UP: // 抬起
                            // Release always restores plain white, even if the button showed a
                            // different tint before it was first touched.
                            v.setColorFilter(context.getResources().getColor(R.color.comm_white)); // 改变图片颜色为原色
                            break;
                        default:
                            break;
                    }
                    // The touch is not consumed, so the button's own handling and any click
                    // listener still receive it.
                    return false;
                }
            });
        }
    }
}

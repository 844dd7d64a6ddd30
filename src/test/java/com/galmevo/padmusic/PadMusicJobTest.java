/*
 * Drives the simulated home's music box through its pages: the SDK starts, the main page opens the
 * control page, and each step clicks a view and then polls the device's state or the page with
 * Pages.waitUntil, since the device answers asynchronously. The steps share one control page and
 * one device, so their order matters: the song pick, the new list and the deleted list each start
 * from what the earlier steps left.
 */
package com.galmevo.padmusic;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.PadMusicControlFragment;
import com.galmevo.padmusic.ui.PadMusicModifySongsFragment;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the music box: list, panel (play, play mode, volume, a song), a new list and its songs, a list deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PadMusicJobTest {
    /** The music box of the simulated home (stubs/home.json), nothing playing. */
    private static final int MUSIC_HANDLE = 0x01009A01;

    private static PadMusicDev music() {
        // The factory may return null or another type while the home loads, so both give null and
        // callers can poll without a cast failure.
        Object dev = UiShareData.sApiFactory.getDev(MUSIC_HANDLE);
        return dev instanceof PadMusicDev ? (PadMusicDev) dev : null;
    }

    private static String text(SimpleActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int image(SimpleActivity page, int id) {
        // Icons are compared by the resource id their drawable was created from, not by pixels.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void panelPlaysAndListsAreMade() throws Exception {
        Pages.startSdk();
        // Both the device and its status must exist, since the panel's asserts and later waits
        // read getMusicStat.
        Pages.waitUntil(() -> music() != null && music().getMusicStat() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // Gives the main page time to list its devices before a row is found by its text.
        Pages.idle(2000);
        Pages.clickText(main, "Living room music box");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof PadMusicControlFragment);
        assertEquals("All music", text(ctrl, R.id.txt_desc_main));
        assertEquals("3 songs", text(ctrl, R.id.txt_desc_more));

        // Play: the first song starts, the button turns to pause.
        ctrl.findViewById(R.id.img_music_main_play_btn).performClick();
        Pages.waitUntil(() -> music().isPlaying() && "Morning Light".equals(text(ctrl, R.id.txt_desc_main)));
        assertEquals(R.drawable.pdmc_play_pause, image(ctrl, R.id.img_music_main_play_btn));

        // Play mode: from list play (3) to list loop (4).
        ctrl.findViewById(R.id.img_music_main_round).performClick();
        assertEquals("Repeat the list", ShadowToast.getTextOfLatestToast());
        Pages.waitUntil(() -> image(ctrl, R.id.img_music_main_round) == R.drawable.pdmc_order_loop);

        // Volume: its bar, dragged up a quarter of its height, takes 40 up by 25.
        ctrl.findViewById(R.id.img_music_main_volume).performClick();
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's view gets a fixed 40 by 400 size, so the drag's 100 pixels, from y 300 to
        // 200, is exactly a quarter of its height.
        bar.layout(0, 0, 40, 400);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 300, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 200, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 200, 0));
        Pages.waitUntil(() -> music().getMusicStat().getVolume() == 65);

        // A song of the list.
        Pages.clickText(ctrl, "City Rain");
        // The list row is found by its title, and the wait holds until both the device's playing
        // id and the panel's artist line follow it.
        Pages.waitUntil(() -> music().getMusicStat().getPlayingMusicId() == 3
                && "Tom Vale".equals(text(ctrl, R.id.txt_desc_more)));

        // A new list: an empty name is refused, a named one is made and its songs chosen.
        ctrl.findViewById(R.id.img_custom_title_btn2).performClick();
        SimpleActivity create = Pages.openStarted();
        create.findViewById(R.id.btn_group_complete).performClick();
        assertEquals("Please enter the list name", ShadowToast.getTextOfLatestToast());
        // The refused name made no list, so the next group id, 3, is still free.
        assertNull(music().findGroupItem(3));
        ((ClearableLinedEditText) create.findViewById(R.id.clear_edit_name)).setInputText("Party");
        create.findViewById(R.id.btn_group_complete).performClick();
        // The create page must finish first; the next openStarted then returns the songs page it
        // starts.
        Pages.waitUntil(() -> create.isFinishing());
        SimpleActivity songs = Pages.openStarted();
        assertTrue(songs.getRootFragment() instanceof PadMusicModifySongsFragment);
        Pages.clickText(songs, "River Road");
        songs.findViewById(R.id.btn_modify_complete).performClick();
        Pages.waitUntil(() -> {
            ClibPadGroupItem party = music().findGroupItem(3);
            return party != null && "Party".equals(party.getName()) && party.getMusicSize() == 1;
        });
        // Only River Road was picked, so the new list holds just its id, 2.
        assertArrayEquals(new int[]{2}, music().findGroupItem(3).getMusicIds());

        // The menu's list editing: a list deleted from the music box.
        ctrl.findViewById(R.id.img_custom_title_btn1).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 0 with no row view picks the menu's first item, the list editing.
        menu.performItemClick(null, 0, 0);
        SimpleActivity lists = Pages.openStarted();
        Pages.clickText(lists, "Favourites");
        // The delete is confirmed in the latest dialog, its button found by text within that
        // dialog's window.
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete list").performClick();
        // Favourites is group 2, so the wait ends once the device no longer finds it.
        Pages.waitUntil(() -> music().findGroupItem(2) == null);
    }
}

package com.galmevo.music;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.music.ui.MusicAddAblumActivity;
import com.galmevo.music.ui.MusicAddSongsActivity;
import com.galmevo.music.ui.MusicListActivity;
import com.galmevo.music.ui.MusicListEditActivity;
import com.galmevo.music.ui.MusicMainActivity;
import com.galmevo.music.ui.MusicSearchActivity;
import com.ixnezo.clib.PadGroupItem;
import com.ixnezo.clib.PadMusicInfo;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K12, the music panel from P2's device list: its songs played and paused, the play mode, the
 * search, a singer's songs, a new album with its songs, and an album renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class MusicJobTest {
    /** The music panel of the simulated home (stubs/home.json, p2): three songs, two albums, stopped. */
    static final int MUSIC = 16781825;

    /** The panel's state as the app holds it, refreshed from the library's events. */
    static PadMusicInfo music() {
        return (PadMusicInfo) UserManager.sharedUserManager().findUserByHandle(MUSIC)
                .getMasterDeviceInfo().com_udp_info.device_info;
    }

    static PadGroupItem album(String name) {
        for (PadGroupItem group : music().play_group_list) {
            if (name.equals(group.name)) {
                return group;
            }
        }
        return null;
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void playSearchAndAlbums() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, MUSIC);
        MusicMainActivity main = P2Pages.openStarted(MusicMainActivity.class);
        P2Pages.printScreen("Music panel", main);

        // a song of the list plays; the play button pauses it; the mode goes from list to list loop
        P2Pages.clickOnceShown(main, "City Lights");
        Pages.waitUntil(() -> music().isPlaying() && "City Lights".equals(text(main, R.id.txt_desc_main)));
        assertEquals("Anna Berg", text(main, R.id.txt_desc_more));
        main.findViewById(R.id.img_music_main_play_btn).performClick();
        Pages.waitUntil(() -> !music().isPlaying() && shadowOf(((android.widget.ImageView) main.findViewById(
                R.id.img_music_main_play_btn)).getDrawable()).getCreatedFromResId() == R.drawable.pad_music_play_btn);
        android.widget.ImageView round = main.findViewById(R.id.img_music_main_round);
        round.performClick();
        Pages.waitUntil(() -> music().play_mode == PadMusicInfo.PADMUSIC_MODE_LIST_LOOP);
        // then random, the last mode, and round again to the first
        round.performClick();
        Pages.waitUntil(() -> shadowOf(round.getDrawable()).getCreatedFromResId() == R.drawable.pad_music_order_random);
        round.performClick();
        Pages.waitUntil(() -> music().play_mode == PadMusicInfo.PADMUSIC_MODE_ONCE);

        // the search finds the songs by a word of their names, singers or albums; a result plays
        main.findViewById(R.id.TextView_custom_title_title).performClick();
        MusicSearchActivity search = P2Pages.openStarted(MusicSearchActivity.class);
        ((EditText) search.findViewById(R.id.TextView_custom_title_title)).setText("Sea");
        Pages.idle(100);
        assertTrue(P2Pages.texts(search).contains("Harbour Song"));
        assertTrue(!P2Pages.texts(search).contains("City Lights"));
        P2Pages.clickOnceShown(search, "Harbour Song");
        Pages.waitUntil(() -> "Harbour Song".equals(music().current_play_music) && music().isPlaying());

        // the singers' tag: a singer opens the list of that singer's songs
        main.findViewById(R.id.txt_tag_2).performClick();
        Pages.waitUntil(() -> !P2Pages.texts(main).contains("Morning Rain"));
        P2Pages.clickOnceShown(main, "Anna Berg");
        MusicListActivity singer = P2Pages.openStarted(MusicListActivity.class);
        P2Pages.printScreen("Singer", singer);
        assertTrue(P2Pages.texts(singer).containsAll(java.util.Arrays.asList("Morning Rain", "City Lights")));
        assertTrue(!P2Pages.texts(singer).contains("Harbour Song"));

        // a new album: its name, then its songs chosen
        main.findViewById(R.id.img_custom_title_btn2).performClick();
        MusicAddAblumActivity add = P2Pages.openStarted(MusicAddAblumActivity.class);
        ((ClearableLinedEditText) add.findViewById(R.id.clear_edit_name)).getEditText().setText("Evening");
        add.findViewById(R.id.btn_edit_ok).performClick();
        MusicAddSongsActivity songs = P2Pages.openStarted(MusicAddSongsActivity.class);
        assertTrue(album("Evening") != null && album("Evening").music_id_array.length == 0);
        checkSong(songs, "Morning Rain");
        songs.findViewById(R.id.btn_list_page_bottom).performClick();
        Pages.waitUntil(() -> album("Evening").music_id_array.length == 1);
        assertArrayEquals(new int[]{1}, album("Evening").music_id_array);

        // the menu's album editing: the album renamed, then deleted
        main.findViewById(R.id.img_custom_title_btn1).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 600);
        Pages.findClickable(menu, main.getString(R.string.music_album_edit_short)).performClick();
        MusicListEditActivity edit = P2Pages.openStarted(MusicListEditActivity.class);
        P2Pages.printScreen("Albums", edit);
        P2Pages.clickOnceShown(edit, "Evening");
        P2Pages.clickOnceShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.music_album_edit_name));
        MusicAddAblumActivity rename = P2Pages.openStarted(MusicAddAblumActivity.class);
        ((ClearableLinedEditText) rename.findViewById(R.id.clear_edit_name)).getEditText().setText("Late evening");
        rename.findViewById(R.id.btn_edit_ok).performClick();
        assertTrue(rename.isFinishing());
        P2Pages.returnTo(edit);
        Pages.waitUntil(() -> album("Late evening") != null && P2Pages.texts(edit).contains("Late evening"));
        P2Pages.clickOnceShown(edit, "Late evening");
        P2Pages.clickOnceShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.music_album_edit_del));
        Pages.waitUntil(() -> album("Late evening") == null && !P2Pages.texts(edit).contains("Late evening"));
    }

    /** Ticks the box of the song's row on the song chooser. */
    private static void checkSong(Activity page, String name) throws InterruptedException {
        View decor = page.getWindow().getDecorView();
        Pages.waitUntil(() -> Pages.findClickable(decor, name) != null);
        View row = Pages.findClickable(decor, name);
        while (row.findViewById(R.id.check_choose) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.check_choose).performClick();
    }
}

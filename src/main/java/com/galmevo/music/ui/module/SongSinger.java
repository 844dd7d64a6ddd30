/*
 * Holds a singer's name and the ids of that singer's songs, with no logic of its own.
 */
package com.galmevo.music.ui.module;

import java.util.ArrayList;

public class SongSinger {
	public String singerName;
	public ArrayList<Integer> songIds;
}

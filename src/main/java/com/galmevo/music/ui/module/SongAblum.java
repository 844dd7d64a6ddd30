/*
 * Holds an album's name, its singer and the ids of its songs, with no logic of its own.
 */
package com.galmevo.music.ui.module;

import java.util.ArrayList;

public class SongAblum {
	public String ablumName;
	public String Singer;
	public ArrayList<Integer> songIds;
}

package com.ixnezo.clib;

/**
 * A song of the pad's music.
 */
public class PadMusicItem {
	public int id;
	public String name;
	public String singer;
	public String album;
}

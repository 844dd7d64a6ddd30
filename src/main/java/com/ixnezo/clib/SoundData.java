package com.ixnezo.clib;

/**
 * Sound recorded by a camera: PCM data, its sample rate, bits and channels.
 */
public class SoundData {
	public int samples;
	public int bits;
	public int channels;
	public byte[] data;
}

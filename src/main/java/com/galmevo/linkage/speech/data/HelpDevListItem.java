/*
 * Describes one help-list row by image, device name and description, ordering rows by
 * case-sensitive String.compareTo on devName.
 */
package com.galmevo.linkage.speech.data;

import android.support.annotation.NonNull;

public class HelpDevListItem implements Comparable<HelpDevListItem>
{
	public int imgRes;
	public String devName;
	public String desc;

	public HelpDevListItem(int res, String name, String descStr)
	{
		imgRes = res;
		devName = name;
		desc = descStr;
	}

	@Override
	public int compareTo(@NonNull HelpDevListItem item2)
	{
		return this.devName.compareTo(item2.devName);
	}
}

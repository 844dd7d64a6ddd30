/*
 * Holds one group of bind items and gives it a deep clone.
 */
package com.galmevo.smartbox.data;

public class ClibBindGroup implements Cloneable{

	public ClibBindItem []mBindItems;

	@Override
	protected ClibBindGroup clone() throws CloneNotSupportedException {
		ClibBindGroup bindGroup = (ClibBindGroup) super.clone();
		if (mBindItems != null)
		{
			// The array is copied and then each element is cloned, so the copy shares no items;
			// every element must be non-null.
			bindGroup.mBindItems = mBindItems.clone();
			for (int i = 0; i < mBindItems.length; i++) {
				bindGroup.mBindItems[i] = mBindItems[i].clone();
			}
		}
		return bindGroup;
	}
	
	public static String[] memberSequence(){
		return new String[]{
			"mBindItems"
		};
	}
}

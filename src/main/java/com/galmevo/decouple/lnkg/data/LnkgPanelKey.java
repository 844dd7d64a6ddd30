/*
 * A serializable scene panel key: its id, name and validity flag.
 */
package com.galmevo.decouple.lnkg.data;

import java.io.Serializable;

public class LnkgPanelKey implements Serializable {
	public int mKeyId;
	public String mName;
	public boolean mValid;
}

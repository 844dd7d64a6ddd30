package com.ixnezo.clib;

/**
 * The gateway's backups in the cloud.
 */
public class TmGInfo {
	public TmGBackUpListItem[] backup_list;
}

package com.ixnezo.clib;

/**
 * The gateway's configuration backups. support: bit n set when action n is supported (see
 * RFGWConfigManagerActivity's CONFIG_BACKUP_ constants).
 */
public class DevConfigBackupInfo {
	public int support;
	public DevConfigBackupItem[] item;

	public boolean isSupport(byte action) {
		return (support & (1 << action)) != 0;
	}
}

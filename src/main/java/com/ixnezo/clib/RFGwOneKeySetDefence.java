/*
 * Carries the arm or disarm flag of a one-key gateway command.
 */
package com.ixnezo.clib;

public class RFGwOneKeySetDefence {
	public boolean defense;
}

/*
 * Marker type for linkage rule actions that adds only Java serialization.
 */
package com.galmevo.lnkg.parse;

import java.io.Serializable;

public interface LnkgRuleAction extends Serializable {
}

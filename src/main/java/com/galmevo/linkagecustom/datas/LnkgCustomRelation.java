/*
 * Names the two allowed rule relations and accepts a string only if it is exactly "and" or "or",
 * case-sensitive.
 */
package com.galmevo.linkagecustom.datas;

public final class LnkgCustomRelation {
	public static final String RELATION_AND = "and";
	public static final String RELATION_OR = "or";

	public static boolean checkRelationValid(String relation){
		return RELATION_AND.equals(relation) || RELATION_OR.equals(relation);
	}
}

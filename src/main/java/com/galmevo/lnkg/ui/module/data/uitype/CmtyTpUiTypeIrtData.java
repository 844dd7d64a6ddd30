/*
 * Declares an empty class with no fields or methods.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

public class CmtyTpUiTypeIrtData { }

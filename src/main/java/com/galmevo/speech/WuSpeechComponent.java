/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.galmevo.speech;

public abstract class WuSpeechComponent 
{
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixnezo.http;

public class WidgetHttp {
}

/*
 * Reports whether a pullable view's content is scrolled to its top or bottom edge.
 */
package com.galmevo.view.recyview.pull.impl;

public interface IPull {

    boolean isScrolledToTop();
    boolean isScrolledToBottom();
}

/*
 * The four places the tab menu can go: bottom, top, left or right.
 */
package com.ixrelix.core.frame;

/**
 * Where the frame puts its tab menu (CoreConfig.menuPos).
 */
public enum MenusPosition {
    BOTTOM, TOP, LEFT, RIGHT
}

package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API, which no registry reached here serves: the abstract full-screen
 * Canvas that the game canvas extends. The game sets full-screen mode itself.
 */
public abstract class FullCanvas extends Canvas {
}

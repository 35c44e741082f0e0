/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It holds only what the
 * game uses: a Canvas that fills the whole screen from the moment it is constructed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}

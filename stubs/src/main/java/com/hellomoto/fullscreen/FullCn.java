// Stand-in for the phone maker's full-screen Canvas, which no registry serves.
// Written from its callers: it hands each key event to the upper-case hooks the games override.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

    protected FullCn() {
    }

    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        KEYREPEATED(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }

    protected void KEYPRESSED(int keyCode) {
    }

    protected void KEYREPEATED(int keyCode) {
    }

    protected void KEYRELEASED(int keyCode) {
    }
}

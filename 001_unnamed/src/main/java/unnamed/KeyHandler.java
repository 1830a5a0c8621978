package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Maps phone key events onto input fields of one Chopper, so the game loop can poll state instead
 * of handling events.
 */
public class KeyHandler
{
  public Chopper target;

  /**
   * Creates a KeyHandler instance linked to a Chopper object
   */
  public KeyHandler(Chopper target) {
    this.target = target;
  }

  /**
   * Digit and star keys are matched by key code first; only other keys fall through to the game
   * action, so a key that is both a digit and a direction takes the digit meaning.
   */
  public final void onPress(int keyCode, int gameAction) {
    switch (keyCode) {
      case Canvas.KEY_STAR:
        target.starKey = 1;
        break;

      case Canvas.KEY_NUM0:
        target.zeroKey = 1;
        break;

      case Canvas.KEY_NUM1:
        target.oneKey = true;
        break;

      case Canvas.KEY_NUM2:
        target.upPressed = true;
        break;

      case Canvas.KEY_NUM3:
        target.threeKey = true;
        break;

      case Canvas.KEY_NUM4:
        target.leftPressed = true;
        break;

      case Canvas.KEY_NUM5:
        target.fireState = 1;
        break;

      case Canvas.KEY_NUM6:
        target.rightPressed = true;
        break;

      case Canvas.KEY_NUM7:
        target.sevenKey = true;
        break;

      case Canvas.KEY_NUM8:
        target.downPressed = true;
        break;

      case Canvas.KEY_NUM9:
        target.nineKey = true;
        break;

      // Key codes not handled above are resolved by their game action, so devices with separate
      // arrow or select keys still steer and fire.
      default:
        switch (gameAction) {
          case Canvas.UP:
            target.upPressed = true;
            break;

          case Canvas.LEFT:
            target.leftPressed = true;
            break;

          case Canvas.RIGHT:
            target.rightPressed = true;
            break;

          case Canvas.DOWN:
            target.downPressed = true;
            break;

          case Canvas.FIRE:
            target.fireState = 1;
            break;

          // Returning here skips onStateChanged, so only recognised keys notify.
          default:
            // unknown keys don't change the state
            return;
        }
    }

    onStateChanged();
  }

  /**
   * Star, zero and fire use 1 on press and 3 on release instead of a boolean; the Chopper can tell
   * a release apart from never pressed.
   */
  public final void onRelease(int keyCode, int gameAction) {
    switch (keyCode) {
      case Canvas.KEY_STAR:
        target.starKey = 3;
        break;

      case Canvas.KEY_NUM0:
        target.zeroKey = 3;
        break;

      case Canvas.KEY_NUM1:
        target.oneKey = false;
        break;

      case Canvas.KEY_NUM2:
        target.upPressed = false;
        break;

      case Canvas.KEY_NUM3:
        target.threeKey = false;
        break;

      case Canvas.KEY_NUM4:
        target.leftPressed = false;
        break;

      // KEY_NUM5 has no release case here, so it falls to its game action; a 5 that maps to FIRE
      // sets fireState to 3 that way.
      case Canvas.KEY_NUM6:
        target.rightPressed = false;
        break;

      case Canvas.KEY_NUM7:
        target.sevenKey = false;
        break;

      case Canvas.KEY_NUM8:
        target.downPressed = false;
        break;

      case Canvas.KEY_NUM9:
        target.nineKey = false;
        break;

      default:
        switch (gameAction) {
          case Canvas.UP:
            target.upPressed = false;
            break;

          case Canvas.LEFT:
            target.leftPressed = false;
            break;

          case Canvas.RIGHT:
            target.rightPressed = false;
            break;

          case Canvas.DOWN:
            target.downPressed = false;
            break;

          case Canvas.FIRE:
            target.fireState = 3;
            break;

          default:
            // unknown keys don't change the state
            return;
        }
    }

    onStateChanged();
  }

  /**
   * Hook for subclasses, called after every recognised press or release.
   */
  public void onStateChanged() {
  }
}

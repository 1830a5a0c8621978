/*
 * Turns key presses and releases into flags on a Chopper: a press sets a boolean to true or a
 * state field to 1, and the matching release sets it to false or 3. Star and the number keys are
 * matched by key code first. Only other keys fall through to the game action, where UP, LEFT,
 * RIGHT, DOWN and FIRE set the same fields as keys 2, 4, 6, 8 and 5.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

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
   * A recognised key changes exactly one field before onStateChanged runs; an unknown key code
   * with an unknown game action returns early and skips the hook.
   */
  public final void onPress(int keyCode, int gameAction) {
    switch (keyCode) {
      case Canvas.KEY_STAR:
        target.dropState = 1;
        break;

      case Canvas.KEY_NUM0:
        target.urgent = 1;
        break;

      case Canvas.KEY_NUM1:
        target.pressedB = true;
        break;

      case Canvas.KEY_NUM2:
        target.movingRight = true;
        break;

      case Canvas.KEY_NUM3:
        target.pressedC = true;
        break;

      case Canvas.KEY_NUM4:
        target.climbing = true;
        break;

      case Canvas.KEY_NUM5:
        target.fireState = 1;
        break;

      case Canvas.KEY_NUM6:
        target.descending = true;
        break;

      case Canvas.KEY_NUM7:
        target.pressedA = true;
        break;

      case Canvas.KEY_NUM8:
        target.movingLeft = true;
        break;

      case Canvas.KEY_NUM9:
        target.pressedD = true;
        break;

      default:
        switch (gameAction) {
          case Canvas.UP:
            target.movingRight = true;
            break;

          case Canvas.LEFT:
            target.climbing = true;
            break;

          case Canvas.RIGHT:
            target.descending = true;
            break;

          case Canvas.DOWN:
            target.movingLeft = true;
            break;

          case Canvas.FIRE:
            target.fireState = 1;
            break;

          default:
            // unknown keys don't change the state
            return;
        }
    }

    onStateChanged();
  }

  /**
   * Mirrors onPress field for field, but writes 3 rather than 1 to dropState, urgent and
   * fireState, so those fields tell a release from a press.
   */
  public final void onRelease(int keyCode, int gameAction) {
    switch (keyCode) {
      case Canvas.KEY_STAR:
        target.dropState = 3;
        break;

      case Canvas.KEY_NUM0:
        target.urgent = 3;
        break;

      case Canvas.KEY_NUM1:
        target.pressedB = false;
        break;

      case Canvas.KEY_NUM2:
        target.movingRight = false;
        break;

      case Canvas.KEY_NUM3:
        target.pressedC = false;
        break;

      case Canvas.KEY_NUM4:
        target.climbing = false;
        break;

      // KEY_NUM5 is released by key code, like its press; it sets fireState to 3 as the FIRE game
      // action does.
      case Canvas.KEY_NUM5:
        target.fireState = 3;
        break;

      case Canvas.KEY_NUM6:
        target.descending = false;
        break;

      case Canvas.KEY_NUM7:
        target.pressedA = false;
        break;

      case Canvas.KEY_NUM8:
        target.movingLeft = false;
        break;

      case Canvas.KEY_NUM9:
        target.pressedD = false;
        break;

      default:
        switch (gameAction) {
          case Canvas.UP:
            target.movingRight = false;
            break;

          case Canvas.LEFT:
            target.climbing = false;
            break;

          case Canvas.RIGHT:
            target.descending = false;
            break;

          case Canvas.DOWN:
            target.movingLeft = false;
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
   * Empty hook run after each recognised press or release; a subclass can override it to react
   * once the Chopper fields are set.
   */
  public void onStateChanged() {
  }
}

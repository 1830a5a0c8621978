/*
 * Drives a two-item language menu and a skippable intro through the shared tick counter. At tick
 * 64, updateMenu moves the selection with keys or taps; on confirm it stores the choice in
 * Midlet.language, saves it as a one-byte "lang" record and moves tick past 64. At any other tick,
 * a confirm press skips tick ahead. benchmark times three loops on an offscreen image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
   static Image sampleImage;
   static Image tileImage;
   public static Image image;
   public static int menuY = GameScreen.halfHeight;
   static int tick = 0;
   public static int selection;
   static long fillTime;
   static long arithmeticTime;
   static long imageTime;
   static int counter;
   static int step = 1;

   static void updateMenu() {
      if (tick == 64) {
         if (GameScreen.pointerTapped) {
            GameScreen.clearKeys();
            GameScreen.pointerTapped = false;
            if (GameScreen.pointerX > GameScreen.centerX - 30 && GameScreen.pointerX < GameScreen.centerX + 30) {
               for(int index = 0; index < 2; ++index) {
                  // Item i is hit when y lies strictly between halfHeight-15+15i and that value
                  // plus 14. With halfHeight 104, item 0 covers y 90 to 102 and item 1 covers y
                  // 105 to 117.
                  if (GameScreen.pointerY > GameScreen.halfHeight - 15 + index * 15 && GameScreen.pointerY < GameScreen.halfHeight - 15 + index * 15 + 14) {
                     // Tapping the item already selected confirms it, like key 5; tapping the
                     // other item only selects it.
                     if (index == selection) {
                        GameScreen.keyPressed[5] = true;
                     } else {
                        selection = index;
                     }
                  }
               }
            }
         }

         // With only two items, the forward keys 2 and 4 and the back keys 8 and 6 all just toggle
         // between 0 and 1.
         if (GameScreen.keyPressed[2] || GameScreen.keyPressed[4]) {
            ++selection;
            if (selection > 1) {
               selection = 0;
            }
         } else if (!GameScreen.keyPressed[8] && !GameScreen.keyPressed[6]) {
            if (GameScreen.keyPressed[5] || GameScreen.keyPressed[12] || GameScreen.keyPressed[13]) {
               Midlet.language = selection;
               byte[] data;
               (data = new byte[1])[0] = (byte)Midlet.language;
               Midlet.saveRecord("lang", data);
               // Moves tick to 65, so the menu branch stops running.
               ++tick;
            }
         } else {
            --selection;
            if (selection < 0) {
               selection = 1;
            }
         }
      } else {
         if (GameScreen.pointerTapped) {
            GameScreen.keyPressed[5] = true;
         }

         if (GameScreen.keyPressed[5] || GameScreen.keyPressed[12] || GameScreen.keyPressed[13]) {
            // A tick below 30 jumps to 30, a tick from 30 to 59 jumps to 60, and 60 and above is
            // left alone.
            if (tick < 30) {
               tick = 30;
            } else if (tick < 60) {
               tick = 60;
            }
         }
      }

      GameScreen.clearKeyPresses();
   }

   // Times triangle filling, image drawing and integer arithmetic
   static final void benchmark() {
      Image offscreen = Image.createImage(100, 100);
      Graphics graphics = offscreen.getGraphics();
      long start = System.currentTimeMillis();

      int i;
      for(i = 0; i < 2000; ++i) {
         graphics.setColor(16724465);
         graphics.fillTriangle(3, 3, 30, 30, 80, 80);
      }

      fillTime = System.currentTimeMillis() - start;
      start = System.currentTimeMillis();

      for(i = 0; i < 1000; ++i) {
         graphics.drawImage(sampleImage, 0, 0, 0);
      }

      // Scaled by screen area over 1000: 50 ms on a 176x208 screen gives 50*36608/1000 = 1830.
      imageTime = (System.currentTimeMillis() - start) * (long)(GameScreen.width * GameScreen.height) / 1000L;
      start = System.currentTimeMillis();

      for(i = 0; i < 30000; ++i) {
         arithmeticTime = (long)((322 + i) * 24 / 28 * 23 / 7);
      }

      arithmeticTime = System.currentTimeMillis() - start;
   }
}

/*
 * Shows one help or credits page. loadStage picks the page, loads two arrow images and the page
 * picture, wraps the page's text for the current language and works out where the text block
 * starts. paintHelp draws a black background, the picture, the arrows and the text, and
 * releaseStage drops what was loaded. paintHelp reads stageImage and wrappedLines without checks,
 * so loadStage must have run since the last releaseStage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen {
   public static int phase;
   public static int stage;
   private static int lineIndex;
   private static int textY;
   private static Image[] arrowImages;
   private static Image stageImage;
   static int arrowOffset;
   static int arrowStep = 1;
   public static int returnScene = 3;
   public static boolean hideArrows;
   /**
    * Indexed [language][page], with the language taken from Midlet.language. Each language has 12
    * pages, so loadStage only accepts page 0 to 11.
    */
   public static final String[][] helpTexts = new String[][]{
      {
         "Dùng các phím mũi tên hoặc các phím 2,4,6,8 để di chuyển nhân vật.",
         "Khi đang đứng phía sau lưng tên lính gác, bấm 5 để tấn công.",
         "Bấm phím 5 để gạt công tắc mở thang máy, cửa hay các thiết bị khác.",
         "Bấm 5 trước cánh cửa lớn để mở khóa, bấm 2 để vào cửa qua màn. Lưu ý tìm chìa khóa trước.",
         "Cẩn thận với bọn chó săn và lính gác. Có thể dùng nhiều cách tiêu diệt chúng.",
         "Bạn có thể nấp vào những cái lỗ trên tường bằng cách ấn phím 2.",
         "Đối với các bẫy hồng ngoại, đứng yên khi vệt sáng di chuyển sẽ an toàn.",
         "Nhấn và giữ phím 5 để chọi lựu đạn. Nếu hết lựu đạn bạn có thể quay lại chỗ cũ lấy.",
         "Để gỡ bom, đứng cạnh nó và bấm 5 ngay khi đèn xanh bật sáng.",
         "Thiết kế, phát triển bởi Sample Studio - 2007",
         "Special thanks to: Team One, Stonecraft, Pixel Labs, Example Corp.",
         "For my family and my friends."
      },
      {
         "Using direction key or key 2,4,6,8 for moving character.",
         "Press 5 to attack the guard when you stand behind him.",
         "Press 5 to activate elevator, electric gate or other device.",
         "When stand in front of the door, press 5 to unlock it. But you must find the key first.",
         "Be careful with robot dogs and guards. There're many way to kill them.",
         "You can hide yourself in the black hole by press key 2.",
         "You will be safe if you not move when the ray pass by yourself.",
         "Press and hold key 5 to throw grenade.",
         "Press 5 as soon as the light turn GREEN to deactivate the bomb.",
         "Designed and developed by Sample Studio - 2007",
         "Special thanks to: Team One, Stonecraft, Pixel Labs, Example Corp.",
         "For my family and my friends."
      }
   };
   public static final String[][] storyTexts = new String[][]{
      {
         "ngày 15.10.2007. Tại một nhà tù ở một vùng hẻo lánh..",
         "có một tên tù nhân đang tìm cách vượt ngục!",
         ".. cố lên, sắp thoát rồi ..",
         "nhưng ..",
         ".. haha, mày nghĩ là mày có thể thoát được sao?",
         ".. nó mà lên đây, tao sẽ bắn trước!",
         "bỗng nhiên..",
         "...a..a..a...",
         "cứu tôi với...",
         "thoát rồi! cuộc sống tự do đang chờ ta!",
         "cái quái gì thế này !",
         "...a..a..a...",
         "đây là đâu nhỉ?"
      },
      {
         "15.10.2007. At a far away prison..",
         "A prisoner try to escape...",
         ".. come on, man, for free ..",
         "but ..",
         ".. haha, do you think you can run out so easily?",
         ".. hey, i will shoot him!",
         "suddenly..",
         "...a..a..a...",
         "help help...",
         "yeah! a free life is waiting for me!",
         "what the hell!",
         "...a..a..a...",
         "where am I?"
      }
   };
   private static String[] wrappedLines;

   public static void loadStage(int stageIndex) {
      stage = stageIndex;
      arrowImages = new Image[2];

      try {
         arrowImages[0] = Image.createImage("/u/arr0.png");
         arrowImages[1] = Image.createImage("/u/arr1.png");
         // Pages below 10 each have their own picture named from the index, so page 3 loads
         // "/u/h3.png"; pages 10 and 11 share one picture.
         if (stageIndex < 10) {
            stageImage = Image.createImage(new StringBuffer("/u/h").append(stageIndex).append(".png").toString());
         } else {
            stageImage = Image.createImage("/u/t.png");
         }
      } catch (Exception e) {
         // Any failed image load ends the application instead of showing a partial page.
         Midlet.instance.quit();
      }

      // The wrap width is the screen width less 20, capped at 150: width 128 gives 108, and width
      // 176 gives 156, which is capped to 150.
      int wrapWidth = GameScreen.width - 20 > 150 ? 150 : GameScreen.width - 20;
      wrappedLines = Midlet.wrapText(helpTexts[Midlet.language][stageIndex], wrapWidth);
      // Centres the text block in the space under the picture, whose bottom edge is at thirdHeight
      // plus half its height; lines are 15 px apart. With height 208, thirdHeight 69, picture
      // height 60 and 3 lines: (208-99)/2 = 54, plus 30 plus 69 gives 153, less 45/2 = 22 gives
      // 131.
      textY = (GameScreen.height - (GameScreen.thirdHeight + stageImage.getHeight() / 2)) / 2 + stageImage.getHeight() / 2 + GameScreen.thirdHeight - 15 * wrappedLines.length / 2;
   }

   public static void releaseStage() {
      arrowImages = null;
      stageImage = null;
      wrappedLines = null;
      System.gc();
   }

   public static void paintHelp(Graphics graphics) {
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen.width + 1, GameScreen.height + 1);
      // Anchor 3 is HCENTER|VCENTER, so the picture is centred on (centerX, thirdHeight).
      graphics.drawImage(stageImage, GameScreen.centerX, GameScreen.thirdHeight, 3);
      if (stage != 0 && !hideArrows) {
         // Not drawn on page 0. Anchor 24 is TOP|RIGHT, so the arrow's right edge sits at x 20
         // plus arrowOffset, 5 px from the top.
         graphics.drawImage(arrowImages[0], 20 + arrowOffset, 5, 24);
      }

      if (stage != 11 && stage != 9 && !hideArrows) {
         // Not drawn on pages 9 and 11. Anchor 0 acts as TOP|LEFT, so the arrow's left edge is 20
         // plus arrowOffset in from the right side.
         graphics.drawImage(arrowImages[1], GameScreen.width - 20 - arrowOffset, 5, 0);
      }

      // Line i is drawn at textY + 15*i, matching the 15 px spacing used to compute textY; the
      // static lineIndex serves as the counter.
      for(lineIndex = wrappedLines.length - 1; lineIndex >= 0; --lineIndex) {
         Midlet.drawText(graphics, wrappedLines[lineIndex], GameScreen.centerX, textY + lineIndex * 15, 2);
      }

      // Leaves the clip covering the whole screen for whatever is drawn next.
      graphics.setClip(0, 0, GameScreen.width + 1, GameScreen.height + 1);
   }
}

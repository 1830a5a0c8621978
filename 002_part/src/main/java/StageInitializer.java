/**
 * Loads the stage 0 assets on a minimum-priority thread, raising Messages.progress to 30, 50 and
 * 80 along the way. It then sets view sizes from the screen, places the camera at a fixed x 696, y
 * 0 clamped into the map, and records the first visible tile. Finally it switches GameScreen.scene
 * to 9 and clears input.
 */
final class StageInitializer implements Runnable {
   public final void run() {
      Thread.currentThread().setPriority(1);
      Messages.progress = 30;
      GameData.loadSprites(0);
      Messages.progress = 50;
      GameData.loadTileSheet();
      GameData.loadTiles();
      GameData.setupStage(0);
      Messages.progress = 80;
      GameData.loadMap(0);
      GameData.initItemImages();
      GameData.scrollX = GameScreen.width;
      GameData.scrollY = GameScreen.height - 20;
      GameData.halfWidth = GameData.scrollX / 2;
      GameData.vanishY = GameData.scrollY / 2;
      GameData.anchorY = 3 * GameData.scrollY / 4;
      GameData.menuState = GameData.scrollX / 6;
      GameData.cameraZoom = GameData.scrollX / GameData.tileSize2 + 1;
      GameData.shakeAmount = 6;
      // Adds one more tile when the width is not a multiple of 24. With tileSize2 24 and width
      // 176, 176/24+1 is 8, which is then raised to 9.
      if (GameData.scrollX % 24 != 0) {
         ++GameData.cameraZoom;
      }

      GameData.vibrationFlag = (GameData.mapWidth - 1) * GameData.tileSize2 - GameScreen.width;
      GameData.languageIndex = (GameData.mapHeight - 1) * GameData.tileSize2 - 100;
      GameData.viewX = 696;
      GameData.cameraX = 696;
      GameData.viewY = 0;
      GameData.cameraY = 0;
      if (GameData.cameraX < 0) {
         GameData.cameraX = 0;
      }

      if (GameData.cameraX > GameData.vibrationFlag) {
         GameData.cameraX = GameData.vibrationFlag;
      }

      if (GameData.cameraY < 0) {
         GameData.cameraY = 0;
      }

      if (GameData.cameraY > GameData.languageIndex) {
         GameData.cameraY = GameData.languageIndex;
      }

      GameData.tileStartX = GameData.cameraX / GameData.tileSize2;
      GameData.tileStartY = GameData.cameraY / GameData.tileSize2;
      GameScreen.scene = 9;
      GameScreen.clearKeyPresses();
      GameScreen.clearKeys();
   }
}

import com.hellomoto.fullscreen.FullCn;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that paints whichever scene is active. Most of the state it reads is static
 * and lives in Game and the other scene classes.
 */
public final class GameScreen extends FullCn implements Runnable 
{
    /**
     * Shared handle to the single canvas, so other classes can reach it without passing it around.
     */
    static GameScreen instance;
    
    /**
     * Selects the branch taken in paint: 1 is play, 2 menu, 3 options, 4 loading, 5 splash, 6
     * result, 7 help, 8 game over and 9 stage. Any other value paints nothing.
     */
    static int scene;
    /**
     * Screen size and its centre, used by the full-screen scenes. Fills use width + 1 and height +
     * 1 so the last row and column are covered too.
     */
    static int width;
    static int height;
    static int centerX;
    static int centerY;
    
    /**
     * Vertical position of the "GAME OVER" text in scene 8.
     */
    static int gameOverY;
    
    /**
     * Paints one frame for the current scene. Scene 1 paints the world in layers, so the order of
     * the blocks below decides what covers what.
     */
    protected final void paint(Graphics g) 
    {
        switch (scene)
        {
            case 1:
                // Clips to the view. The extra row keeps the bottom edge inside the clip.
                g.setClip(0, 0, Game.viewWidth, Game.viewHeight + 1); // sets clip rectangle
                // From here on, drawing uses world coordinates. Screen coordinates computed later
                // must have the camera added back before they are drawn.
                g.translate(-Game.cameraX, -Game.cameraY); // translates the scene coordinate
                // The end values are exclusive. All three tile loops below share this range, so it
                // must be set before them.
                Game.tileEndX = Game.tileStartX + Game.visibleTilesX; // scene loop range
                Game.tileEndY = Game.tileStartY + Game.visibleTilesY; // scene loop range
                // Draws the exit only when its box overlaps the view. The margins of 27 to each
                // side and 38 below match the area the exit drawing covers.
                if (Game.cameraX <= Game.exitX + 27
                    && Game.cameraX + Game.viewWidth >= Game.exitX - 27
                    && Game.cameraY <= Game.exitY + 38
                    && Game.cameraY + Game.viewHeight >= Game.exitY) 
                {
                    g.setColor(0);
                    // Fills the opening black first, so the two side images are drawn over a solid
                    // background.
                    g.fillRect(Game.exitX - Game.exitHalfWidth, Game.exitY, Game.exitHalfWidth << 1, 38);
                    // The left half is anchored by its right edge and the right half by its left
                    // edge, so the two halves meet the filled gap from outside.
                    g.drawImage(Game.exitImages[0], Game.exitX - Game.exitHalfWidth, Game.exitY, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(Game.exitImages[1], Game.exitX + Game.exitHalfWidth, Game.exitY, 0);
                }
                // The background goes first so the tiles drawn next cover it.
                Game.drawBackground(g);
                for (int tileX = Game.tileStartX; tileX < Game.tileEndX; tileX++) 
                {
                    for (int tileY = Game.tileStartY; tileY < Game.tileEndY; tileY++) 
                    {
                        // Map cells are stored one-based, so subtracting one gives the image
                        // index. Rows are mapWidth cells long.
                        Game.tileValue = Game.tileMap[tileY * Game.mapWidth + tileX] - 1;
                        if (Game.perspective)
                        {
                            // flag 0x20 selects the alternate tile image
                            if ((Game.heightAt(tileX, tileY) & 0X20) == 32) 
                            {
                                // In perspective mode, tiles with the 0x20 height flag use the
                                // image ten places further along, and the normal image is skipped.
                                g.drawImage(Game.tileImages[Game.tileValue + 10], Game.tileSize * tileX, Game.tileSize * tileY, 0);
                                continue;
                            }
                        }
                        g.drawImage(Game.tileImages[Game.tileValue], Game.tileSize * tileX, Game.tileSize * tileY, 0);
                    }
                }
                // Flat pass for blocks. Type 1 and type 2 have their own images, and every other
                // type shares image 6. The perspective pass further down draws these again as
                // projected layers.
                for (Game.index = 0; Game.index < Game.blockCount; Game.index++) 
                {
                    // A block is culled by its top-left corner only, so one whose corner is just
                    // off the left or top edge is not drawn.
                    if (Game.blockX[Game.index] <= Game.cameraX + Game.viewWidth
                        && Game.cameraX <= Game.blockX[Game.index]
                        && Game.blockY[Game.index] <= Game.cameraY + Game.viewHeight
                        && Game.cameraY <= Game.blockY[Game.index]) 
                    {
                        if (Game.blockType[Game.index] == 1) 
                        {
                            g.drawImage(Game.blockImages[0], Game.blockX[Game.index],
                                        Game.blockY[Game.index], 0);
                            continue;
                        }
                        if (Game.blockType[Game.index] == 2) 
                        {
                            g.drawImage(Game.blockImages[1], Game.blockX[Game.index],
                                        Game.blockY[Game.index], 0);
                            continue;
                        }
                        g.drawImage(Game.blockImages[6], Game.blockX[Game.index], Game.blockY[Game.index], 0);
                    }
                }
                // Flat pass for carts. The wheel pair for state 1 or state 2 goes down first. The
                // body is drawn here only without perspective, because the perspective pass draws
                // its own body.
                for (Game.index = 0; Game.index < Game.cartCount; Game.index++) 
                {
                    // Cull box: 28 pixels to the right of the cart's x and 5 below its y.
                    if (Game.cartX[Game.index] <= Game.cameraX + Game.viewWidth
                        && Game.cameraX <= Game.cartX[Game.index] + 28
                        && Game.cartY[Game.index] <= Game.cameraY + Game.viewHeight
                        && Game.cameraY <= Game.cartY[Game.index] + 5) 
                    {
                        if (Game.cartState[Game.index] == 1) 
                        {
                            g.drawImage(Game.cartImages[1],
                                        Game.cartX[Game.index] + 6, Game.cartY[Game.index] + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(Game.cartImages[1],
                                        Game.cartX[Game.index] + 38, Game.cartY[Game.index] + 10, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (Game.cartState[Game.index] == 2) 
                        {
                            g.drawImage
                                (Game.cartImages[2], Game.cartX[Game.index] + 6, Game.cartY[Game.index] + 10, Graphics.TOP | Graphics.LEFT);
                            g.drawImage
                                (Game.cartImages[2], Game.cartX[Game.index] + 38, Game.cartY[Game.index] + 10, Graphics.TOP | Graphics.LEFT);
                        }
                        if (!Game.perspective)
                            g.drawImage
                                (Game.cartImages[0], Game.cartX[Game.index], Game.cartY[Game.index], Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Barrier posts in the flat layer. Each barrier spans barrierLeft to barrierRight
                // and reaches 48 pixels above barrierY.
                for (Game.index = 0; Game.index < Game.barrierCount; Game.index++) 
                {
                    if (Game.barrierLeft[Game.index] <= Game.cameraX + Game.viewWidth
                        && Game.cameraX <= Game.barrierRight[Game.index]
                        && Game.barrierY[Game.index] - 48 <= Game.cameraY + Game.viewHeight
                        && Game.cameraY <= Game.barrierY[Game.index]) 
                    {
                        for (int post = 0;
                             post < Game.barrierPostX[Game.index].length; post++) 
                        {
                            // The line colour depends on the post state: state 0 gets one colour
                            // and any other state gets the second.
                            if (Game.barrierState[Game.index][post] == 0)
                                g.setColor(47872);
                            else
                                g.setColor(12255232);
                            g.drawImage(Game.barrierImage, Game.barrierPostX[Game.index][post],
                                        Game.barrierY[Game.index] - 3, 0);
                            // The vertical line runs from 47 to 3 pixels above the barrier base,
                            // offset 2 pixels into the post image.
                            g.drawLine(Game.barrierPostX[Game.index][post] + 2,
                                       Game.barrierY[Game.index] - 47,
                                       Game.barrierPostX[Game.index][post] + 2,
                                       Game.barrierY[Game.index] - 3);
                        }
                    }
                }
                // The key is drawn only while it has not been taken (keyState 0). It is raised by
                // keyBounce, and the second image is added only when keyBounce is 1.
                if (Game.cameraX <= Game.keyX && Game.cameraX + Game.viewWidth >= Game.keyX
                    && Game.cameraY <= Game.keyY && Game.cameraY + Game.viewHeight >= Game.keyY
                    && Game.keyState == 0) 
                {
                    g.drawImage(Game.keyImages[0], Game.keyX, Game.keyY - Game.keyBounce,
                                Graphics.TOP | Graphics.HCENTER);
                    if (Game.keyBounce == 1)
                        g.drawImage(Game.keyImages[1], Game.keyX, Game.keyY - Game.keyBounce,
                                    Graphics.TOP | Graphics.HCENTER);
                }
                // A rope runs at a slant from its start to its end point, then hangs straight down
                // for ropeLength minus ropeUsed.
                for (Game.index = 0; Game.index < Game.ropeCount; Game.index++) 
                {
                    if (Game.cameraY <= Game.ropeStartY[Game.index] + Game.ropeLength[Game.index]
                        && Game.cameraY + Game.viewHeight >= Game.ropeStartY[Game.index]
                        && Game.cameraX + Game.viewWidth >= Game.ropeStartX[Game.index] - 24
                        && Game.cameraX <= Game.ropeStartX[Game.index] + 24) 
                    {
                        if (Game.perspective) 
                        {
                            // The slanted part is drawn as an image every 12 pixels, with x
                            // interpolated linearly along the slant. For example, a start of (100,
                            // 0), an end of (124, 48) and ropeY 24 give x = 100 + 24 * 24 / 48 =
                            // 112. If startY equals endY, the loop does not run, so the division
                            // is never reached.
                            for (int ropeY = Game.ropeStartY[Game.index];
                                 ropeY < Game.ropeEndY[Game.index]; ropeY += 12) 
                            {
                                g.drawImage
                                    (Game.ropeImages[Game.ropeType[Game.index]], Game.ropeStartX[Game.index]
                                     + (Game.ropeEndX[Game.index] - Game.ropeStartX[Game.index])
                                     * (ropeY - Game.ropeStartY[Game.index]) / (Game.ropeEndY[Game.index]
                                                                               - Game.ropeStartY[Game.index]),
                                     ropeY, Graphics.TOP | Graphics.LEFT);
                            }
                            // The hanging part is drawn in the same 12-pixel steps, straight below
                            // the end point.
                            for (int ropeY = Game.ropeEndY[Game.index];
                                 ropeY < (Game.ropeEndY[Game.index] + Game.ropeLength[Game.index]
                                          - Game.ropeUsed[Game.index]); ropeY += 12)
                                g.drawImage(Game.ropeImages[Game.ropeType[Game.index]], Game.ropeEndX[Game.index], ropeY, 
                                            Graphics.TOP | Graphics.LEFT);
                        } 
                        else 
                        {
                            // Without perspective, the rope is two 1-pixel lines side by side in
                            // two colours, giving a 2-pixel rope.
                            g.setColor(723200);
                            g.drawLine(Game.ropeStartX[Game.index], Game.ropeStartY[Game.index], Game.ropeEndX[Game.index], Game.ropeEndY[Game.index]);
                            g.drawLine(Game.ropeEndX[Game.index], Game.ropeEndY[Game.index], Game.ropeEndX[Game.index], 
                                       (Game.ropeEndY[Game.index] + (Game.ropeLength[Game.index] - Game.ropeUsed[Game.index])));
                            g.setColor(2564882);
                            g.drawLine(Game.ropeStartX[Game.index] + 1, Game.ropeStartY[Game.index], Game.ropeEndX[Game.index] + 1, 
                                       Game.ropeEndY[Game.index]);
                            g.drawLine(Game.ropeEndX[Game.index] + 1, Game.ropeEndY[Game.index], Game.ropeEndX[Game.index] + 1, 
                                       (Game.ropeEndY[Game.index] + (Game.ropeLength[Game.index] - Game.ropeUsed[Game.index])));
                        }
                    }
                }
                if (Game.nodesVisible) 
                {
                    // Every pair of the five nodes is visited once (other > index). A link value
                    // of 0 means the pair is not connected, 1 picks the first colour and anything
                    // else the second.
                    for (Game.index = 0; Game.index < 5; Game.index++) 
                    {
                        for (int other = Game.index + 1; other < 5;
                             other++) 
                        {
                            if (Game.nodeLinks[Game.index][other] != 0) 
                            {
                                if (Game.alarmLevel >= 1)
                                    g.setColor(10288896);
                                if (Game.nodeLinks[Game.index][other] == 1)
                                    g.setColor(2903622);
                                else
                                    g.setColor(16734549);
                                g.drawLine(Game.nodeX[Game.index],
                                           Game.nodeY[Game.index],
                                           Game.nodeX[other],
                                           Game.nodeY[other]);
                            }
                        }
                    }
                    // Node images are culled against the full screen size, not the view size.
                    for (Game.index = 0; Game.index < 5; Game.index++) 
                    {
                        if (Game.nodeX[Game.index] >= Game.cameraX
                            && Game.nodeX[Game.index] <= Game.cameraX + width
                            && Game.nodeY[Game.index] >= Game.cameraY
                            && Game.nodeY[Game.index] <= Game.cameraY + height) 
                        {
                            g.drawImage(Game.nodeImages[Game.nodeType[Game.index]],
                                        Game.nodeX[Game.index], Game.nodeY[Game.index], Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                }
                if (Game.starVisible) 
                {
                    // Each of the five stars has two links. A link is drawn in the lit colour only
                    // when the stars at both of its ends are lit.
                    for (Game.index = 0; Game.index < 5; Game.index++) 
                    {
                        for (int link = 0; link < 2; link++) 
                        {
                            if (Game.starLit[Game.index] && Game.starLit[Game.starLinks[Game.index][link]])
                                g.setColor(10288896);
                            else
                                g.setColor(2903622);
                            g.drawLine(Game.starX[Game.index], Game.starY[Game.index],
                                       Game.starX[Game.starLinks[Game.index][link]],
                                       Game.starY[Game.starLinks[Game.index][link]]);
                        }
                    }
                    // A lit star shows the current animation frame. An unlit star always shows
                    // image 0.
                    for (Game.index = 0; Game.index < 5; Game.index++) 
                    {
                        if (Game.starX[Game.index] >= Game.cameraX
                            && Game.starX[Game.index] <= Game.cameraX + width
                            && Game.starY[Game.index] >= Game.cameraY
                            && Game.starY[Game.index] <= Game.cameraY + height)
                            g.drawImage(Game.starLit[Game.index] ? Game.starImages[Game.starFrame] : Game.starImages[0], Game.starX[Game.index], Game.starY[Game.index], Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                // Perspective pass, drawn roughly far to near: actors, cart sides, tile walls, far
                // pole tops, block middles, box sides, far barriers, the shared layers, box tops,
                // near barriers, pole caps, tile tops, then cart and block tops. Reordering it
                // changes which faces cover which.
                if (Game.perspective) 
                {
                    Game.drawActors(g);
                    for (Game.index = 0; Game.index < Game.cartCount; Game.index++) 
                    {
                        if (Game.cartX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.cartX[Game.index] + 28
                            && Game.cartY[Game.index] <= Game.cameraY + Game.viewHeight
                            && Game.cameraY <= Game.cartY[Game.index] + 5) 
                        {
                            // project the corner towards the vanishing point
                            Game.screenX = Game.cartX[Game.index] - Game.cameraX;
                            // Every projection below follows the same steps. Take a point relative
                            // to the screen, measure its offset from the vanishing point, scale
                            // that offset by scaledTileSize / tileSize and add it back. For
                            // example, with tileSize 24, scaledTileSize 28 and an offset of -48,
                            // scaledX is -56, so the top edge sits 8 pixels further out. The
                            // integer division rounds toward zero.
                            Game.screenY = Game.cartY[Game.index] - Game.cameraY;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                            Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                            Game.projectedX = Game.vanishX + Game.scaledX;
                            Game.projectedY = Game.vanishY + Game.scaledY;
                            // Only the side facing the vanishing point is drawn. An object left of
                            // it shows its right side, one right of it shows its left side, and
                            // one at offset 0 shows neither.
                            if (Game.offsetX < 0) 
                            {
                                // drawQuad takes world coordinates, because the translation is
                                // still active, so the camera is added back to each corner. The
                                // floor edge is 48 wide and the projected edge 56.
                                Game.drawQuad(Game.screenX + 48 + Game.cameraX,
                                              Game.screenY + Game.cameraY,
                                              Game.screenX + 48 + Game.cameraX,
                                              Game.screenY + 4 + Game.cameraY,
                                              Game.projectedX + 56 + Game.cameraX,
                                              Game.projectedY + 5 + Game.cameraY,
                                              Game.projectedX + 56 + Game.cameraX,
                                              Game.projectedY + Game.cameraY, 5403, g);
                            }
                            else if (Game.offsetX > 0) 
                            {
                                Game.drawQuad(Game.screenX + Game.cameraX,
                                              Game.screenY + 4 + Game.cameraY,
                                              Game.screenX + Game.cameraX,
                                              Game.screenY + Game.cameraY,
                                              Game.projectedX + Game.cameraX,
                                              Game.projectedY + Game.cameraY,
                                              Game.projectedX + Game.cameraX,
                                              Game.projectedY + 5 + Game.cameraY, 5403, g); 
                            }
                            // The same rule applies vertically. Objects below the vanishing point
                            // show their top face, and objects above it show their bottom face.
                            if (Game.offsetY > 0)
                            {
                                Game.drawQuad(Game.screenX + Game.cameraX,
                                              Game.screenY + Game.cameraY,
                                              Game.screenX + 48 + Game.cameraX,
                                              Game.screenY + Game.cameraY,
                                              Game.projectedX + 56 + Game.cameraX,
                                              Game.projectedY + Game.cameraY,
                                              Game.projectedX + Game.cameraX,
                                              Game.projectedY + Game.cameraY, 5403, g);
                            }
                            else if (Game.offsetY < 0)
                            {
                                Game.drawQuad(Game.screenX + 48 + Game.cameraX,
                                              Game.screenY + 4 + Game.cameraY,
                                              Game.screenX + Game.cameraX,
                                              Game.screenY + 4 + Game.cameraY,
                                              Game.projectedX + Game.cameraX,
                                              Game.projectedY + 5 + Game.cameraY,
                                              Game.projectedX + 56 + Game.cameraX,
                                              Game.projectedY + 5 + Game.cameraY, 3328, g);
                            }
                        }
                    }
                    // Tile walls use the flag bits from heightAt. 0x4 and 0x2 are full-height
                    // right and left walls, and 0x80 and 0x40 are their short versions, 7 to 8
                    // pixels high. 0x1 is a full top edge. 0x8 is a full bottom edge, and 0x100 is
                    // its short version.
                    for (int tileX = Game.tileStartX; tileX < Game.tileEndX; tileX++) 
                    {
                        for (int tileY = Game.tileStartY; tileY < Game.tileEndY;
                             tileY++) 
                        {
                            Game.screenX = tileX * Game.tileSize - Game.cameraX;
                            Game.screenY = tileY * Game.tileSize - Game.cameraY;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                            Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                            Game.projectedX = Game.vanishX + Game.scaledX;
                            Game.projectedY = Game.vanishY + Game.scaledY;
                            // tileValue is reused here for the height flags, which replaces the
                            // map value it held in the flat pass.
                            Game.tileValue = Game.heightAt(tileX, tileY);
                            if (Game.offsetX < 0) 
                            {
                                if ((Game.tileValue & 0x4) == 4) 
                                {
                                    // The colour of a side wall comes from the neighbour it faces.
                                    // Its 0x800 flag switches to the second colour.
                                    Game.drawQuad(Game.screenX + Game.tileSize + Game.cameraX,
                                                  Game.screenY + Game.cameraY,
                                                  Game.screenX + Game.tileSize + Game.cameraX,
                                                  Game.screenY + Game.tileSize + Game.cameraY,
                                                  Game.projectedX + Game.scaledTileSize + Game.cameraX,
                                                  Game.projectedY + Game.scaledTileSize + Game.cameraY,
                                                  Game.projectedX + Game.scaledTileSize + Game.cameraX,
                                                  Game.projectedY + Game.cameraY,
                                                  ((Game.heightAt(tileX + 1,
                                                                  tileY) & 0X800) != 2048)
                                                  ? 5403 : 536859, g);
                                } 
                                else if ((Game.tileValue & 0x80) == 128) 
                                {
                                    Game.drawQuad(Game.screenX + Game.tileSize + Game.cameraX,
                                                  Game.screenY + Game.cameraY,
                                                  Game.screenX + Game.tileSize + Game.cameraX,
                                                  Game.screenY + 7 + Game.cameraY,
                                                  Game.projectedX + Game.scaledTileSize + Game.cameraX,
                                                  Game.projectedY + 8 + Game.cameraY,
                                                  Game.projectedX + Game.scaledTileSize + Game.cameraX,
                                                  Game.projectedY + Game.cameraY,
                                                  ((Game.heightAt(tileX + 1,
                                                                  tileY) & 0X800) != 2048)
                                                  ? 5403 : 536859, g);
                                }
                            }
                            else if (Game.offsetX > 0) 
                            {
                                if ((Game.tileValue & 0x2) == 2) 
                                {
                                    Game.drawQuad(Game.screenX + Game.cameraX,
                                                  Game.screenY + Game.tileSize + Game.cameraY,
                                                  Game.screenX + Game.cameraX,
                                                  Game.screenY + Game.cameraY,
                                                  Game.projectedX + Game.cameraX,
                                                  Game.projectedY + Game.cameraY,
                                                  Game.projectedX + Game.cameraX,
                                                  Game.projectedY + Game.scaledTileSize + Game.cameraY,
                                                  ((Game.heightAt(tileX - 1,
                                                                  tileY) & 0X800) != 2048)
                                                  ? 5403 : 536859, g);
                                } 
                                else if ((Game.tileValue & 0x40) == 64) 
                                {
                                    Game.drawQuad(Game.screenX + Game.cameraX,
                                                  Game.screenY + 7 + Game.cameraY,
                                                  Game.screenX + Game.cameraX,
                                                  Game.screenY + Game.cameraY,
                                                  Game.projectedX + Game.cameraX,
                                                  Game.projectedY + Game.cameraY,
                                                  Game.projectedX + Game.cameraX,
                                                  Game.projectedY + 8 + Game.cameraY,
                                                  ((Game.heightAt(tileX - 1,
                                                                  tileY) & 0X800) != 2048)
                                                  ? 5403 : 536859, g);
                                }
                            }
                            if (Game.offsetY > 0) 
                            {
                                // For the top face, the colour comes from the tile above, using
                                // its 0x400 flag.
                                if ((Game.tileValue & 0x1) == 1)
                                {
                                    Game.drawQuad(Game.screenX + Game.cameraX,
                                                  Game.screenY + Game.cameraY,
                                                  Game.screenX + Game.tileSize + Game.cameraX,
                                                  Game.screenY + Game.cameraY,
                                                  Game.projectedX + Game.scaledTileSize + Game.cameraX,
                                                  Game.projectedY + Game.cameraY,
                                                  Game.projectedX + Game.cameraX,
                                                  Game.projectedY + Game.cameraY,
                                                  ((Game.heightAt(tileX,
                                                                  tileY - 1) & 0X400) != 1024)
                                                  ? 4553094 : 1609549, g);
                                }
                            } 
                            else if (Game.offsetY < 0) 
                            {
                                if ((Game.tileValue & 0x8) == 8) 
                                {
                                    Game.drawQuad(Game.screenX + Game.tileSize + Game.cameraX,
                                                  Game.screenY + Game.tileSize + Game.cameraY,
                                                  Game.screenX + Game.cameraX,
                                                  Game.screenY + Game.tileSize + Game.cameraY,
                                                  Game.projectedX + Game.cameraX,
                                                  Game.projectedY + Game.scaledTileSize + Game.cameraY,
                                                  Game.projectedX + Game.scaledTileSize + Game.cameraX,
                                                  Game.projectedY + Game.scaledTileSize + Game.cameraY, 3328,
                                                  g);
                                } else if ((Game.tileValue & 0X100) == 256) 
                                {
                                    Game.drawQuad(Game.screenX + Game.tileSize + Game.cameraX,
                                                  Game.screenY + 7 + Game.cameraY,
                                                  Game.screenX + Game.cameraX,
                                                  Game.screenY + 7 + Game.cameraY,
                                                  Game.projectedX + Game.cameraX,
                                                  Game.projectedY + 8 + Game.cameraY,
                                                  Game.projectedX + Game.scaledTileSize + Game.cameraX,
                                                  Game.projectedY + 8 + Game.cameraY, 3328,
                                                  g);
                                }
                            }
                        }
                    }
                    // Far ends of the poles. The pole base starts 12 pixels left of poleX. The
                    // near cap is drawn at 24 pixels wide and the projected one at 28, the lower
                    // at the base and the upper 49 and 57 pixels higher.
                    for (Game.index = 0; Game.index < Game.poleCount; Game.index++) 
                    {
                        if (Game.poleX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.poleX[Game.index]
                            && Game.cameraY <= Game.poleY[Game.index]
                            && Game.poleY[Game.index] - 48 <= Game.cameraY + Game.viewHeight) 
                        {
                            Game.screenX = Game.poleX[Game.index] - 12 - Game.cameraX;
                            Game.screenY = Game.poleY[Game.index] - Game.cameraY;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                            Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                            Game.projectedX = Game.vanishX + Game.scaledX;
                            Game.projectedY = Game.vanishY + Game.scaledY;
                            Game.drawQuad(Game.screenX + Game.cameraX, Game.screenY + Game.cameraY,
                                          Game.screenX + 24 + Game.cameraX, Game.screenY + Game.cameraY,
                                          Game.projectedX + 28 + Game.cameraX, Game.projectedY + Game.cameraY,
                                          Game.projectedX + Game.cameraX, Game.projectedY + Game.cameraY, 5403, g);

                            Game.drawQuad(Game.screenX + Game.cameraX, Game.screenY + Game.cameraY - 49,
                                          Game.screenX + 24 + Game.cameraX, Game.screenY + Game.cameraY - 49,
                                          Game.projectedX + 28 + Game.cameraX, Game.projectedY + Game.cameraY - 57,
                                          Game.projectedX + Game.cameraX, Game.projectedY + Game.cameraY - 57, 5403, g);
                        }
                    }
                    // Blocks get a middle layer placed halfway between the floor position and the
                    // fully projected top. For example, an offset of 48 scaled to 56 gives vanish
                    // + 56 - (56 - 48) / 2 = vanish + 52.
                    for (Game.index = 0; Game.index < Game.blockCount; Game.index++) 
                    {
                        if (Game.blockX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.blockX[Game.index]
                            && Game.blockY[Game.index] <= Game.cameraY + Game.viewHeight
                            && Game.cameraY <= Game.blockY[Game.index]) 
                        {
                            Game.screenX = Game.blockX[Game.index] - Game.cameraX;
                            Game.screenY = Game.blockY[Game.index] - Game.cameraY;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                            Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                            // halfway between the floor and the projected top
                            Game.projectedX = Game.vanishX + Game.scaledX - (Game.scaledX - Game.offsetX) / 2;
                            Game.projectedY = Game.vanishY + Game.scaledY - (Game.scaledY - Game.offsetY) / 2;
                            if (Game.blockType[Game.index] == 1) 
                            {
                                g.drawImage(Game.blockImages[4], Game.projectedX + Game.cameraX,
                                            Game.projectedY + Game.cameraY, 0);
                            } 
                            else if (Game.blockType[Game.index] == 2) 
                            {
                                g.drawImage(Game.blockImages[5], Game.projectedX + Game.cameraX,
                                            Game.projectedY + Game.cameraY, 0);
                            } 
                            else
                            {
                                g.drawImage(Game.blockImages[7], Game.projectedX + Game.cameraX,
                                            Game.projectedY + Game.cameraY, 0);
                            }
                        } 
                    }
                    // Box sides use a fixed 26 / 24 scale instead of the tile sizes. The floor
                    // point is moved 3 pixels down, and the same offset must be used again where
                    // the box top is drawn.
                    for (Game.index = 0; Game.index < Game.boxCount; Game.index++) 
                    {
                        if (Game.boxX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.boxX[Game.index] + 24
                            && Game.cameraY <= Game.boxY[Game.index] + 24
                            && Game.boxY[Game.index] <= Game.cameraY + Game.viewHeight) 
                        {
                            Game.screenX = Game.boxX[Game.index] - Game.cameraX;
                            Game.screenY = Game.boxY[Game.index] - Game.cameraY + 3;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = 26 * Game.offsetX / 24;
                            Game.scaledY = 26 * Game.offsetY / 24;
                            Game.projectedX = Game.vanishX + Game.scaledX;
                            Game.projectedY = Game.vanishY + Game.scaledY;
                            if (Game.offsetX < 0) 
                            {
                                Game.drawQuad(Game.screenX + Game.tileSize + Game.cameraX, Game.screenY + Game.cameraY,
                                              Game.screenX + Game.tileSize + Game.cameraX, Game.screenY + Game.tileSize + Game.cameraY,
                                              Game.projectedX + 26 + Game.cameraX, Game.projectedY + 26 + Game.cameraY,
                                              Game.projectedX + 26 + Game.cameraX, Game.projectedY + Game.cameraY,
                                              851968, g);
                            }
                            else if (Game.offsetX > 0) 
                            {
                                Game.drawQuad(Game.screenX + Game.cameraX, Game.screenY + Game.tileSize + Game.cameraY,
                                              Game.screenX + Game.cameraX, Game.screenY + Game.cameraY,
                                              Game.projectedX + Game.cameraX, Game.projectedY + Game.cameraY,
                                              Game.projectedX + Game.cameraX, Game.projectedY + 26 + Game.cameraY,
                                              851968, g);
                            }
                            if (Game.offsetY > 0) 
                            {
                                Game.drawQuad(Game.screenX + Game.cameraX, Game.screenY + Game.cameraY,
                                              Game.screenX + Game.tileSize + Game.cameraX, Game.screenY + Game.cameraY,
                                              Game.projectedX + 26 + Game.cameraX, Game.projectedY + Game.cameraY,
                                              Game.projectedX + Game.cameraX, Game.projectedY + Game.cameraY, 851968, g);
                            }
                        }
                    }
                    // Far barrier posts sit at the halfway projection, like the block middles, and
                    // use barrierHeightFar for the line length.
                    for (Game.index = 0; Game.index < Game.barrierCount; Game.index++) 
                    {
                        if (Game.barrierLeft[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.barrierRight[Game.index]
                            && Game.barrierY[Game.index] - 48 <= Game.cameraY + Game.viewHeight
                            && Game.cameraY <= Game.barrierY[Game.index])
                        {
                            for (int post = 0;
                                 post < Game.barrierPostX[Game.index].length; post++) 
                            {
                                Game.screenX = Game.barrierPostX[Game.index][post] - Game.cameraX;
                                Game.screenY = Game.barrierY[Game.index] - Game.cameraY;
                                Game.offsetX = Game.screenX - Game.vanishX;
                                Game.offsetY = Game.screenY - Game.vanishY;
                                Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                                Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                                Game.projectedX = Game.vanishX + Game.scaledX - (Game.scaledX - Game.offsetX) / 2;
                                Game.projectedY = Game.vanishY + Game.scaledY - (Game.scaledY - Game.offsetY) / 2;
                                if (Game.barrierState[Game.index][post] == 0)
                                    g.setColor(56576);
                                else
                                    g.setColor(14483456);
                                g.drawImage(Game.barrierImage, Game.projectedX + Game.cameraX,
                                            Game.projectedY + Game.cameraY - 3, 0);
                                g.drawLine(Game.projectedX + Game.cameraX + 2,
                                           Game.projectedY + Game.cameraY
                                           - Game.barrierHeightFar[Game.index],
                                           Game.projectedX + Game.cameraX + 2,
                                           Game.projectedY + Game.cameraY - 3);
                            }
                        }
                    }
                    // Shared layers are drawn between the far and near geometry. Their order
                    // differs slightly from the flat branch, where bullets come before flags.
                    Game.drawItems(g);
                    Game.drawGround(g);
                    Game.drawSlots(g);
                    Game.drawFlags(g);
                    Game.drawBullets(g);
                    Game.drawWalls(g);
                    // The box top image uses exactly the same projection as the box sides above,
                    // so it lines up with them.
                    for (Game.index = 0; Game.index < Game.boxCount; Game.index++) 
                    {
                        if (Game.boxX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.boxX[Game.index] + 24
                            && Game.cameraY <= Game.boxY[Game.index] + 24
                            && Game.boxY[Game.index] <= Game.cameraY + Game.viewHeight)
                        {
                            Game.screenX = Game.boxX[Game.index] - Game.cameraX;
                            Game.screenY = Game.boxY[Game.index] - Game.cameraY + 3;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = 26 * Game.offsetX / 24;
                            Game.scaledY = 26 * Game.offsetY / 24;
                            Game.projectedX = Game.vanishX + Game.scaledX;
                            Game.projectedY = Game.vanishY + Game.scaledY;
                            g.drawImage(Game.boxImage, Game.cameraX + Game.projectedX,
                                        Game.cameraY + Game.projectedY, 0);
                        }
                    }
                    Game.drawCorners(g);
                    Game.drawHud(g);
                    Game.drawRings(g);
                    Game.drawPlatforms(g);
                    // Near barrier posts sit at the full projection and use barrierHeightNear, so
                    // they are drawn over the far posts and the shared layers.
                    for (Game.index = 0; Game.index < Game.barrierCount; Game.index++) 
                    {
                        if (Game.barrierLeft[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.barrierRight[Game.index]
                            && Game.barrierY[Game.index] - 48 <= Game.cameraY + Game.viewHeight
                            && Game.cameraY <= Game.barrierY[Game.index])
                        {
                            for (int post = 0; post < Game.barrierPostX[Game.index].length; post++)
                            {
                                Game.screenX = Game.barrierPostX[Game.index][post] - Game.cameraX;
                                Game.screenY = Game.barrierY[Game.index] - Game.cameraY;
                                Game.offsetX = Game.screenX - Game.vanishX;
                                Game.offsetY = Game.screenY - Game.vanishY;
                                Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                                Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                                Game.projectedX = Game.vanishX + Game.scaledX;
                                Game.projectedY = Game.vanishY + Game.scaledY;
                                if (Game.barrierState[Game.index][post] == 0)
                                    g.setColor(65280);
                                else
                                    g.setColor(16711680);
                                g.drawImage(Game.barrierImage, Game.projectedX + Game.cameraX, Game.projectedY + Game.cameraY - 3, 0);
                                g.drawLine(Game.projectedX + Game.cameraX + 2,
                                           Game.projectedY + Game.cameraY
                                           - Game.barrierHeightNear[Game.index],
                                           Game.projectedX + Game.cameraX + 2,
                                           Game.projectedY + Game.cameraY - 3);
                            }
                        }
                    }
                    for (Game.index = 0; Game.index < Game.poleCount; Game.index++) 
                    {
                        if (Game.poleX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.poleX[Game.index]
                            && Game.cameraY <= Game.poleY[Game.index]
                            && Game.poleY[Game.index] - 48 <= Game.cameraY + Game.viewHeight) 
                        {
                            Game.screenX = Game.poleX[Game.index] - 12 - Game.cameraX;
                            Game.screenY = Game.poleY[Game.index] - Game.cameraY;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                            Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                            Game.projectedX = Game.vanishX + Game.scaledX;
                            Game.projectedY = Game.vanishY + Game.scaledY;
                            // Pole cap: anchor 0x14 is TOP|LEFT, and the cap is raised 57 pixels
                            // to meet the upper projected quad.
                            g.drawImage(Game.poleImages[1], Game.cameraX + Game.projectedX, Game.cameraY + Game.projectedY - 57, 0x14);
                        }
                    }
                    // Tile tops come last among the tiles, so they cover the walls. Only map
                    // values of 25 or less, after the minus one, have a top image.
                    for (int tileX = Game.tileStartX;
                         tileX < Game.tileEndX; tileX++)

                        for (int tileY = Game.tileStartY; tileY < Game.tileEndY;
                             tileY++) 
                        {
                            // The map value is stored in tileValue by the assignment inside the
                            // test, and the image lookup below uses it.
                            if ((Game.tileValue = (Game.tileMap[(tileY * Game.mapWidth
                                                                 + tileX)]
                                                   - 1)) <= 25)
                            {
                                Game.screenX = Game.tileSize * tileX - Game.cameraX;
                                Game.screenY = tileY * Game.tileSize - Game.cameraY;
                                Game.offsetX = Game.screenX - Game.vanishX;
                                Game.offsetY = Game.screenY - Game.vanishY;
                                Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                                Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                                Game.projectedX = Game.vanishX + Game.scaledX;
                                Game.projectedY = Game.vanishY + Game.scaledY;
                                g.drawImage(Game.tileTopImages[Game.tileValue],
                                            Game.projectedX + Game.cameraX,
                                            Game.projectedY + Game.cameraY, 0);
                            }
                        }
                    // Cart top: the body image is drawn at the projected position, then the wheel
                    // pairs at 5 and 46 pixels across, wider apart than the 6 and 38 of the flat
                    // layer.
                    for (Game.index = 0; Game.index < Game.cartCount; Game.index++) 
                    {
                        if (Game.cartX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.cartX[Game.index] + 28
                            && Game.cartY[Game.index] <= Game.cameraY + Game.viewHeight
                            && Game.cameraY <= Game.cartY[Game.index] + 5) 
                        {
                            Game.screenX = Game.cartX[Game.index] - Game.cameraX;
                            Game.screenY = Game.cartY[Game.index] - Game.cameraY;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                            Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                            Game.projectedX = Game.vanishX + Game.scaledX;
                            Game.projectedY = Game.vanishY + Game.scaledY;
                            g.drawImage(Game.cartImages[3], Game.cameraX + Game.projectedX, Game.cameraY + Game.projectedY, 0x14);
                            if (Game.cartState[Game.index] == 1) 
                            {
                                g.drawImage(Game.cartImages[1],
                                            Game.cameraX + Game.projectedX + 5, Game.cameraY + Game.projectedY + 10, Graphics.TOP | Graphics.LEFT);

                                g.drawImage(Game.cartImages[1],
                                            Game.cameraX + Game.projectedX + 46, Game.cameraY + Game.projectedY + 10, Graphics.TOP | Graphics.LEFT);
                            } 
                            else if (Game.cartState[Game.index] == 2) 
                            {
                                g.drawImage(Game.cartImages[2],
                                            Game.cameraX + Game.projectedX + 5, Game.cameraY + Game.projectedY + 10, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(Game.cartImages[2],
                                            Game.cameraX + Game.projectedX + 46, Game.cameraY + Game.projectedY + 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    // Block tops at the full projection. They use images 2 and 3, and 8 for any
                    // other type.
                    for (Game.index = 0; Game.index < Game.blockCount; Game.index++) 
                    {
                        if (Game.blockX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.blockX[Game.index]
                            && Game.blockY[Game.index] <= Game.cameraY + Game.viewHeight
                            && Game.cameraY <= Game.blockY[Game.index]) 
                        {
                            Game.screenX = Game.blockX[Game.index] - Game.cameraX;
                            Game.screenY = Game.blockY[Game.index] - Game.cameraY;
                            Game.offsetX = Game.screenX - Game.vanishX;
                            Game.offsetY = Game.screenY - Game.vanishY;
                            Game.scaledX = Game.scaledTileSize * Game.offsetX / Game.tileSize;
                            Game.scaledY = Game.scaledTileSize * Game.offsetY / Game.tileSize;
                            Game.projectedX = Game.vanishX + Game.scaledX;
                            Game.projectedY = Game.vanishY + Game.scaledY;
                            if (Game.blockType[Game.index] == 1) 
                            {
                                g.drawImage(Game.blockImages[2], Game.cameraX + Game.projectedX, Game.cameraY + Game.projectedY, 0);
                            } 
                            else if (Game.blockType[Game.index] == 2) 
                            {
                                g.drawImage(Game.blockImages[3],
                                            Game.cameraX
                                            + Game.projectedX,
                                            Game.cameraY
                                            + Game.projectedY, 0);
                            } else
                                g.drawImage(Game.blockImages[8],
                                            Game.cameraX
                                            + Game.projectedX,
                                            Game.cameraY
                                            + Game.projectedY, 0);
                        }
                    }
                }
                else 
                {
                    // Without perspective, everything is drawn flat in one pass, and the actors go
                    // last so they sit on top.
                    for (Game.index = 0; Game.index < Game.boxCount; Game.index++) 
                    {
                        if (Game.boxX[Game.index] <= Game.cameraX + Game.viewWidth
                            && Game.cameraX <= Game.boxX[Game.index] + 24
                            && Game.cameraY <= Game.boxY[Game.index] + 24
                            && Game.boxY[Game.index] <= Game.cameraY + Game.viewHeight)
                            g.drawImage(Game.boxImage, Game.boxX[Game.index],
                                        Game.boxY[Game.index], 0);
                    }
                    Game.drawItems(g);
                    Game.drawGround(g);
                    Game.drawSlots(g);
                    Game.drawBullets(g);
                    Game.drawFlags(g);
                    Game.drawWalls(g);
                    Game.drawCorners(g);
                    Game.drawHud(g);
                    Game.drawRings(g);
                    Game.drawPlatforms(g);
                    Game.drawActors(g);
                }
                // Subtracting the current translation undoes every earlier translate, so the
                // overlays below use screen coordinates.
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                // the picked-up key flies to its HUD slot
                if (Game.keyState == 1) 
                {
                    // Each frame the key moves a quarter of the remaining distance toward (40,
                    // height - 10). For example, x 120 becomes 120 - 80 / 4 = 100.
                    g.drawImage(Game.keyIcon, Game.keyFlyX, Game.keyFlyY, Graphics.TOP | Graphics.HCENTER);
                    Game.keyFlyX -= Game.keyFlyX - 40 >> 2;
                    Game.keyFlyY -= Game.keyFlyY - (height - 10) >> 2;
                    // The arrival test only checks that the distance is under 8, so a key already
                    // left of or above the target counts as arrived.
                    if (Game.keyFlyX - 40 < 8 && Game.keyFlyY - (height - 10) < 8)
                    {
                        Game.keyState = 2;
                        Game.hudDirty = true;
                    }
                }
                for (Game.index = 0; Game.index < Game.itemCount; Game.index++) 
                {
                    if (Game.itemState[Game.index] == 1) 
                    {
                        g.drawImage(Game.itemImage, Game.itemFlyX[Game.index],
                                    Game.itemFlyY[Game.index], Graphics.TOP | Graphics.HCENTER);
                        // Items halve the distance each frame toward (20, height - 10). For
                        // example, x 100 becomes 100 - 80 / 2 = 60.
                        Game.itemFlyX[Game.index] -= Game.itemFlyX[Game.index] - 20 >> 1;
                        Game.itemFlyY[Game.index] -= (Game.itemFlyY[Game.index]
                                                      - (height - 10) >> 1);
                        if ((Game.itemFlyX[Game.index] - 20 < 8
                             && Game.itemFlyY[Game.index] - height + 10 < 8))
                        {
                            Game.itemState[Game.index] = 2;
                            Game.hudDirty = true;
                            // At most one item finishes its flight per frame. Any other item that
                            // is also close enough finishes on a later frame.
                            break;
                        }
                    }
                    else if (Game.itemState[Game.index] == 3) 
                    {
                        g.drawImage(Game.itemImage, Game.itemFlyX[Game.index],
                                    Game.itemFlyY[Game.index], Graphics.TOP | Graphics.HCENTER);
                        // State 3 flies the item back toward a point 20 pixels above the player's
                        // position on screen. When it arrives, the item is placed 23 pixels above
                        // the player in world coordinates.
                        Game.itemFlyX[Game.index] -= Game.itemFlyX[Game.index] - (Game.playerX
                                                                                  - Game.cameraX) >> 1;
                        Game.itemFlyY[Game.index] -= Game.itemFlyY[Game.index] - (Game.playerY
                                                                                  - Game.cameraY - 20) >> 1;
                        if ((Game.itemFlyX[Game.index] - (Game.playerX - Game.cameraX) < 8 && Game.itemFlyY[Game.index] - (Game.playerY - Game.cameraY - 20) < 8))
                        {
                            Game.itemState[Game.index] = 4;
                            Game.itemX[Game.index] = Game.playerX;
                            Game.itemY[Game.index] = Game.playerY - 23;
                            Game.hudDirty = true;
                            break;
                        }
                    }
                }
                // The energy bar uses 2 pixels per unit. The border is 1 + 2 * energyMax wide, and
                // the remainder after the filled part is drawn in the empty colour. With energyMax
                // 0 no bar is drawn.
                if (Game.energyMax != 0) 
                {
                    g.setColor(7162112);
                    g.drawRect(5, 5, 1 + (Game.energyMax << 1), 6);
                    g.setColor(Game.energyColor);
                    g.fillRect(6, 6, Game.energy << 1, 5);
                    g.setColor(2363648);
                    g.fillRect(6 + (Game.energy << 1), 6,
                               Game.energyMax - Game.energy << 1, 5);
                }
                // The HUD strip is redrawn only when flagged. The clip keeps the redraw inside the
                // 21-pixel strip at hudY.
                if (Game.hudDirty) 
                {
                    Game.hudDirty = false;
                    g.setClip(0, Game.hudY, Game.viewWidth, 21);
                    g.drawImage(Game.hudImages[0], 0, Game.hudY + 1, 0);
                    g.drawImage(Game.hudImages[1], Game.viewWidth, Game.hudY + 1, Graphics.TOP | Graphics.RIGHT);
                    g.setColor(19248);
                    g.drawLine(60, Game.hudY + 1, Game.viewWidth - 60, Game.hudY + 1);
                    g.setColor(16941);
                    g.drawLine(60, height, Game.viewWidth - 60, height);
                    g.setColor(0);
                    g.fillRect(60, Game.hudY + 2, Game.viewWidth - 120, 18);
                    // The label is drawn in the current language, and the score sits just right of
                    // it.
                    Midlet.drawText(g, Game.scoreLabel[Midlet.languageIndex], Game.viewWidth - 45, Game.hudY + 6, 2);
                    Midlet.drawText(g, new StringBuffer().append
                                    (Game.score).toString(), Game.viewWidth - 32,
                                    Game.hudY + 6, 0);
                    if (Game.hasKey)
                        g.drawImage(Game.keyIcon, 42, height - 12, 0);
                    // The held item icon appears only if an item is held (not -1) and its flight
                    // to the HUD has finished (state 2).
                    if (Game.heldItem != -1 && Game.itemState[Game.heldItem] == 2)
                        g.drawImage(Game.itemImage, 23, height - 15, 0);
                }
                if (Game.blinkTimer != 0) 
                {
                    g.setClip(0, Game.hudY, Game.viewWidth, 21);
                    // The two images alternate in blocks of five frames. Remainders 5 to 9 show
                    // the first image and 0 to 4 show the second.
                    if (Game.blinkTimer % 10 > 4)
                        g.drawImage(Game.hudImages[2], width - 3,
                                    height - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    else
                        g.drawImage(Game.hudImages[3], width - 3,
                                    height - 1, Graphics.BOTTOM | Graphics.RIGHT);
                }
                return;
            case 2: 
                Menu.drawMenu(g);
                return;
            case 3:
                // Scenes 3 to 8 reset the translation first, because another scene may have left
                // one in place.
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                g.setColor(0);
                g.setClip(0, 0, width + 1, height + 1);
                g.fillRect(0, 0, width + 1, height + 1);
                g.drawImage(Options.backgroundImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(Options.titleImage, width / 2, height / 12, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(Options.arrowImages[0], centerX - 40 - Options.arrowOffset, Options.textY + 2, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(Options.arrowImages[1], centerX + 40 + Options.arrowOffset, Options.textY + 2, 0);
                // The narrow clip hides the option text as it slides, so only the 60-pixel window
                // around the centre shows it.
                g.setClip(centerX - 30, Options.textY - 15, 60, 40);
                if (Options.depth == 0) 
                {
                    Midlet.drawText(g, Options.itemTexts[Options.page][Options.item], centerX + Options.slideX, Options.textY, 2);
                } else 
                {
                    Midlet.drawText(g, Options.itemTexts[Options.page][Options.item], centerX, Options.textY - 15, 2);
                    Midlet.drawText(g, Options.valueTexts[Options.value], centerX + Options.slideX, Options.textY, 2);
                }
                return;
            case 4: 
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                g.setColor(0);
                g.fillRect(0, 0, width + 1, height + 1);
                Midlet.drawText(g, Loading.currentText, centerX - 52,
                                Loading.panelWidth, 0);
                g.setColor(7162112);
                // Loading bar: a 103-pixel frame, a 102-pixel track and a fill Loading.frame
                // pixels wide. The fill stays inside the track while frame is at most 100.
                g.drawRect(centerX - 52, centerY - 5, 103, 10);
                g.setColor(2363648);
                g.fillRect(centerX - 51, centerY - 4, 102, 9);
                g.setColor(11964964);
                g.fillRect(centerX - 50, centerY - 3, Loading.frame, 7);
                return;
            case 5: 
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                // Splash stages by tick: below 25 a white screen with the first image, from 25 a
                // black screen with the second, and at exactly 64 the language choice.
                if (Splash.tick == 64)
                {
                    g.setColor(0);
                    g.fillRect(0, 0, width + 1, height + 1);
                    Midlet.drawText(g, "Ti\u1ebfng Vi\u1ec7t", centerX - 30, centerY - 15, 0);
                    Midlet.drawText(g, "English", centerX - 30, centerY, 0);
                    // The arrow is placed at row selection (15 pixels per row) and is pushed left
                    // by Splash.counter.
                    g.drawImage(Splash.image, (centerX
                                               - 35 - Splash.counter),
                                (centerY - 15
                                 + Splash.selection * 15 + 2),
                                Graphics.TOP | Graphics.RIGHT);
                } 
                else if (Splash.tick >= 25) 
                {
                    g.setColor(0);
                    g.fillRect(0, 0, width + 1, height + 1);
                    g.drawImage(Splash.tileImage, centerX, Splash.menuY - 10, Graphics.VCENTER | Graphics.HCENTER);
                }
                else
                {
                    g.setColor(16777215);
                    g.fillRect(0, 0, width + 1, height + 1);
                    g.drawImage(Splash.sampleImage, centerX, Splash.menuY, Graphics.VCENTER | Graphics.HCENTER);
                }
                return;
            case 6: 
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                g.setClip(0, 0, width + 1, height + 1);
                g.setColor(0);
                g.fillRect(0, 0, width + 1, height + 1);
                g.drawImage(Result.footerImage, centerX,
                            height * 14 / 15, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(Result.titleImage, centerX,
                            height / 15,
                            Graphics.TOP | Graphics.HCENTER);
                // The arrow moves by arrowOffset, starting 25 pixels in from the right edge.
                g.drawImage(Result.arrowImage, (width - 25 + Result.arrowOffset),
                            height - 15, 0);
                if (Result.showDetails) 
                {
                    Midlet.drawText(g, Result.detailLine1[Midlet.languageIndex], centerX, height / 15 + Result.titleImage.getHeight() + 35, 2);
                    Midlet.drawText(g, Result.detailLine2[Midlet.languageIndex], centerX, height / 15 + Result.titleImage.getHeight() + 50, 2);
                    Midlet.drawText(g, Result.detailLine3[Midlet.languageIndex], centerX, height / 15 + Result.titleImage.getHeight() + 65, 2);
                }
                // Elapsed time is split into minutes and seconds. For example, 125 shows as 2 and
                // 5 with the localized labels.
                Midlet.drawText(g, (new StringBuffer
                                    (String.valueOf(Game.elapsedTime / 60L))).append
                                (Result.minutesLabel[Midlet.languageIndex]).append
                                (Game.elapsedTime % 60L).append
                                (Result.secondsLabel[Midlet.languageIndex]).toString(),
                                centerX, height / 15 + Result.titleImage.getHeight() + 10, 2);
                return;
            case 7: 
                Help.paintHelp(g);
                return;
            case 8: 
                g.translate(- g.getTranslateX(),
                            - g.getTranslateY());
                // The game over scene draws the ground in world coordinates behind a black fill
                // covering the view, then resets the translation so the text uses screen
                // coordinates.
                g.translate(- Game.cameraX, - Game.cameraY);
                g.setColor(0);
                g.setClip(Game.cameraX, Game.cameraY, width + 1, height + 1);
                g.fillRect(Game.cameraX, Game.cameraY, width + 1, height + 1);
                Game.drawGround(g);
                g.translate(- g.getTranslateX(), - g.getTranslateY());
                Midlet.drawText(g, "GAME OVER", centerX, gameOverY, 2);
                // break and return act the same here, because nothing follows the switch.
                break;
            case 9: 
                Game.drawStage(g);
                return;
            default:
                break;
        }
    }
}

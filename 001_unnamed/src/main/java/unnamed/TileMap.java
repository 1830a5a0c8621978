/*
 * Loads a tiled level from an index resource and answers drawing, collision and navigation queries
 * about it. The constructor reads the stream in a fixed order: header, tile, mask and optional
 * front index grids (one CachedImage per distinct index), anchor points with hit data, name
 * mappings and named anchors. It then derives the h-anchor mapping, the spatial grid and
 * shortest-path tables, and finally the press-plate overlay and special anchor indices. Painting,
 * getCollisionType and findNearestAnchor read these tables afterwards; the grid and path tables
 * exist only when anchor data was loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap // A map of pre-built tiles.
{
    public int pixelWidth; // Width of the map in pixels.
    public int pixelHeight; // Height of the map in pixels.
    private int tileWidth; // Width of a tile in pixels.
    private int tileHeight; // Height of a tile in pixels.
    private int tilesX; // Width of the map in tiles.
    private int tilesY; // Height of the map in tiles.
    private byte[][] tileIndices; // Matrix of indices of the tiles.
    private byte[][] maskIndices; // Matrix of indices of the collisionmasks.
    private byte[][] frontIndices; // Matrix off indices of the front tiles.
    private CachedImage[] tileImages; // Array with images of the tiles.
    private CachedImage[] maskImages; // Array with images of the collisionmasks.
    private CachedImage[] frontImages; // Array with images of the front tiles.
    private boolean hasFront; // Does the map data contains front indices?
    private ShortPoint[] anchors; // Array of anchorpoints.
    private byte[][] hitData; // Hitdata of the anchors.
    private byte[][][] cellObjects; // Objects in the current spatialindex grid.
    private byte[][] pathNext; // The next object in the current path.
    private short[][] pathCost; // The cost per path.
    private ShortPoint[] namedAnchors; // Array with namedanchors loaded from index.
    /**
     * Number of spatial-index cells across; stays 0 when anchor data is not loaded, which makes
     * findNearestAnchor always scan every anchor.
     */
    private int cellsX;
    private int cellsY;
    /**
     * Edge length of a spatial-index cell in pixels, set to round(96 * scale) in the constructor
     * before buildSpatialIndex divides by it; e.g. scale 1.5 gives 144.
     */
    private int cellSize = 0; // SPATIALINDEX
    private String[] anchorNames; // Array with names of the anchors in the tilemap.
    private ShortPoint[] anchorsByName; // Array with ShortPoints per anchorname.
    public ShortPoint[] hAnchors; // ShortPoint of every single 'h' anchor location
    private ShortPoint[] responses; // Response locations.
    /**
     * For each h anchor, in hAnchors order, its index in anchors or -1 when no equal anchor
     * exists; null unless anchor data was loaded.
     */
    public int[] indexMapping; // Mapping between anchorsarrays.
    /**
     * Named-anchor lookup; a later entry with the same name replaces an earlier one.
     */
    private Hashtable anchorTable = new Hashtable();
    public PressPlate overlay;
    /**
     * Indices into anchors of the first RP and the first h anchor; set only for maps that have
     * both player spawns.
     */
    public int[] paddleIndices;
    /**
     * Indices into anchors of the first RL and the first RR anchor; set under the same condition
     * as paddleIndices.
     */
    public int[] railIndices;
    /**
     * Stays -1 unless the map has both player spawns, then holds the index of the first BP anchor.
     */
    public int bpIndex = -1;
    public ShortPoint gfAnchor = null;
    public ShortPoint rfAnchor = null;
    /**
     * Read from the index header; it sizes the spatial cells.
     */
    public double scale = 1.0;

    /**
     * loadAnchorData decides whether hit data is kept and whether the spatial grid and path tables
     * are built. Throws IOException when the index resource is missing or its header tag does not
     * match, and the stream is closed in every case once opened.
     */
    public TileMap(String baseDirectory, boolean loadAnchorData) throws IOException
    {
        int x, y, index;
		InputStream inputStream = null;
        DataInputStream dataInput = null;
        inputStream = getClass().getResourceAsStream(baseDirectory + "/index");
		if (inputStream == null) throw new IOException("Index file not found at directory: " + baseDirectory);

        try
        {
            dataInput = new DataInputStream(inputStream);
            String format;

            // The first UTF string must equal the expected format tag; any other value stops
            // loading before anything else is read.
            if (!(format = dataInput.readUTF()).equals("CBM10"))
                throw new IOException("Bad index file header");

            /* Map attributes */
            dataInput.readUTF();
            // These strings and the following int are read only to advance the stream; their
            // values are discarded.
            dataInput.readUTF();
            dataInput.readUTF();
            dataInput.readInt();
            scale = dataInput.readFloat();
            cellSize = MathUtil.round(96d*scale);
            pixelWidth = dataInput.readInt();
            pixelHeight = dataInput.readInt();

            tileWidth = dataInput.readInt();
            tileHeight = dataInput.readInt();
            tilesX = dataInput.readInt();
            tilesY = dataInput.readInt();

            hasFront = dataInput.readBoolean();

            /* Read and create tile images. */
            tileIndices = new byte[tilesX][tilesY];
            maskIndices = new byte[tilesX][tilesY];

            byte maxIndex = -1;
            CachedImage[] tempImages = new CachedImage[tilesX * tilesY];
            CachedImage newImage;
            int imageCount = 0;

            // Grids are stored column by column: all y for x = 0, then x = 1. Negative indices
            // mark tiles without an image and create nothing.
            for (x = 0; x < tilesX; x++)
                for (y = 0; y < tilesY; y++)
                {
                    index = dataInput.readByte();
                    tileIndices[x][y] = (byte) index;
                    if (index > maxIndex) maxIndex = (byte) index;
                    if (index >= 0)
                    {
                        // Reuse relies on each index first appearing after all smaller ones, so a
                        // new index equals imageCount; e.g. a grid 0,1,0,2 creates images 0, 1 and
                        // 2 once each.
                        if (index < imageCount) newImage = tempImages[index];
                        else
                        {
                            newImage = new CachedImage(baseDirectory + "/imgs/" + index + ".gpf");
                            imageCount++;
                        }

                        tempImages[index] = newImage;
                    }
                }

            // maxIndex + 1 slots, so a grid of only negative indices yields an empty array;
            // tempImages was sized for one distinct index per tile.
            tileImages = new CachedImage[maxIndex + 1];
            for (int i = 0; i < tileImages.length; i++) tileImages[i] = tempImages[i];

            /* Read and create collision masks */
            maxIndex = -1;
            tempImages = new CachedImage[tilesX * tilesY];
            imageCount = 0;

            // Same scheme for collision masks; -1 (empty) and -2 (fully solid) load no image and
            // are handled directly by getCollisionType.
            for (x = 0; x < tilesX; x++)
                for (y = 0; y < tilesY; y++)
                 {
                    index = dataInput.readByte();
                    maskIndices[x][y] = (byte) index;
                    if (index > maxIndex) maxIndex = (byte) index;
                    if (index >= 0)
                    {
                        if (index < imageCount) newImage = tempImages[index];
                        else {
                            newImage = new CachedImage(baseDirectory + "/mask/" + index + ".gpf");
                            imageCount++;
                        }

                        tempImages[index] = newImage;
                    }
                }

            maskImages = new CachedImage[maxIndex + 1];
            for (int i = 0; i < maskImages.length; i++) maskImages[i] = tempImages[i];

            // Without the flag frontIndices stays null, which is why paintFront returns before
            // touching it.
            if (hasFront) /* Read and create front tiles. */
            {
                frontIndices = new byte[tilesX][tilesY];

                maxIndex = -1;
                tempImages = new CachedImage[tilesX * tilesY];
                imageCount = 0;

                for (x = 0; x < tilesX; x++)
                    for (y = 0; y < tilesY; y++)
                    {
                        index = dataInput.readByte();
                        frontIndices[x][y] = (byte) index;
                        if (index > maxIndex) maxIndex = (byte) index;
                        if (index >= 0)
                        {
                            if (index < imageCount) newImage = tempImages[index];
                            else {
                                newImage = new CachedImage(baseDirectory + "/front/" + index + ".gpf");
                                imageCount++;
                            }

                            tempImages[index] = newImage;
                        }
                    }

                frontImages = new CachedImage[maxIndex + 1];
                for (int i = 0; i < frontImages.length; i++) frontImages[i] = tempImages[i];
            }

            /* Read the anchorpoints */
            byte anchorCount = dataInput.readByte();

            anchors = new ShortPoint[anchorCount];
            // hitData exists only with anchor data, and buildSpatialIndex depends on it.
            if (loadAnchorData) hitData = new byte[anchorCount][];

            short offsetX, offsetY;
            ShortPoint anchor;
            byte hitDataLength;
            byte newByte;
            for (int i = 0; i < anchorCount; i++) {
                offsetX = dataInput.readShort();
                offsetY = dataInput.readShort();
                anchor = new ShortPoint(offsetX, offsetY);
                hitDataLength = dataInput.readByte();
                if (loadAnchorData) hitData[i] = new byte[hitDataLength];
                // Hit bytes are always read, even when discarded, so the next anchor record starts
                // at the right stream position.
                for (int j = 0; j < hitDataLength; j++) {
                    newByte = dataInput.readByte();
                    if (loadAnchorData) hitData[i][j] = newByte;
                }

                anchors[i] = anchor;
            }

            /* Read the anchor->name mappings */

            byte amount = dataInput.readByte();

            anchorNames = new String[amount];
            anchorsByName = new ShortPoint[amount];

            for (int i = 0; i < amount; i++) {
                byte anchorIndex = dataInput.readByte();
                String anchorName = dataInput.readUTF();
                // anchorIndex points into the anchors already read, so names map to the same
                // ShortPoint objects; several entries may share a name, and findAnchorsByName
                // collects them all.
                ShortPoint anchorPoint = anchors[anchorIndex];

                anchorNames[i] = anchorName;
                anchorsByName[i] = anchorPoint;
            }

            /* Read the namedanchors - indiscriminant */

            byte amountUnique = dataInput.readByte();

            namedAnchors = new ShortPoint[amountUnique];

            for (int i = 0; i < amountUnique; i++) {
                offsetX = dataInput.readShort();
                offsetY = dataInput.readShort();
                anchor = new ShortPoint(offsetX, offsetY);
                namedAnchors[i] = anchor;
                String uniqueName;
                // Every entry is kept in namedAnchors, but only those with a non-empty name can be
                // found through getNamedAnchor.
                if (!(uniqueName = dataInput.readUTF()).equals(""))
                    anchorTable.put(uniqueName, anchor);
            }

            // Order matters: initIndexMapping needs anchorsByName, and buildSpatialIndex needs
            // hitData, which exists only when loadAnchorData is true.
            initIndexMapping(loadAnchorData);
            if (loadAnchorData) buildSpatialIndex();

            // A map with both P0 and P1 must also contain RP, h, RL, RR and BP anchors; a missing
            // one makes findAnchorsByName return null and the [0] access throw.
            if (getPlayerSpawns() != null) {
                overlay = new PressPlate(this);
                paddleIndices = new int[2];
                paddleIndices[0] = indexOf(findAnchorsByName("RP")[0]);
                paddleIndices[1] = indexOf(findAnchorsByName("h")[0]);
                railIndices = new int[2];
                railIndices[0] = indexOf(findAnchorsByName("RL")[0]);
                railIndices[1] = indexOf(findAnchorsByName("RR")[0]);
                bpIndex = indexOf(getBPAnchors()[0]);
            }

            // Each lookup returns null when the map lacks that name, so gfAnchor, rfAnchor and the
            // response entries may be null.
            gfAnchor = getNamedAnchor("GF");
            rfAnchor = getNamedAnchor("RF");
            responses = new ShortPoint[2];
            responses[0] = getNamedAnchor("RESP0");
            responses[1] = getNamedAnchor("RESP1");
        } finally { inputStream.close(); }
    }

    /**
     * hAnchors is set even without anchor data, so checkEntity and hasHAnchors still work;
     * indexMapping is filled only when anchor data is loaded.
     */
    private void initIndexMapping(boolean loadAnchorData) {
        hAnchors = findAnchorsByName("h");
        if (hAnchors != null && loadAnchorData) {
            indexMapping = new int[hAnchors.length];
            for (int j = 0; j < hAnchors.length; j++) {
                indexMapping[j] = indexOfAnchor(anchors, hAnchors[j]);
            }
        }
    }

    /**
     * Builds the cell grid first, then runs one dijkstra per anchor as source to fill pathNext and
     * pathCost rows.
     */
    private void buildSpatialIndex() {
        // Ceiling division: pixelWidth 500 with cellSize 96 gives 5 cells, and since 500 > 480 a
        // sixth is added.
        cellsX = pixelWidth / cellSize;
        if (pixelWidth > cellsX * cellSize) cellsX++;
        cellsY = pixelHeight / cellSize;
        if (pixelHeight > cellsY * cellSize) cellsY++;

        Vector[][] tempCells = new Vector[cellsX][cellsY];

        for (int x = 0; x < cellsX; x++)
            for (int y = 0; y < cellsY; y++)
                for (int j = 0; j < getAnchorCount(); j++) {
                    ShortPoint anchor = getAnchor(j);
                    int distance;
                    // An anchor joins a cell when its rounded distance to the cell centre is at
                    // most cellSize, so one anchor usually lands in several neighbouring cells;
                    // cell (0,0) of size 96 has centre (48,48).
                    if ((distance = MathUtil.round(GeometryUtil.distance((x * cellSize) + (cellSize/2), (y * cellSize) + (cellSize/2), anchor.offsetX, anchor.offsetY))) <= cellSize) {
                        Vector cell;
                        if ((cell = tempCells[x][y]) == null)
                            cell = tempCells[x][y] = new Vector();
                        cell.addElement(new Integer(j));
                    }
                }

            // Vectors become byte arrays of anchor indices, which fit because the anchor count
            // itself is read as a byte; cells with no nearby anchor stay null.
            cellObjects = new byte[cellsX][cellsY][];

            for (int x = 0; x < cellsX; x++)
                for (int y = 0; y < cellsY; y++) {
                    Vector cell;
                    if ((cell = tempCells[x][y]) != null) {
                        byte[] currentPoints = new byte[cell.size()];
                        for (int j = 0; j < cell.size(); j++)
                            currentPoints[j] = ((Integer) cell.elementAt(j)).byteValue();
                        cellObjects[x][y] = currentPoints;
                    }
                }

            int anchorCount;
            // distances, prev and known are scratch arrays reused by every dijkstra call instead
            // of being reallocated per source.
            int[] distances = new int[anchorCount = getAnchorCount()];
            int[] prev = new int[anchorCount];
            boolean[] known = new boolean[anchorCount];

            pathNext = new byte[anchorCount][];
            pathCost = new short[anchorCount][];

            for (int i = 0; i < anchorCount; i++) {
                byte[] tempPathNext = new byte[anchorCount];
                short[] tempPathCost = new short[anchorCount];
                int tempIndex;
                GeometryUtil.dijkstra(anchors, hitData, i, prev, distances, known);
                for (int j = 0; j < anchorCount; j++) {
                    tempIndex = -1;
                    // Walks the prev chain from j; tempIndex ends as the last node whose prev is
                    // not -1, the first hop after the chain's root. If prev[j] is -1 the entry
                    // stays -1. E.g. chain 5 -> 3 -> i with prev[i] = -1 gives 3.
                    for (int k = j; prev[k] != -1; k = prev[k]) tempIndex = k;
                    tempPathNext[j] = (byte) tempIndex;
                    // Costs are narrowed to short; values beyond 32767 do not survive the cast.
                    tempPathCost[j] = (short) distances[j];
                }

                pathNext[i] = tempPathNext;
                pathCost[i] = tempPathCost;
            }
    }

    /**
     * Draws only tiles overlapping the screen rectangle, converting map pixels to screen pixels by
     * subtracting screenX and screenY. The range is inclusive: screenX 100, width 240, tileWidth
     * 48 gives columns 2 through 7, then clamped to the map.
     */
    public final void paintTiles(Graphics g, int screenX, int screenY, int screenWidth, int screenHeight)
    {
        int x, y, actualX, actualY;

        /* Draw solid black background behind the part of the tilemap where there won't be tiles */
        if ((y = pixelHeight - (tilesY * tileHeight)) > 0) {
            g.setColor(0x00000000);
            g.fillRect(-screenX, tilesY * tileHeight - screenY, pixelWidth, y);
        }

        /* Calculate viewport borders */
        int leftX = screenX / tileWidth;
        int topY = screenY / tileHeight;
        int rightX = (screenX + screenWidth) / tileWidth;
        int bottomY = (screenY + screenHeight) / tileHeight;

        /* Sanity checks */
        if (leftX < 0) leftX = 0;
        if (rightX >= tilesX) rightX = tilesX - 1;
        if (topY < 0) topY = 0;
        if (bottomY >= tilesY) bottomY = tilesY - 1;

        /* Draw tiles within viewport boundaries */
        Image tileImage;

        for (x = leftX; x <= rightX; x++)
            for (y = topY; y <= bottomY; y++)
            {
                actualX = x * tileWidth - screenX;
                actualY = y * tileHeight - screenY;

                if ((tileImage = getTileImage(x, y)) != null)
                    g.drawImage(tileImage, actualX, actualY, Graphics.LEFT | Graphics.TOP);
            }

        // The overlay is drawn after the tiles so it appears above them.
        if (overlay != null) overlay.draw(g, screenX, screenY);
    }

    /**
     * Same viewport clipping as paintTiles, applied to the front layer, which callers draw in a
     * separate pass.
     */
    public final void paintFront(Graphics g, int screenX, int screenY, int screenWidth, int screenHeight)
    {
        if (!hasFront) return;

        int x, y, actualX, actualY;

        /* Calculate viewport borders */
        int leftX = screenX / tileWidth;
        int topY = screenY / tileHeight;
        int rightX = (screenX + screenWidth) / tileWidth;
        int bottomY = (screenY + screenHeight) / tileHeight;

        /* Sanity checks */
        if (leftX < 0) leftX = 0;
        if (rightX >= tilesX) rightX = tilesX - 1;
        if (topY < 0) topY = 0;
        if (bottomY >= tilesY) bottomY = tilesY - 1;

        /* Draw tiles within viewport boundaries */
        Image tileImage;
        for (x = leftX; x <= rightX; x++)
            for (y = topY; y <= bottomY; y++)
            {
                actualX = x * tileWidth - screenX;
                actualY = y * tileHeight - screenY;

                if ((tileImage = getFrontImage(x, y)) != null)
                    g.drawImage(tileImage, actualX, actualY, Graphics.LEFT | Graphics.TOP);
            }
    }

    /**
     * Negative grid entries mean no tile and yield null, which the paint loops skip.
     */
    private Image getTileImage(int x, int y)
    {
        int index;
        if ((index = tileIndices[x][y]) >= 0) return tileImages[index].getImage();
        else return null;
    }

    private Image getFrontImage(int x, int y)
    {
        int index;
        if ((index = frontIndices[x][y]) >= 0) return frontImages[index].getImage();
        else return null;
    }

    /* Returns 4 when the overlay is hit, 3 below the map, 2 elsewhere outside it,
       1 on a solid mask pixel or fully solid tile, 0 otherwise. */
    public final int getCollisionType(int x, int y, boolean azNear) {
        // The overlay test runs before the bounds test, so with azNear set the overlay can report
        // 4 even at points outside the map.
        final boolean checkOverlay = azNear;
        if (checkOverlay && overlay != null) {
		// The overlay covers a width by height rectangle centred on its centre; the point is
		// converted to offsets from that rectangle's top-left before isSolidAt, and non-solid
		// overlay pixels fall through to the map test.
		if (x >= overlay.getCellX()-overlay.width/2 && x < overlay.getCellX()+overlay.width/2
		&& y >= overlay.getCellY()-overlay.height/2 && y<overlay.getCellY()+overlay.height/2) {
			if (overlay.isSolidAt(x-(overlay.getCellX()-overlay.width/2), y-(overlay.getCellY()-overlay.height/2)))
				return 4;
	}}
        // Below the bottom edge counts as 3 even when also left or right of the map; other outside
        // points count as 2.
        if (x < 0 || x >= pixelWidth || y < 0 || y >= pixelHeight)
            if (y >= pixelHeight ) return 3;
            else return 2;

        /* Get the location of the tile */
        int tx = x / tileWidth;
        int ty = y / tileHeight;
        if (ty >= tilesY) return 0;
        int px = x % tileWidth;
        int py = y % tileHeight;
        int index;

        if ((index = maskIndices[tx][ty]) == -1) return 0;
        else if (index == -2) return 1;
        else {
            // Other indices defer to the mask image: a black pixel at the in-tile offset is solid.
            CachedImage maskImage = maskImages[index];
		boolean solid = CachedImage.isBlackAt(maskImage.getImage(), px, py);
		if (solid) return 1;
		else return 0;
        }
    }

    public final ShortPoint getResponse(int i) {
        return responses[i];
    }

    public static boolean isEven(int i) {
        if (i % 2 == 0) return true;
        else return false;
    }

    public final int getAnchorCount()
    {
        return anchors.length;
    }

    public final ShortPoint getAnchor(int index)
    {
        return anchors[index];
    }

    /**
     * Searches only the anchors listed for the point's cell when that cell exists and is
     * non-empty, otherwise every anchor; returns -1 when there are none, and ties keep the earlier
     * index. Integer division truncates toward zero, so x = -50 with size 96 still maps to cell 0.
     */
    public final int findNearestAnchor(int locationX, int locationY)
    {
        int minIndex = -1, minDistance = Integer.MAX_VALUE;

        int cellX = locationX / cellSize;
        int cellY = locationY / cellSize;

        byte[] possible;
        if (cellX < 0 || cellX >= cellsX || cellY < 0 || cellY >= cellsY
                || (possible = cellObjects[cellX][cellY]) == null || possible.length <= 0)
            for (int i = 0; i < anchors.length; i++) {
                ShortPoint anchor = anchors[i];
                int distance;
                if ((distance = MathUtil.round(GeometryUtil.distance(locationX, locationY, anchor.offsetX, anchor.offsetY))) < minDistance) {
                    minDistance = distance;
                    minIndex = i;
                }
            } else
                for (int i = 0; i < possible.length; i++) {
                    ShortPoint anchor = anchors[possible[i]];
                    int distance;
                    if ((distance = MathUtil.round(GeometryUtil.distance(locationX, locationY, anchor.offsetX, anchor.offsetY))) < minDistance) {
                        minDistance = distance;
                        minIndex = possible[i];
                    }
                }

            return minIndex;
    }

    /**
     * Next anchor on the shortest path from current toward requested, or -1; requires the tables
     * built with anchor data.
     */
    public final int getPathNext(int current, int requested) {
        return pathNext[current][requested];
    }

    public final boolean hasHAnchors() {
        if (hAnchors != null) return true;
        else return false;
    }

    /**
     * Returns every anchor whose name matches exactly, in file order, or null rather than an empty
     * array when none match.
     */
    public final ShortPoint[] findAnchorsByName(String name) {
        Vector found = new Vector();
        for (int i = 0; i < anchorsByName.length; i++) {
            String currentName;
            if ((currentName = anchorNames[i]).equals(name)) {
                found.addElement(anchorsByName[i]);
            }

        }

        if (found.size() > 0) {
            ShortPoint[] locations = new ShortPoint[found.size()];
            found.copyInto(locations);
            return locations;
        }
        else return null;
    }

    /**
     * Linear search by equals; the first match wins, -1 when absent.
     */
    private static int indexOfAnchor(ShortPoint[] anchors, ShortPoint target) {
        ShortPoint current;
        for (int j = 0; j < anchors.length; j++) {
            if ((current = anchors[j]).equals(target))
                return j;
        }

        return -1;
    }

    /**
     * Refuel checks run for every chopper before the overlay update, which receives the current
     * zoom and this map's scale.
     */
    public final void updateEntities(Chopper[] choppers) {
        for (int i = 0; i < choppers.length; i++) {
            checkEntity(choppers[i]);
        }

        if (overlay != null) overlay.update(GeometryUtil.getZoom(), choppers, scale);
    }

    /**
     * Refuels once per h anchor whose rounded distance from the chopper centre is under 50 px, so
     * being near two anchors refuels twice in one call.
     */
    private void checkEntity(Chopper chopper) {
        ShortPoint center;
        int i;
        int distance;
        if (hAnchors != null) {
            for (i = 0; i < hAnchors.length; i++) {
                center = hAnchors[i];
                if ((distance = MathUtil.round(GeometryUtil.distance(center.offsetX, center.offsetY, chopper.getCellX(), chopper.getCellY()))) < (50)) {
                    chopper.refuel();
                }
            }
        }
    }

    /**
     * Position of the first anchor equal to point, or -1.
     */
    public final int indexOf(ShortPoint point) {
        ShortPoint apex;
        for (int i = 0; i < anchors.length; i++) {
            if ((apex = anchors[i]).equals(point))
                return i;
        }
        return -1;
    }

    /**
     * Fixed order R0, R1, G0, G1; any entry is null when the map lacks that name.
     */
    public final ShortPoint[] getColorAnchors() {
        ShortPoint[] anchors = new ShortPoint[4];
        anchors[0] = getNamedAnchor("R0");
        anchors[1] = getNamedAnchor("R1");
        anchors[2] = getNamedAnchor("G0");
        anchors[3] = getNamedAnchor("G1");
        return anchors;
    }

    public final ShortPoint getBlueAnchor() {
        return getNamedAnchor("B");
    }

    /**
     * Null unless both spawns exist; the constructor uses this to decide whether to build the
     * overlay.
     */
    public final ShortPoint[] getPlayerSpawns() {
        ShortPoint[] anchors = new ShortPoint[2];
        anchors[0] = getNamedAnchor("P0");
        anchors[1] = getNamedAnchor("P1");
        if (anchors[0] == null || anchors[1] == null) anchors = null;
        return anchors;
    }

    private ShortPoint[] getBPAnchors() {
        return findAnchorsByName("BP");
    }

    public final ShortPoint getNamedAnchor(String name) {
        return (ShortPoint) anchorTable.get(name);
    }
}

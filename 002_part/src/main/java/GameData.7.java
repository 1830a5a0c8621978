/*
 * Holds the game's shared state as static fields and fills it: loadMap reads a level's tile bytes
 * from a resource, loadTiles2 and loadSprites load PNG frames into image arrays, and restoreState
 * rebuilds every counted table and scalar from the flat packedData array. Small helpers switch
 * Midlet.gameState (queueEntry, enterMode, restoreState) or run two five-node puzzles: initGrid
 * and stepPath trace each edge of a fixed graph once, while toggleCells flips pairs of lit cells.
 * Several methods share the static loopIndex as their loop counter, so they are meant to run one
 * at a time. The count fields must be set before restoreState, since they decide how many values
 * it consumes.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class GameData   {



	public static int[] tileIds;

	public static int[] indexD;
	public static int scrollX;
	public static int scrollY;
	public static int frameCounter;
	public static int  or;
	public static int levelIndex;
	public static boolean paused;
	 /**
	  * Multiplier for the per-level flashAlpha and fadeAlpha values in loadSprites; it must be set
	  * before that call, otherwise both come out as 0.
	  */
	 public static int tileSize2 ;
	 public static int cameraX2  ;
	 public static int  ammoCount;
	 public static int  coinCount;
	 public static int  goalX;
	 public static int goalY;
	 public static int  angle;
	 public static int  energy;
	 public static int moveCount;
	 public static int cursorIndex;
	 /**
	  * Tile bytes of the current map, mapWidth * mapHeight entries in the order they come off the
	  * resource stream; rebuilt by each loadMap and cleared by releaseMap.
	  */
	 public static byte[] mapData;
	 private static int[] heightMap;
	 /**
	  * Set by loadMap only for maps 0 (40 x 20) and 1 (20 x 10); any other map number reuses
	  * whatever values these already hold.
	  */
	 public static int mapWidth;
	 public static int mapHeight;
	 
	 /**
	  * These counts set how many entries restoreState reads for each group; they are not
	  * themselves restored, so they must already match the snapshot in packedData.
	  */
	 public static int enemyCount;
	 public static int itemCount;
	 public static int fanCount;
	 public static int doorCount;
	 public static int coinCount2;
	 /**
	  * restoreState uses this as the number of patchRowsA, patchRowsB and patchRowsC rows to read.
	  */
	 public static int offsetY;
	 public static int bombCount;
	 public static int boxCount;
	 public static int ringCount;
	 public static int boneCount;
	 public static int hazardCount;
	 public static int[] enemyX;
	 public static int[] enemyY;
	 public static int[] atkTable;
	 public static int[] defTable;
	 public static int[] enemyFrame;
	 public static int[] costTable;
	 public static int[] itemX;
	 public static int[] itemY;
	 public static int[] expTable;
	 public static int[] itemFrame;
	 public static int[] itemMinX;
	 public static int[] itemMaxX;
	 public static int checkpointA;
	 public static int checkpointB;
	 /**
	  * Path puzzle state: stepPath sets it to 1 once every edge is used and ignores taps while it
	  * is 1 or more; restoreState also reloads it.
	  */
	 public static int flagPhase;
	 public static int flagTimer;
	 public static int[] animTable;
	 public static int[] animFrameTable;
	 public static int[] animDelayTable;
	 public static int[] animLoopTable;
	 public static int animSpeedA;
	 public static int animSpeedB;
	 public static int animTimerA;
	 public static int animTimerB;
	 public static int animTimerC;
	 public static int animCountA;
	 public static int animCountB;
	 public static int[] fanXs;
	 public static int[] fanYs;
	 /**
	  * Besides the per-fan values, fanZs[0] carries the toggle puzzle result: toggleCells writes 0
	  * when all five cells are lit and 1 otherwise.
	  */
	 public static int[]  fanZs;
	 public static int[] coinXs;
	 public static int[] coinYs;
	 public static int[] coinTypes;
	 public static int[] doorX;
	 public static int[] doorY;
	 public static int[] doorOpen;
	 public static int[] doorTile;
	 public static int[] doorState;
	 public static int[][] patchRowsA;
	 public static int[][] patchRowsB;
	 public static int[][] patchRowsC;
	 public static int[] collisionTable;
	 public static int[] cornerYs;
	 public static int[] cornerZs;
	 public static int[] cornerUs;
	 public static int[] cornerVs;
	 public static int[] cornerWs;
	 public static int[] cornerAs;
	 public static int[] cornerBs;
	 public static int[] cornerCs;
	 public static int[] cornerDs;
	 public static int[] cornerEs;
	 public static int[] boxX;
	 public static int[] boxY;
	 public static int[] boxStateA;
	 public static int[] boxStateB;
	 /**
	  * Busy marker of the 20-slot queue: 0 is a free slot and queueEntry writes 1, while boneYs,
	  * boneZs, boneUs and boneVs hold the type, value, x and y of the same slot. restoreState
	  * always reads all 20 slots, so these arrays need at least 20 entries.
	  */
	 public static int[] boneXs;
	 public static int[] boneYs;
	 public static int[] boneZs;
	 public static int[] boneUs;
	 public static int[] boneVs;
	 public static int[] groundStartX;
	 public static int[] groundStartY;
	 public static int[] groundX;
	 public static int[] groundY;
	 public static int[] groundModeA;
	 public static int[] groundModeB;
	 public static int[] groundStep;
	 public static int[] groundFrames;
	 public static int[] groundSpeed;
	 public static int[] groundLen;
	 public static int[] groundLenB;
	 public static int[] bombX;
	 public static int[] bombY;
	 public static int[] bombTimer;
	 public static int[] bombRadius;
	 /**
	  * bossPhaseA, bossPhaseB and bossPhaseC serve restoreState as the entry counts of the blob,
	  * coin and beam, and gem groups.
	  */
	 public static int bossPhaseA;
	 public static int bossPhaseB;
	 public static int bossPhaseC;
	 public static int[] blobXs;
	 public static int[] blobYs;
	 public static int[] blobZs;
	 /**
	  * Indexed [row][blob], the reverse of patchRowsA; restoreState reads one value per row for
	  * each blob, so the row count is blobRowsA.length and blobRowsB needs at least as many rows.
	  */
	 public static int[][] blobRowsA;
	 public static int[][] blobRowsB;
	 public static int[] achievementTable;
	 public static int[] blobBs;
	 public static int[] blobCs;
	 public static int[] blobDs;
	 public static int[] blobEs;
	 public static int[] blobFs;
	 public static int[] blobGs;
	 public static int[] blobHs;
	 public static int[] blobIs;
	 public static int[] blobJs;
	 public static int[] blobKs;
	 public static int[] blobLs;
	 public static int[] blobMs;
	 public static int[] blobNs;
	 public static int[] blobOs;
	 public static int[] blobPs;
	 public static int[] blobQs;
	 public static int[] blobRs;
	 public static int[] coinX;
	 public static int[]  coinY;
	 public static int[] coinValue;
	 public static int[]  coinFrame;
	 public static int[]  coinState;
	 public static int[] coinTimer;
	 public static int[] beamX;
	 public static int[]  beamY;
	 public static int[] beamLength;
	 public static int[]  beamAngle;
	 public static int[]  beamState;
	 public static int[] beamTimer;
	 public static int[] gemX;
	 public static int[]  gemY;
	 public static int[] gemValue;
	 public static int[]  gateTable;
	 public static int[]  gemState;
	 public static int[] ladderTable;
	 public static int[] motionAs;
	 public static int[]  motionBs;
	 public static int[] lavaTable;
	 public static int[]  iceTable;
	 public static int[]  motionEs;
	 public static int[] blockTable;
	 public static int[]  motionGs;
	 public static int[] crateTable;
	 public static int[]  barrelTable;
	 public static int[]  motionJs;
	 public static int[]  motionKs;
	 public static int[] hintTable;
	 public static int effectIndex;
	 public static int continueCount;
	 public static int bonusCount;
	static int loadTotal = 0;
	 public static int flashAlpha;
	 public static int fadeAlpha;
	 public static int paramC;
	 public static int activeSlots;
	 public static int dialogLine;
	 public static int dialogChar;
	 public static int dialogSpeed;
	 public static int choiceIndex;
	 public static int choiceCount;
	 public static int halfHeight;
	 public static int inputRepeat;
	 public static int holdTime;
	 public static int dragX;
	 public static int dragY;
	 public static int paramO;
	 public static boolean isLooping;
	 
	 /**
	  * Node the path puzzle is at; initGrid resets it to 0 and stepPath moves it along each open
	  * edge taken.
	  */
	 public static int currentNode;
	 /**
	  * 5 x 5 symmetric edge matrix of the path puzzle: 0 means no edge, 1 an open edge, 2 an edge
	  * already traced.
	  */
	 public static int[][] adjacency;
	 /**
	  * Each row holds the two cell indices that toggleCells flips for that edge.
	  */
	 public static int[][] edgePairs;
	 /**
	  * Lit state of the toggle puzzle cells; toggleCells checks only the first five.
	  */
	 public static boolean[] cellLit;
	 /**
	  * Shared loop counter for stepPath, toggleCells and restoreState; after any of them it holds
	  * that method's last loop value.
	  */
	 static int loopIndex;
	 /**
	  * Flat snapshot consumed front to back by restoreState; its layout is fixed by the read order
	  * there.
	  */
	 static int[] packedData;
	 /**
	  * Needs at least 24 slots before loadTiles2 runs, since that method fills it but does not
	  * allocate it.
	  */
	 public static Image[] hudImagesC;
	 private static Image[] hudIconsA;
	 private static Image[] hudIconsB;
	 private static Image[] playerBodyFrames;
	 private static Image[] playerHeadFrames;
	 private static Image[] playerLegFrames;
	 private static Image[] playerLegHalfFrames;
	 private static Image[] enemyImagesA;
	 private static Image[] enemyImagesB;
	 private static Image[] enemyImagesC;
	 private static Image[] npcImagesA;

	 
	
	 /**
	  * Loads map num from the resource named /m/mi followed by the number, one byte per tile. The
	  * size comes from the switch, not from the stream, so the resource must hold at least
	  * mapWidth * mapHeight bytes, 40 * 20 = 800 for map 0. Any exception, including a missing
	  * resource (getResourceAsStream then returns null), is swallowed and leaves mapData as far as
	  * it was filled.
	  */
	 static final void loadMap(int num)
	 {
	 	try{
	 		InputStream tiles = "".getClass().getResourceAsStream(new StringBuffer("/m/mi").append(num).toString());
	 		
	 		switch (num) {
			case 0:
				mapWidth = 40;
				mapHeight = 20;
				
				break;
			case 1:
				mapWidth = 20;
				mapHeight = 10;
				break;
			default:
				break;
			}
	 		
			
	 		// Allocated fresh on each call, so tiles not reached before an exception stay 0
	 		// instead of keeping bytes from the previous map.
	 		mapData = new byte[mapWidth * mapHeight];
	 		// Read the map one byte per tile
	 		for (int i = 0; i < mapWidth * mapHeight; i++) {
				loadTotal = 0;
				// read returns 0 to 255, or -1 once the stream ends, and -1 is stored for every
				// remaining tile; the cast keeps the low eight bits, so 200 is stored as -56 and
				// needs masking with 0xFF to read back as 200.
				mapData[i] = (byte) tiles.read();
			}
	 	}
	 	catch(Exception e){
	 		
	 	}
	 }
	 
	 /**
	  * Drops the map arrays so their memory can be reclaimed; loadMap must run again before
	  * mapData is read.
	  */
	 private static final void releaseMap() {
			mapData = null;
			heightMap = null;
		}
	 
	 /**
	  * Loads the 19 images /t/f0.png to /t/f18.png and spreads them over hudImagesC slots 0 to 23,
	  * some slots sharing one image: slots 11 and 12 both get image 11, slots 14 to 17 image 13,
	  * slots 18 and 19 image 14, so from slot 12 on slot n does not hold image n. All images load
	  * before any slot is assigned, so one failed load leaves hudImagesC untouched.
	  */
	 static final void loadTiles2() {

		 Image tem[]  =  new Image[19];
		    	try{



					for (int i = 0; i < 19; i++) {
			        	tem[i] = Image.createImage(new StringBuffer("/t/f").append(i).append(".png").toString());


					}
					hudImagesC[0] = tem[0];
					hudImagesC[1] = tem[1];
					hudImagesC[2] = tem[2];
					hudImagesC[3] = tem[3];
					hudImagesC[4] = tem[4];
					hudImagesC[5] = tem[5];
					hudImagesC[6] = tem[6];


					hudImagesC[7] = tem[7];

	    			hudImagesC[8] = tem[8];
	    			hudImagesC[9] = tem[9];
	    			hudImagesC[10] = tem[10];
	    			hudImagesC[11] = tem[11];
	    			hudImagesC[12] = tem[11];
	    			hudImagesC[13] = tem[12];
	    			hudImagesC[14] = tem[13];
	    			hudImagesC[15] = tem[13];
	    			hudImagesC[16] = tem[13];
	    			hudImagesC[17] = tem[13];
	    			hudImagesC[18] = tem[14];
	    			hudImagesC[19] = tem[14];
	    			hudImagesC[20] = tem[15];
	    			hudImagesC[21] = tem[16];
	    			hudImagesC[22] = tem[17];
	    			hudImagesC[23] = tem[18];

		    	} catch (Exception e) {
		    	}

		    }
	 
	 
	 

	     
	   	/**
	   	 * Loads the character frame sets from /c/, then resets the dialog and input values and
	   	 * picks flashAlpha and fadeAlpha for level nos. The player body, head and leg arrays load
	   	 * first because enemyImagesB, enemyImagesC and npcImagesA borrow some of their frames
	   	 * instead of reading files. The catch covers only the images: a failure stops at that
	   	 * frame, leaves the later arrays as they were, and the numeric setup below still runs.
	   	 */
	   	static final void loadSprites(int nos)
	       {
	    		 try {  	  
	    			 playerBodyFrames = new Image[7];  
	    			 for (int i = 0; i < 7; i++) {  
	                      
	    				 playerBodyFrames[i] =Image.createImage(new StringBuffer("/c/ab").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 playerHeadFrames = new Image[10];  
	    			 for (int i = 0; i < 10; i++) {  
	                     
	    				 playerHeadFrames[i] =Image.createImage(new StringBuffer("/c/ah").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 playerLegFrames = new Image[19];  
	    			 for (int i = 0; i < 19; i++) {  
	                    
	    				 playerLegFrames[i] =Image.createImage(new StringBuffer("/c/al").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 hudIconsA = new Image[5];  
	    			 for (int i = 0; i < 5; i++) {  
	                     
	    				 hudIconsA[i] =Image.createImage(new StringBuffer("/c/alh").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 hudIconsB = new Image[12];  
	    			 for (int i = 0; i < 12; i++) {  
	                     
	    				 hudIconsB[i] =Image.createImage(new StringBuffer("/c/arh").append(i).append(".png").toString());
	    				
	    			 }
	    			 
	    			 enemyImagesB = new Image[7];  
	    			 for (int i = 0; i < 7; i++) {  
	                     // Slots 1 and 3 take body frames 3 and 1 crosswise, slots 4 and 5 reuse
	                     // the body frame of the same index, and only slots 0, 2 and 6 load /c/bb
	                     // files.
	                     if(i==1){
	                    	 enemyImagesB[1] =playerBodyFrames[3];
	                     }	                    	 
	                     else if(i==3){
	                    	 enemyImagesB[3] =playerBodyFrames[1];
	                     }	 
	                     else if(i ==4 || i ==5){
	                    	 enemyImagesB[i] =playerBodyFrames[i];
	                     }	 
	                     else {
	                    	 enemyImagesB[i] =Image.createImage(new StringBuffer("/c/bb").append(i).append(".png").toString());
	                     }	            	
	    			 }
	    			 
	    			 enemyImagesC = new Image[10];  
	    			 for (int i = 0; i < 10; i++) {  
	                     // Head frames 2 to 5 and 9 are shared, so only /c/bh0, 1, 6, 7 and 8 are
	                     // read.
	                     if(i==2 || i==3||i==4||i==5||i==9){
	                    	 enemyImagesC[i] =playerHeadFrames[i];
	                     }	                    	 
	                     else {
	                    	 enemyImagesC[i] =Image.createImage(new StringBuffer("/c/bh").append(i).append(".png").toString());
	                     }	            	
	    			 }
	    			 
	    			 npcImagesA = new Image[19];  
	    			 for (int i = 0; i < 19; i++) {  
	                     // Leg frames 6, 11, 12 and 17 are shared; the other 15 come from /c/bl
	                     // files.
	                     if(i==6 || i==11||i==12||i==17){
	                    	 npcImagesA[i] =playerLegFrames[i];
	                     }	 
	                     else {
	                    	 npcImagesA[i] =Image.createImage(new StringBuffer("/c/bl").append(i).append(".png").toString());
	                     }	 	            	
	    			 }
	    			 
	    			 playerLegHalfFrames = new Image[5];  
	    			 for (int i = 0; i < 5; i++) {  
	                     
	    				 playerLegHalfFrames[i] =Image.createImage(new StringBuffer("/c/blh").append(i).append(".png").toString());
	    				 
	    			 }
	    			 
	    			 enemyImagesA = new Image[12];  
	    			 for (int i = 0; i < 12; i++) {  
	                    
	    				 enemyImagesA[i] =Image.createImage(new StringBuffer("/c/brh").append(i).append(".png").toString());
	    			 }
	    		 }
	    		 catch (Exception e) {}
			 // The derived values follow from two bases: dialogSpeed 20 gives choiceCount 10 and
			 // inputRepeat 5, and choiceIndex 32 gives halfHeight 16 and holdTime 8.
			 dialogSpeed = 20;
			 choiceIndex = 32;
			 choiceCount = dialogSpeed / 2;
			 halfHeight = choiceIndex / 2;
			 inputRepeat=dialogSpeed /4;
			 holdTime=choiceIndex /4;
			 
			 
			 // Defaults before the per-level choice; dragX stays 1 unless nos is 5.
			 dragX=1;
			 dialogLine=9;
			 paramC= 1;
			 activeSlots= 1;
			 dialogChar=0;
			 paramO=0;
			 dragY=0;
			 
			 // For nos 1 to 9 both values are multiples of tileSize2; with tileSize2 = 16, nos 2
			 // gives flashAlpha 80 and fadeAlpha 160. Any other nos keeps the values held before
			 // the call.
			 if(nos==1){
				 flashAlpha = 3*GameData.tileSize2;			
				 fadeAlpha =13*GameData.tileSize2;
			 }
			
			 if(nos==2){
				 flashAlpha =5*GameData.tileSize2;		
				 fadeAlpha =   10*GameData.tileSize2;
			 }
			
			 if(nos==3){
				 flashAlpha =6*GameData.tileSize2;			
				 fadeAlpha =   13*GameData.tileSize2;
			 }
			
			 if(nos==4){
				 flashAlpha =3*GameData.tileSize2;			
				 fadeAlpha =   13*GameData.tileSize2;
			 }
			
			 if(nos==5){
				 flashAlpha =23*GameData.tileSize2;			
				 fadeAlpha =   19*GameData.tileSize2;
				 // Level 5 is the only one that turns dragX to -1.
				 dragX=-1;
			 }
			
			 if(nos==6){
				 flashAlpha =4*GameData.tileSize2;			
				 fadeAlpha = 8*GameData.tileSize2;
			 }
			
			 if(nos==7){
				 flashAlpha =  27*GameData.tileSize2;		
				 fadeAlpha = 12* GameData.tileSize2;
			 }
			
			 if(nos==8){
				 flashAlpha =  9*GameData.tileSize2;			
				 fadeAlpha = 5* GameData.tileSize2;
			 }
			 if(nos==9){
				 flashAlpha =  2*GameData.tileSize2;			
				 fadeAlpha = 2* GameData.tileSize2;
			 }

			 
		       
	       }
	       /**
	        * Drops the frame arrays set by loadSprites, including those that share frames, so the
	        * images can be reclaimed; hudImagesC from loadTiles2 is not touched.
	        */
	       private static final void releaseSprites() {
	   		hudIconsA = null;
	   		playerBodyFrames = null;
	   		playerHeadFrames = null;
	   		hudIconsB = null;
	   		playerLegFrames = null;
	   		playerLegHalfFrames = null;
	   		enemyImagesB = null;
	   		enemyImagesC = null;
	   		enemyImagesA = null;
	   		npcImagesA = null;

	   }
	 /**
	  * Stores an entry in the first free slot of the 20-slot queue kept in boneXs to boneVs. The
	  * scan reads boneXs[slot] before testing the bound and stops at slot 19 at the latest, so
	  * with every slot busy the entry overwrites slot 19.
	  */
	 static final void queueEntry(int type, int value, int x, int y)
	       {
			int slot = 0;
			while (boneXs[slot] != 0 && slot < 19 )
		    slot++;
			// Landing on slot 0, 5, 10 or 15 also switches Midlet.gameState to 2; with slots 0 to
			// 4 busy, slot 5 is taken and triggers it, while slot 6 would not.
			if(slot%5==0)
			Midlet.gameState = 2;

			// 1 marks the slot busy so the next scan skips it; the slot counts as free again only
			// after something writes 0 here, as restoreState can.
			boneXs[slot] = 1;
			boneYs[slot] = type;
			boneZs[slot] = value;
			boneUs[slot] = x;
			boneVs[slot] = y;
	 }
	 
	 
	 /**
	  * Switches Midlet.gameState to 3 and stores the two arguments; they share the fields' names,
	  * hence the GameData prefix, and bonusCount restarts at 0.
	  */
	 static final void enterMode(int effectIndex, int continueCount){
			Midlet.gameState=3;
			GameData.effectIndex = effectIndex;
			GameData.continueCount = continueCount;
			GameData.bonusCount= 0;
		}

	 	/**
	 	 * Moves the path puzzle along an open edge. tappedIdx must be 0 to 4 and adjacency must
	 	 * already hold the 5 x 5 grid from initGrid. That grid has 8 edges, so a full solve takes
	 	 * 8 accepted taps; as only nodes 0 and 1 have an odd number of edges, a trace starting at
	 	 * node 0 can only finish at node 1. Tapping the current node does nothing, because the
	 	 * diagonal is 0.
	 	 */
	 	static final void stepPath(int tappedIdx) {
		    // Once solved, flagPhase stays at 1 or more and every further tap is ignored until
		    // something lowers it.
		    if (flagPhase >= 1) return;

		    // If the edge from the current node to the tapped one is open we
		    // mark it (in both directions) as used, then move the current
		    // node to the tapped index. Otherwise we ignore the click.
		    if (adjacency[currentNode][tappedIdx] == 1) {
		        adjacency[currentNode][tappedIdx] = 2;
		        adjacency[tappedIdx][currentNode] = 2;
		        currentNode = tappedIdx;

		        // Check whether there are any open (1) edges left.
		        // If none remain, the puzzle is complete.
		        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
		            for (int k = 0; k < 5; k++) {
		                if (adjacency[loopIndex][k] == 1) return;
		            }
		        }
		        // initGrid does not clear this, so starting the puzzle again needs flagPhase reset
		        // separately.
		        flagPhase = 1;
		    }
		}
	 
	 
	 /**
	  * Flips the two cells joined by edge edgeIndex and reports the outcome through fanZs[0]. If
	  * both ends of a pair name the same cell it flips twice and ends unchanged. Example: with
	  * cells 0 to 2 lit and 3 and 4 dark, an edge joining 3 and 4 lights all five and fanZs[0]
	  * becomes 0; using it again darkens both and sets it back to 1.
	  */
	 static final void toggleCells(int edgeIndex ){
		    // Flip the lit state of both cells this edge touches
		    cellLit[edgePairs[edgeIndex][0]] = !cellLit[edgePairs[edgeIndex][0]];
		    cellLit[edgePairs[edgeIndex][1]] = !cellLit[edgePairs[edgeIndex][1]];

		    // If every cell is lit the puzzle is solved: clear fanZs[0], else set it.
		    boolean allLit = true;
		    for (loopIndex = 0; loopIndex < 5; loopIndex++) {
		        if (!cellLit[loopIndex]) { allLit = false; }
		    }
		    
		    if (allLit) {  fanZs[0] = 0; }
		    else {fanZs[0] = 1; } 
		}
	 
	 /**
	  * Builds a fresh copy of the fixed graph on every call, because the array initializer runs
	  * anew each time, so edges marked 2 by an earlier trace are gone. The matrix must stay
	  * symmetric, since stepPath marks both directions but tests only
	  * adjacency[currentNode][tappedIdx].
	  */
	 static final  void initGrid() {
		    // 1 = connection exists, 0 = no connection
		    int[][] grid = {
		        //  0  1  2  3  4
		        {  0, 1, 1, 0, 1 },  // 0
		        {  1, 0, 1, 0, 1 },  // 1
		        {  1, 1, 0, 1, 1 },  // 2
		        {  0, 0, 1, 0, 1 },  // 3
		        {  1, 1, 1, 1, 0 },  // 4
		    };

		    int[][] temp  = grid ;
		    adjacency= temp;

		    currentNode = 0;
		}
	 
	 
	 
	/**
	 * Switches Midlet.gameState to 5 and rebuilds state from packedData with a single cursor p.
	 * Every group is read in a fixed order, field by field per entry, so the writer must use
	 * exactly the same order and counts; one value too many or too few shifts everything after it.
	 */
	public static final void restoreState()
	       {
	    		Midlet.gameState =5;
	    		 int p = 0;
	             
	             // Six values per enemy, six per item and four per hazard; 3 enemies and 2 items
	             // consume the first 30 values.
	             for (loopIndex = 0; loopIndex < enemyCount; loopIndex++) {
	                 enemyX[loopIndex] = packedData[p++]; enemyY[loopIndex] = packedData[p++];
	                 atkTable[loopIndex] = packedData[p++];
	                 defTable[loopIndex] = packedData[p++];
	                 enemyFrame[loopIndex] = packedData[p++]; costTable[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < itemCount; loopIndex++) {
	                 itemX[loopIndex] = packedData[p++]; itemY[loopIndex] = packedData[p++];
	                 expTable[loopIndex] = packedData[p++];itemFrame[loopIndex] = packedData[p++];
	                 itemMinX[loopIndex] = packedData[p++];itemMaxX[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < hazardCount; loopIndex++) {
	                 animTable[loopIndex] = packedData[p++]; animFrameTable[loopIndex] = packedData[p++];
	                 animDelayTable[loopIndex] = packedData[p++]; animLoopTable[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < fanCount; loopIndex++) {
	                 fanXs[loopIndex] = packedData[p++]; fanYs[loopIndex] = packedData[p++]; fanZs[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < coinCount2; loopIndex++) {
	                 coinXs[loopIndex] = packedData[p++]; coinYs[loopIndex] = packedData[p++]; coinTypes[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < doorCount; loopIndex++) {
	                 doorX[loopIndex] = packedData[p++]; doorY[loopIndex] = packedData[p++];
	                 doorOpen[loopIndex] = packedData[p++];
	                 doorTile[loopIndex] = packedData[p++];
	                 doorState[loopIndex] = packedData[p++];
	             }
	             // Patch values are interleaved A, B, C per cell, three values each, and each
	             // row's own length sets how many cells it has.
	             for (loopIndex = 0; loopIndex < offsetY; loopIndex++) {
	                 for (int k = 0; k < patchRowsA[loopIndex].length; k++) {
	                     patchRowsA[loopIndex][k] = packedData[p++];
	                     patchRowsB[loopIndex][k] = packedData[p++];
	                     patchRowsC[loopIndex][k] = packedData[p++];
	                 }
	             }
	             // Eleven values per ring, starting with collisionTable.
	             for (loopIndex = 0; loopIndex < ringCount; loopIndex++) {
	                 collisionTable[loopIndex] = packedData[p++]; cornerYs[loopIndex] = packedData[p++];
	                 cornerZs[loopIndex] = packedData[p++];
	                 cornerUs[loopIndex] = packedData[p++];
	                 cornerVs[loopIndex] = packedData[p++];
	                 cornerWs[loopIndex] = packedData[p++];
	                 cornerAs[loopIndex] = packedData[p++];
	                 cornerBs[loopIndex] = packedData[p++];
	                 cornerCs[loopIndex] = packedData[p++];
	                 cornerDs[loopIndex] = packedData[p++];
	                 cornerEs[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < boxCount; loopIndex++) {
	                 boxX[loopIndex] = packedData[p++]; boxY[loopIndex] = packedData[p++];
	                 boxStateA[loopIndex] = packedData[p++];
	                 boxStateB[loopIndex] = packedData[p++];
	             }
	             // The queue is always read in full, 20 slots of five values, 100 values whatever
	             // the counts, so busy and free slots come back as saved.
	             for (loopIndex = 0; loopIndex < 20; loopIndex++) {
	                 boneXs [loopIndex] = packedData[p++];  boneYs [loopIndex] = packedData[p++];
	                 boneZs [loopIndex] = packedData[p++];
	                 boneUs[loopIndex] = packedData[p++];
	                 boneVs [loopIndex] = packedData[p++];
	             }
	             // Eleven values per entry, counted by boneCount rather than by the queue size.
	             for (loopIndex = 0; loopIndex < boneCount; loopIndex++) {
	                 groundStartX[loopIndex] = packedData[p++]; groundStartY[loopIndex] = packedData[p++];
	                 groundX[loopIndex] = packedData[p++]; groundY[loopIndex] = packedData[p++];
	                 groundModeA[loopIndex] = packedData[p++];
	                 groundModeB[loopIndex] = packedData[p++];
	                 groundStep[loopIndex] = packedData[p++];
	                 groundFrames[loopIndex] = packedData[p++];
	                 groundSpeed[loopIndex] = packedData[p++];
	                 groundLen[loopIndex] = packedData[p++];
	                 groundLenB[loopIndex] = packedData[p++];
	             }
	             for (loopIndex = 0; loopIndex < bombCount; loopIndex++) {
	                 bombX[loopIndex] = packedData[p++]; bombY[loopIndex] = packedData[p++];
	                 bombTimer[loopIndex] = packedData[p++];
	                 bombRadius[loopIndex] = packedData[p++];
	             }

	             // Each blob takes 3 values, then a pair per row of blobRowsA, then 18 more; with
	             // 2 rows that is 3 + 4 + 18 = 25 values per blob.
	             for (loopIndex = 0; loopIndex < bossPhaseA; loopIndex++) {
	                 blobXs[loopIndex] = packedData[p++];  blobYs[loopIndex] = packedData[p++];
	                 blobZs[loopIndex] = packedData[p++];
	                 for (int k = 0; k < blobRowsA.length; k++) {
	                     blobRowsA[k][loopIndex] = packedData[p++];
	                     blobRowsB[k][loopIndex] = packedData[p++];
	                 }
	                 achievementTable[loopIndex] = packedData[p++];
	                 blobBs[loopIndex] = packedData[p++];
	                 blobCs[loopIndex] = packedData[p++];  blobDs[loopIndex] = packedData[p++];
	                 blobEs[loopIndex] = packedData[p++];  blobFs[loopIndex] = packedData[p++];
	                 blobGs[loopIndex] = packedData[p++];  blobHs[loopIndex] = packedData[p++];
	                 blobIs[loopIndex] = packedData[p++];  blobJs[loopIndex] = packedData[p++];
	                 blobKs[loopIndex] = packedData[p++];  blobLs[loopIndex] = packedData[p++];
	                 blobMs[loopIndex] = packedData[p++];
	                 blobNs[loopIndex] = packedData[p++];  blobOs[loopIndex] = packedData[p++];
	                 blobPs[loopIndex] = packedData[p++];  blobQs[loopIndex] = packedData[p++];
	                 blobRs[loopIndex] = packedData[p++];
	             }
	             // Twelve values per entry, the coin fields first and the beam fields after.
	             for (loopIndex = 0; loopIndex < bossPhaseB; loopIndex++) {
	                 coinX [loopIndex] = packedData[p++];  coinY  [loopIndex] = packedData[p++];
	                 coinValue [loopIndex] = packedData[p++];
	                 coinFrame [loopIndex] = packedData[p++];
	                 coinState [loopIndex] = packedData[p++];  coinTimer[loopIndex] = packedData[p++];
	                 beamX [loopIndex] = packedData[p++];  beamY  [loopIndex] = packedData[p++];
	                 beamLength[loopIndex] = packedData[p++];  beamAngle[loopIndex] = packedData[p++];
	                 beamState [loopIndex] = packedData[p++];  beamTimer[loopIndex] = packedData[p++];
	             }
	             // Eighteen values per gem entry.
	             for (loopIndex = 0; loopIndex < bossPhaseC; loopIndex++) {
	                 gemX [loopIndex] = packedData[p++];  gemY  [loopIndex] = packedData[p++];
	                 gemValue[loopIndex] = packedData[p++];
	                 gateTable [loopIndex] = packedData[p++];  gemState [loopIndex] = packedData[p++];
	                 ladderTable[loopIndex] = packedData[p++];  motionAs  [loopIndex] = packedData[p++];
	                 motionBs [loopIndex] = packedData[p++];  lavaTable[loopIndex] = packedData[p++];
	                 iceTable [loopIndex] = packedData[p++];  motionEs [loopIndex] = packedData[p++];
	                 blockTable [loopIndex] = packedData[p++];  motionGs [loopIndex] = packedData[p++];
	                 crateTable[loopIndex] = packedData[p++];
	                 barrelTable[loopIndex] = packedData[p++];  motionJs [loopIndex] = packedData[p++];
	                 motionKs [loopIndex] = packedData[p++];  hintTable [loopIndex] = packedData[p++];
	             }
	             // 38 scalars close the snapshot, the last one read without advancing p. Restored
	             // values such as flashAlpha and dialogSpeed replace the ones loadSprites set, so
	             // calling loadSprites afterwards would overwrite them again.
	             checkpointA = packedData[p++];
	             checkpointB  = packedData[p++];
	             flagPhase = packedData[p++];
	             flagTimer = packedData[p++];
	             animSpeedA = packedData[p++];
	             animSpeedB = packedData[p++];
	             animTimerA = packedData[p++];
	             animTimerB = packedData[p++];
	             animTimerC = packedData[p++];
	             animCountA = packedData[p++];
	             animCountB = packedData[p++];
	             effectIndex = packedData[p++];
	             continueCount = packedData[p++];
	             bonusCount = packedData[p++];
	             flashAlpha = packedData[p++];
	             fadeAlpha  = packedData[p++];
	             paramC = packedData[p++];
	             activeSlots = packedData[p++];
	             dialogLine = packedData[p++];
	             dialogChar = packedData[p++];
	             dialogSpeed = packedData[p++];
	             choiceIndex = packedData[p++];
	             choiceCount = packedData[p++];
	             halfHeight = packedData[p++];
	             inputRepeat= packedData[p++];
	             holdTime= packedData[p++];
	             dragX= packedData[p++];
	             dragY = packedData[p++];
	             paramO = packedData[p++];
	             // Only a stored 1 yields true; 0 and any other number give false.
	             isLooping = packedData[p++] == 1;
	             ammoCount = packedData[p++];
	             coinCount = packedData[p++];
	             goalX = packedData[p++];
	         	 goalY = packedData[p++];
	         	 angle = packedData[p++];
	         	 energy = packedData[p++];
	         	 moveCount = packedData[p++];
	         	 cursorIndex = packedData[p];
	   }


}

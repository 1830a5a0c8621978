/*
 * Runs a two-player chopper match on a full-screen canvas: it loads a map, counts down, steps and
 * draws the game, and handles the pause, exit and restart menus. The constructor shows a loading
 * canvas, builds the localized labels and both Chopper players, wires either local keys (with an
 * optional ServerConnection driving player 1) or a GameConnection as input, and starts the step
 * thread in run. loadMap loads the map on a worker thread and calls startMatch, which starts the
 * countdown thread unless a ServerConnection is present. When the countdown ends it sets running,
 * so run begins simulating and redrawing, sleeping 7 ms between passes. menuState, running,
 * transitioning and the soft-key flags are shared by the key-event thread, these worker threads
 * and the step loop, and exitGame stops the loop by clearing thread and waiting for stepping to
 * drop.
 */
package unnamed;

import galdetra.GaldetraMidlet;

import com.hellomoto.fullscreen.FullCn;
import com.hellomoto.fullscreen.game.GAMECANVAS;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Runnable half is the step loop in run, started on its own thread at the end of the
 * constructor.
 */
public final class GameScreen extends GAMECANVAS implements Runnable
{
	/**
	 * Null until loadMap's worker thread assigns it; painting and stepping both read it.
	 */
	public TileMap map;
	/**
	 * Top-left of the view in map pixels, clamped to 0..maxCameraX by updateCamera and the
	 * countdown thread.
	 */
	private int cameraX;
	private int cameraY;

	/**
	 * The step loop keeps going only while the thread running it equals this field, so setting it
	 * to null (as exitAsync does) ends the loop.
	 */
	private volatile Thread thread;

	private BitmapFont font;
	/**
	 * The leading blanks leave room for the count that paintFrame writes into this buffer with
	 * writeNumber.
	 */
	private TextBuffer fpsLabel = new TextBuffer("    FPS");
	public boolean showFps = false;
	/**
	 * Start of the current one-second FPS window; frameCount counts frames in it and fps keeps the
	 * last full window's count, which also sets the GeometryUtil zoom.
	 */
	private long lastFpsTime = 0;
	private int fps = 0;
	private int frameCount = 0;
	private boolean suspended = false;

	/**
	 * Exactly two entries; the code pairs index i with teamLabels[i] and teamFonts[i] (0 green, 1
	 * red) and finds the opponent with (i + 1) % 2.
	 */
	private Chopper[] players = new Chopper[2];

	/**
	 * Map pixel width minus screen width, set by loadMap; if the map is narrower than the screen
	 * it is negative and the upper clamp leaves the camera negative.
	 */
	private int maxCameraX;
	private int maxCameraY;
	/**
	 * Player driven by this device's keys: 0 in local mode, 1 otherwise; remoteIndex is the other
	 * one.
	 */
	private int localIndex = 0;
	private int remoteIndex = 1;
	private boolean localMode = true;
	/**
	 * True whenever a connector is in use, so run keeps polling the connection even while the
	 * match is not running.
	 */
	private boolean hasReplay = false;
	private KeyHandler inputController;
	private ServerConnection replayController;
	private GameConnection remoteController;
	public volatile boolean running = false;
	public CounterGrid scoreBoard;
	private BitmapFont redFont = new BitmapFont("/fonts/red.gff");
	private BitmapFont greenFont = new BitmapFont("/fonts/green.gff");
	private TextBuffer[] teamLabels;
	private BitmapFont[] teamFonts;
	{
		// Green first, matching teamLabels and winLabels.
		teamFonts = new BitmapFont[] { greenFont, redFont };
	}

	private int fillColor = 0xfff79e;
	private int borderColor = 0x444444;
	/**
	 * introOffset counts down from introTarget (80) to introStart (-20) by 1/zoom per step; the
	 * score panel is drawn while it is above introStart, so at zoom 1 it stays up for about 100
	 * steps.
	 */
	private int introStart = -20;
	private int introTarget = 80;
	private double introOffset = introStart;
	/**
	 * Extra downward shift of the score panel; panelHeight pushes it fully below the bottom edge
	 * and 0 shows it in full.
	 */
	private int bannerOffset = 0;
	private int panelWidth = 0;
	private int panelHeight = 0;
	private int padding = 4;
	private int margin = 6;
	// below 0: in play, 0: no overlay, 1: exit confirmation, 2: match over, 3: paused, 4: message dialog
	private int menuState = -50;
	private TextBuffer yesLabel;
	private TextBuffer noLabel;
	private TextBuffer resumeLabel;
	private TextBuffer pauseLabel;
	private TextBuffer exitLabel;
	private TextBuffer restartLabel;
	private TextBuffer restartedLabel;
	private TextBuffer waitingLabel;
	private TextBlock dialog = null;
	private TextBuffer[] winLabels;
	private TextBlock exitDialog;
	private TextBlock pausedDialog;
	private TextBuffer loadingLabel;
	/**
	 * Set on the key-event thread and consumed by the step loop, which runs the action and clears
	 * it; while set, the left button is drawn pressed.
	 */
	private volatile boolean leftSoftHeld = false;
	private volatile boolean rightSoftHeld = false;
	/**
	 * While true, run skips animation and updateGame but still polls the connection and redraws.
	 */
	public boolean transitioning = false;
	private int winner;
	/**
	 * Player the camera and aim arrow follow; '#' toggles it between the two players.
	 */
	private int currentPlayer;
	public GaldetraMidlet midlet;
	public LogCollector logCollector;
	private int aimX = 0;
	private int aimY = 0;
	private boolean aimEnabled = true;
	/**
	 * Eased camera centre in map pixels; it moves a fraction of the way towards targetX/targetY
	 * each step.
	 */
	private int smoothX;
	private int smoothY;
	private int targetX;
	private int targetY;
	private CachedImage arrowSprite;
	private int arrowFrameWidth;
	private int arrowFrameHeight;
	/**
	 * Number of arrow directions in a full turn, 4 × arrowFrameCount; for example a sprite with 5
	 * frames gives arrowFrameCount 4 and 16 directions.
	 */
	private int arrowCycleLength;
	private int arrowFrameCount;
	private int arrowFrame;
	/**
	 * Oscillates between about 0 and 5 pixels, making the aim arrow bob towards and away from the
	 * screen edge.
	 */
	private float pulse = 0;
	private boolean pulseUp = false;
	private CachedImage greenDigits = new CachedImage("/objects/digits_green_tablo.gof");
	private CachedImage redDigits = new CachedImage("/objects/digits_red_tablo.gof");
	public float gameSpeed = 1.0f;
	private int textFlags = 0;
	/**
	 * Indexed by midlet.aiDifficulty in the constructor.
	 */
	private final int[] difficultySteps = new int[] { 18, 9, 0 };
	public int difficulty = difficultySteps[0];
	/**
	 * Guards startCountdown so only one countdown thread runs; the thread clears it when it
	 * finishes.
	 */
	private boolean countdownStarted = false;
	private int cornerRadius = 10;
	/**
	 * Held state of '*' and '0', tracked so pressing both toggles the FPS display.
	 */
	private boolean starHeld = false;
	private boolean zeroHeld = false;
	/**
	 * True while run's loop is active; exitAsync polls it before tearing the screen down.
	 */
	private boolean stepping = false;
	/**
	 * Makes exitGame act only on its first call.
	 */
	private boolean exiting = false;

	public GameScreen(GaldetraMidlet midlet, String replayPath, boolean localMode, GameConnector connector,
			int mapSelection, int bulletType, float gameSpeed) throws IOException
	{
		super(false);
		this.midlet = midlet;
		Language language = new Language("game.", midlet.language, midlet.getLogCollector());
		this.loadingLabel = new TextBuffer(language.translate("game.loading", "Loading..."));
		this.font = GaldetraMidlet.getBigFont();
		// Temporary canvas shown while the rest of setup and the map load proceed; it centres the
		// background image (anchor 3 is HCENTER | VCENTER) and the loading label.
		FullCn canvas = new FullCn()
		{
			private final GameScreen screen;

			public final void paint(Graphics g)
			{
				g.drawImage(screen.midlet.getBackground().getImage(), getWidth() / 2, getHeight() / 2, 3);
				TextRenderer.drawLine(GameScreen.getLoadingLabel(screen), GameScreen.getFont(screen), g,
						(getWidth() - GameScreen.getFont(screen).measureLine(GameScreen.getLoadingLabel(screen))) / 2,
						(getHeight() - GameScreen.getFont(screen).cellHeight) / 2, 2);
			}

			{
				screen = GameScreen.this;
			}
		};

		canvas.setFullScreenMode(true);
		midlet.show(canvas, null);

		this.gameSpeed = gameSpeed;

		this.logCollector = midlet.getLogCollector();

		this.setFullScreenMode(true);

		this.yesLabel = new TextBuffer(language.translate(".yes", "Yes"));
		this.noLabel = new TextBuffer(language.translate(".no", "No"));
		this.resumeLabel = new TextBuffer(language.translate("game.resume", "Resume"));
		this.pauseLabel = new TextBuffer(language.translate("game.pause", "Pause"));
		this.exitLabel = new TextBuffer(language.translate("game.exit", "Exit"));
		this.restartLabel = new TextBuffer(language.translate("game.restart", "Restart"));
		this.restartedLabel = new TextBuffer(language.translate("game.restarted", "Game restarted"));
		this.waitingLabel = new TextBuffer(language.translate("game.waiting", "Waiting"));
		this.dialog = null;
		this.winLabels = new TextBuffer[] { new TextBuffer(language.translate("game.greenwins", "Green wins!")),
				new TextBuffer(language.translate("game.redwins", "Red wins!")) };

		// The dialog shown for menuState 1, the exit confirmation.
		this.exitDialog = new TextBlock(new TextBuffer(language.translate("game.pausedtitle", "PAUSED") + " \n "
				+ language.translate("game.exitconfirm", "Are you realy want to exit?")), 4);
		this.pausedDialog = new TextBlock(new TextBuffer(language.translate("game.paused", "Game paused")), 4);
		this.teamLabels = new TextBuffer[] { new TextBuffer(language.translate("game.green", "Green") + " "),
				new TextBuffer(language.translate("game.red", "Red") + " ") };

		if (aimEnabled)
		{
			arrowSprite = new CachedImage("/objects/arrow.gof");
			SpriteMetadata arrowMeta = new SpriteMetadata("/objects/arrow.gof");
			arrowFrameWidth = arrowMeta.frameWidth;
			arrowFrameHeight = arrowMeta.frameHeight;
			// Frames in the sheet minus one; see arrowCycleLength.
			arrowFrameCount = arrowMeta.count - 1;
			arrowCycleLength = 4 * arrowFrameCount;

		}

		this.localMode = localMode;

		for (int i = 0; i < players.length; ++i)
		{
			// With no connector, player 1 is an AI opponent; with a connector both are
			// human-controlled.
			boolean aiPlayer = connector == null && i > 0;

			players[i] = new Chopper(i, aiPlayer, midlet, this, mapSelection);
		}

		// In local mode this device plays player 0; a connector adds a ServerConnection that feeds
		// player 1 from the peer.
		if (localMode)
		{
			this.localIndex = 0;
			this.remoteIndex = 1;
			if (connector != null)
			{
				this.hasReplay = true;
				this.replayController = new ServerConnection(connector, players[remoteIndex], replayPath, this,
						mapSelection, bulletType);
			}
			else
			{
				this.hasReplay = false;
			}

			this.inputController = new KeyHandler(players[localIndex]);
		}
		else
		{
			// In remote mode this device plays player 1, and the GameConnection built on that
			// player also serves as the key handler, so presses go through the connection.
			this.localIndex = 1;
			this.remoteIndex = 0;
			this.hasReplay = true;
			this.remoteController = new GameConnection(connector, players[localIndex], this);
			this.inputController = remoteController;
		}

		// The camera starts by following this device's own player.
		this.currentPlayer = localIndex;
		this.difficulty = difficultySteps[midlet.aiDifficulty];
		// Started last so every field it reads is set; it idles until the countdown sets running.
		this.thread = new Thread(this);
		this.thread.start();

	}

	/**
	 * Loads on a new thread so the caller returns at once; if the TileMap cannot be built, the
	 * error is logged and exitGame(false) runs instead of a match start.
	 */
	public final void loadMap(String mapName, boolean fromRms, int setIndex, int startSide)
	{
		Thread mapLoader;
		(mapLoader = new Thread()
		{
			private final String mapFile;

			private final boolean bundledMap;

			private final int kind;

			private final int spawnSide;

			private final GameScreen screen;

			{
				this.screen = GameScreen.this;
				this.mapFile = mapName;
				this.bundledMap = fromRms;
				this.kind = setIndex;
				this.spawnSide = startSide;
			}

			public final void run()
			{
				try
				{
					GameScreen.setMap(screen, new TileMap("/maps/" + mapFile, bundledMap));
				}
				catch (Exception e)
				{
					screen.logCollector.log("can't load map: " + mapFile, e);
					screen.exitGame(false);
					return;
				}

				// Camera limits are the map size minus the screen size, in pixels.
				GameScreen.setMaxCameraX(screen, getMap(screen).pixelWidth - screen.getWidth());
				GameScreen.setMaxCameraY(screen, getMap(screen).pixelHeight - screen.getHeight());
				// Players must be reset on the new map before the score board is initialised with
				// them.
				screen.applyMapToPlayers();

				for (int i = 0; i < GameScreen.getPlayers(screen).length; ++i)
				{
					// Each player's leader is the other one.
					GameScreen.getPlayers(screen)[i].setLeader(GameScreen.getPlayers(screen)[(i + 1) % 2]);
				}

				GameScreen.setScoreBoard(screen,
						(kind == 1 ? new Bomb() : new CounterGrid()));
				GameScreen.getScoreBoard(screen).init(getMap(screen), getPlayers(screen), screen, spawnSide);
				GameScreen.setIntroOffset(screen, (double) getIntroStart(screen));
				screen.startMatch();
			}
		}).start();
	}

	public final void applyMapToPlayers()
	{
		int index = 0;
		for (; index < this.players.length; ++index)
		{
			this.players[index].reset(this.map);
		}
	}

	public final void startMatch()
	{
		// Dialogs wrap to two-thirds of the screen width.
		exitDialog.layout(2 * getWidth() / 3, font);
		pausedDialog.layout(2 * getWidth() / 3, font);
		panelHeight = 0;
		panelWidth = 0;

		// Score panel size: the widest label-plus-score row, and one row height per player, plus a
		// margin on every side; rows 50 and 58 px wide with 12 px cells give 70 × 36 with margin
		// 6.
		for (int i = 0; i < this.players.length; ++i)
		{
			TextBuffer score = this.scoreBoard.cellAt(i);
			TextBuffer label = this.teamLabels[i];
			BitmapFont teamFont;
			int rowWidth = (teamFont = this.teamFonts[i]).measureLine(score) + teamFont.measureLine(label);
			int rowHeight = teamFont.cellHeight;
			if (rowWidth > this.panelWidth)
			{
				this.panelWidth = rowWidth;
			}

			if (rowHeight > this.panelHeight)
			{
				this.panelHeight = rowHeight;
			}
		}

		this.panelWidth += this.margin * 2;
		this.panelHeight = this.panelHeight * this.players.length + this.margin * 2;
		CachedImage.clearCache();
		this.updateCamera();
		// State 4 shows the "Waiting" dialog with no soft-key labels until the countdown ends.
		this.menuState = 4;
		this.dialog = new TextBlock(this.waitingLabel, 4);
		this.dialog.layout(this.getWidth(), this.font);
		this.midlet.clearBackground();
		this.redraw();
		this.midlet.show(this, null);
		this.redraw();
		long startTime;
		// The network side picks a start 4 s ahead and sends it so both devices begin together;
		// the single-device game starts at once; with a ServerConnection the countdown waits for a
		// later startCountdown call.
		if (this.remoteController != null)
		{
			startTime = System.currentTimeMillis() + 4000L;
			this.remoteController.sendTimestamp(startTime);
			this.startCountdown(startTime);
		}
		else if (this.replayController == null)
		{
			this.startCountdown(System.currentTimeMillis());
		}
	}

	/**
	 * deadline is an absolute System.currentTimeMillis value; a call made while a countdown is
	 * pending is ignored.
	 */
	public final void startCountdown(long deadline)
	{
		if (!this.countdownStarted)
		{
			this.countdownStarted = true;
			Thread countdown;
			(countdown = new Thread()
			{
				private final long endTime;

				private final GameScreen screen;

				{
					this.screen = GameScreen.this;
					this.endTime = deadline;
				}

				public final void run()
				{
					// Snaps the camera straight onto the followed player, centred and clamped,
					// without the easing and look-ahead of updateCamera.
					Chopper player = getPlayers(this.screen)[getCurrentPlayer(this.screen)];
					setSmoothX(this.screen, player.getCellX());
					setSmoothY(this.screen, player.getCellY());
					setCameraX(this.screen, getSmoothX(this.screen) - this.screen.getWidth() / 2);
					if (getCameraX(this.screen) < 0)
					{
						setCameraX(this.screen, 0);
					}

					if (getCameraX(this.screen) > getMaxCameraX(this.screen))
					{
						setCameraX(this.screen, getMaxCameraX(this.screen));
					}

					setCameraY(this.screen, getSmoothY(this.screen) - this.screen.getHeight() / 2);
					if (getCameraY(this.screen) < 0)
					{
						setCameraY(this.screen, 0);
					}

					if (getCameraY(this.screen) > getMaxCameraY(this.screen))
					{
						setCameraY(this.screen, getMaxCameraY(this.screen));
					}

					redrawScreen(this.screen);

					// Polls every 100 ms, so play can start up to about 100 ms after the deadline.
					while (this.endTime > System.currentTimeMillis())
					{
						try
						{
							Thread.sleep(100L);
						}
						catch (InterruptedException ignored)
						{
						}
					}

					setIntroOffset(this.screen, (double) getIntroStart(this.screen));
					// -50 brings back the Pause/Exit labels for 50 steps and drops the waiting
					// dialog.
					setMenuState(this.screen, -50);
					setRunning(this.screen, true);
					setCountdownStarted(this.screen, false);
					// Seeds fps and frameCount with 30, so zoom is 30 / 25 = 1.2 until the first
					// real one-second measurement.
					setFps(this.screen, setFrameCount(this.screen, 30));
					redrawScreen(this.screen);
					getScoreBoard(this.screen).onStart();
				}
			}).start();
		}
	}

	/**
	 * Draw order sets layering: tiles, map digits, players and projectiles, score board, then the
	 * map's front layer, with panels, menus, arrow and FPS on top.
	 */
	private void paintFrame(Graphics g)
	{
		this.map.paintTiles(g, this.cameraX, this.cameraY, this.getWidth(), this.getHeight());
		this.paintDigits(g);
		this.paintObjects(g);
		this.scoreBoard.paint(g, this.cameraX, this.cameraY);
		this.map.paintFront(g, this.cameraX, this.cameraY, this.getWidth(), this.getHeight());
		// The match-over panel draws its own scores, so the sliding panel is skipped in state 2.
		if (this.introOffset > this.introStart && this.menuState != 2)
		{
			int panelX = (this.getWidth() - this.panelWidth) / 2;
			// Bottom-aligned with a 2 px gap, then shifted down by bannerOffset while it slides in
			// or out.
			int panelY = this.getHeight() - this.panelHeight + this.bannerOffset - 2;
			this.drawPanel(g, panelX, panelY, this.panelWidth, this.panelHeight);
			int rowOffset = this.margin;
			for (int i = 0; i < this.players.length; ++i)
			{
				TextBuffer value = this.scoreBoard.cellAt(i);
				TextBuffer label = this.teamLabels[i];
				BitmapFont font = this.teamFonts[i];
				TextRenderer.drawLine(label, font, g, panelX + this.margin, panelY + rowOffset, 0);
				TextRenderer.drawLine(value, font, g, panelX + this.panelWidth - font.measureLine(value) - this.margin,
						panelY + rowOffset, 0);
				rowOffset += font.cellHeight;
			}
		}

		if (this.menuState != 0)
		{
			TextBuffer leftLabel = null;
			TextBuffer rightLabel = null;
			if (this.menuState != 2)
			{
				TextBlock content = null;
				// In play only the soft-key labels are shown, with no dialog.
				if (this.menuState < 0)
				{
					leftLabel = this.pauseLabel;
					rightLabel = this.exitLabel;
				}
				else if (this.menuState == 1)
				{
					content = this.exitDialog;
					leftLabel = this.yesLabel;
					rightLabel = this.noLabel;
				}
				else if (this.menuState == 3)
				{
					content = this.pausedDialog;
					leftLabel = this.resumeLabel;
					rightLabel = this.exitLabel;
				}
				else if (this.menuState == 4)
				{
					// The waiting or restarted dialog has no soft-key labels.
					content = this.dialog;
				}

				if (content != null)
				{
					int width = content.width + 2 * this.margin;
					int height = content.height + 2 * this.margin;
					int x = (this.getWidth() - width) / 2;
					int y = (this.getHeight() - height) / 2;
					this.drawPanel(g, x, y, width, height);
					content.draw(g, this.font, x + this.margin, y + this.margin, this.textFlags);
				}
			}
			else
			{
				TextBuffer winLabel = this.winLabels[this.winner];
				BitmapFont winFont = this.font;
				int labelWidth = winFont.measureLine(winLabel);
				// At least as wide as the score panel so the score rows below the headline fit.
				int winWidth = Math.max(labelWidth + 2 * this.margin, this.panelWidth);
				int winHeight = winFont.cellHeight + this.margin + this.panelHeight;
				int winX = (this.getWidth() - winWidth) / 2;
				int winY = (this.getHeight() - winHeight) / 2;
				this.drawPanel(g, winX, winY, winWidth, winHeight);
				TextRenderer.drawLine(winLabel, winFont, g, winX + (winWidth - labelWidth) / 2, winY + this.margin,
						this.textFlags);
				int rowY = winFont.cellHeight + 2 * this.margin;
				for (int i = 0; i < this.players.length; ++i)
				{
					TextBuffer value = this.scoreBoard.cellAt(i);
					TextBuffer label = this.teamLabels[i];
					BitmapFont font = this.teamFonts[i];
					TextRenderer.drawLine(label, font, g, winX + this.margin, winY + rowY, 0);
					TextRenderer.drawLine(value, font, g, winX + winWidth - font.measureLine(value) - this.margin,
							winY + rowY, 0);
					rowY += font.cellHeight;
				}

				leftLabel = this.restartLabel;
				rightLabel = this.exitLabel;
			}

			if (leftLabel != null)
			{
				// The unpressed left button is 1 px larger on every side; holding the key shrinks
				// it to look pressed.
				int offset = this.leftSoftHeld ? 0 : 1;
				int buttonWidth = this.font.measureLine(leftLabel) + 2 * (this.padding + offset);
				int buttonHeight = this.font.cellHeight + this.padding + 2 * offset;
				int buttonX = this.padding - offset;
				int buttonY = this.getHeight() - buttonHeight - this.padding + offset;
				this.drawPanel(g, buttonX, buttonY, buttonWidth, buttonHeight);
				TextRenderer.drawLine(leftLabel, this.font, g, buttonX + this.padding + offset,
						buttonY + this.padding / 2 + offset, this.textFlags);
			}

			if (rightLabel != null)
			{
				int buttonWidth = this.font.measureLine(rightLabel) + 2 * this.padding;
				int buttonHeight = this.font.cellHeight + this.padding;
				int buttonX = this.getWidth() - (buttonWidth + this.padding);
				int buttonY = this.getHeight() - buttonHeight - this.padding;
				this.drawPanel(g, buttonX, buttonY, buttonWidth, buttonHeight);
				TextRenderer.drawLine(rightLabel, this.font, g, buttonX + this.padding, buttonY + this.padding / 2,
						this.textFlags);
			}
		}

		// The arrow is shown only while the followed player's opponent is off screen.
		if (this.aimEnabled && !this.isOnScreen(this.players[(this.currentPlayer + 1) % 2]))
		{
			this.updateAim();
			Image arrowImage = this.arrowSprite.getImage();
			// The frame index picks a sheet column and a transform, so one strip of frames covers
			// every direction.
			int arrowX = GeometryUtil.getMirroredOffset(this.arrowFrame, this.arrowFrameCount);
			int arrowTransform = GeometryUtil.mapRotationIndex(this.arrowFrame, this.arrowFrameCount);
			g.drawRegion(arrowImage, arrowX * this.arrowFrameWidth, 0, this.arrowFrameWidth, this.arrowFrameHeight,
					arrowTransform, this.aimX - this.arrowFrameWidth / 2, this.aimY - this.arrowFrameHeight / 2,
					Graphics.TOP | Graphics.LEFT);
		}

		long now = System.currentTimeMillis();
		// Once a second the count of the elapsed window becomes fps and a new window starts.
		if (now - this.lastFpsTime >= 1000L)
		{
			this.fps = this.frameCount;
			this.frameCount = 1;
			this.lastFpsTime = now;
		}
		else
		{
			++this.frameCount;
		}

		// Zoom is frames per second over 25; at 50 fps it is 2, halving per-step changes that
		// divide by it, such as introOffset and pulse.
		GeometryUtil.setZoom((double) this.fps / 25.0D);
		if (this.showFps && this.fps > 0)
		{
			this.fpsLabel.writeNumber(this.fps, 2, 0, 3);
			TextRenderer.drawLine(this.fpsLabel, this.font, g, 10, 10, this.textFlags);
		}
	}

	private void paintDigits(Graphics g)
	{
		// Shows each team's count as two digits at the map's anchor: the sheet holds ten
		// equal-width digits, units are drawn at the anchor and tens one digit to the left,
		// centred vertically; a count of 37 draws 3 then 7.
		if (this.map.gfAnchor != null)
		{
			int tens = this.scoreBoard.counts[0] / 10;
			int units = this.scoreBoard.counts[0] % 10;
			Image digitSheet = this.greenDigits.getImage();
			int digitWidth = digitSheet.getWidth() / 10;
			int digitHeight = digitSheet.getHeight();
			g.drawRegion(digitSheet, units * digitWidth, 0, digitWidth, digitHeight, 0,
					this.map.gfAnchor.offsetX - this.cameraX,
					this.map.gfAnchor.offsetY - this.cameraY - digitHeight / 2, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(digitSheet, tens * digitWidth, 0, digitWidth, digitHeight, 0,
					this.map.gfAnchor.offsetX - this.cameraX - digitWidth,
					this.map.gfAnchor.offsetY - this.cameraY - digitHeight / 2, Graphics.TOP | Graphics.LEFT);
		}

		if (this.map.rfAnchor != null)
		{
			int tens = this.scoreBoard.counts[1] / 10;
			int units = this.scoreBoard.counts[1] % 10;
			Image digitSheet = this.redDigits.getImage();
			int digitWidth = digitSheet.getWidth() / 10;
			int digitHeight = digitSheet.getHeight();
			g.drawRegion(digitSheet, units * digitWidth, 0, digitWidth, digitHeight, 0,
					this.map.rfAnchor.offsetX - this.cameraX,
					this.map.rfAnchor.offsetY - this.cameraY - digitHeight / 2, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(digitSheet, tens * digitWidth, 0, digitWidth, digitHeight, 0,
					this.map.rfAnchor.offsetX - this.cameraX - digitWidth,
					this.map.rfAnchor.offsetY - this.cameraY - digitHeight / 2, Graphics.TOP | Graphics.LEFT);
		}

	}

	private void drawPanel(Graphics g, int x, int y, int width, int height)
	{
		// Filled first, then outlined, both with the same rounded corners.
		g.setColor(this.fillColor);
		g.fillRoundRect(x, y, width, height, this.cornerRadius, this.cornerRadius);
		g.setColor(this.borderColor);
		g.drawRoundRect(x, y, width, height, this.cornerRadius, this.cornerRadius);
	}

	private void updateGame(boolean isStep)
	{
		// Only local mode simulates entities and players here; in remote mode their state arrives
		// through the connection.
		if (this.localMode)
		{
			this.map.updateEntities(this.players);
			this.scoreBoard.onStop();

			for (int i = 0; i < this.players.length; ++i)
			{
				this.players[i].update(this.map);
			}
		}

		// Camera and the menuState countdown advance only on real steps.
		if (isStep)
		{
			this.updateCamera();
			if (this.menuState < 0)
			{
				++this.menuState;
			}
		}

	}

	private void updateCamera()
	{
		// Aims 2/7 of the screen width ahead in the facing direction and leads vertically by 40
		// times the vertical speed.
		Chopper player = this.players[this.currentPlayer];
		this.targetX = player.getCellX()
				+ (player.facingLeft ? -2 * this.getWidth() / 7 : 2 * this.getWidth() / 7);
		this.targetY = player.getCellY() + MathUtil.round(player.getDy() * 40.0D);
		int deltaX = this.targetX - this.smoothX;
		int deltaY = this.targetY - this.smoothY;
		// Each step closes 1/smoothing of the gap; at zoom 1 smoothing is 7, so a 70 px gap moves
		// 10 px, and integer division leaves gaps under 7 px unchanged.
		int smoothing = MathUtil.round(7.0D * GeometryUtil.getZoom());
		this.smoothX += deltaX / smoothing;
		this.smoothY += deltaY / smoothing;
		this.cameraX = this.smoothX - this.getWidth() / 2;
		if (this.cameraX < 0)
		{
			this.cameraX = 0;
		}

		if (this.cameraX > this.maxCameraX)
		{
			this.cameraX = this.maxCameraX;
		}

		this.cameraY = this.smoothY - this.getHeight() / 2;
		if (this.cameraY < 0)
		{
			this.cameraY = 0;
		}

		if (this.cameraY > this.maxCameraY)
		{
			this.cameraY = this.maxCameraY;
		}

	}

	private void updateAim()
	{
		// pulse moves 1/zoom per frame and reverses at 5 and at 0.
		if (this.pulseUp)
		{
			this.pulse = (float) ((double) this.pulse + 1.0D / GeometryUtil.getZoom());
			if (this.pulse >= 5.0F)
			{
				this.pulseUp = !this.pulseUp;
			}
		}
		else
		{
			this.pulse = (float) ((double) this.pulse - 1.0D / GeometryUtil.getZoom());
			if (this.pulse <= 0.0F)
			{
				this.pulseUp = !this.pulseUp;
			}
		}

		Chopper target = this.players[(this.currentPlayer + 1) % 2];
		Chopper shooter = this.players[this.currentPlayer];
		int originX = shooter.getCellX() - this.cameraX;
		int originY = shooter.getCellY() - this.cameraY;
		// Direction from the followed player to the opponent, in map coordinates.
		double angle = GeometryUtil.angleBetween(shooter.getCellX(), shooter.getCellY(), target.getCellX(), target.getCellY());
		// Maps the angle onto 0..arrowCycleLength-1 frames; a negative remainder is wrapped back
		// into range.
		this.arrowFrame = MathUtil.round(angle * this.arrowCycleLength / 6.283185307179586)
				% this.arrowCycleLength;
		if (this.arrowFrame < 0)
		{
			this.arrowFrame = this.arrowCycleLength + this.arrowFrame;
		}

		// Keeps the arrow's centre half a frame plus 2 px inside the edge.
		int margin = this.arrowFrameWidth / 2 + 2;
		int offsetX = 0;
		int offsetY = 0;
		// Angles to the screen corners split the directions into right, top, left and bottom
		// edges; the tested branch fixes one coordinate at that edge, pulled in by pulse, and gets
		// the other from the angle's tangent, with the minus sign because screen y grows downward.
		double angleTop = GeometryUtil.angleBetween(originX, originY, this.getWidth(), 0);
		double angleBottom = GeometryUtil.angleBetween(originX, originY, this.getWidth(), this.getHeight());
		// place the arrow on the screen edge crossed by the line towards the opponent
		if (angle <= angleTop || angle >= angleBottom)
		{
			double cosine = Math.cos(angle);
			offsetY = -MathUtil
					.round((double) (offsetX = this.getWidth() - originX - margin
							- MathUtil.round((double) this.pulse * cosine)) * Math.sin(angle) / cosine);
		}
		else if (angle <= GeometryUtil.angleBetween(originX, originY, 0, 0))
		{
			double sine = Math.sin(angle);
			offsetX = -MathUtil.round((double) (offsetY = margin - originY
					+ MathUtil.round((double) this.pulse * sine)) * Math.cos(angle) / sine);
		}
		else if (angle <= GeometryUtil.angleBetween(originX, originY, 0, this.getHeight()))
		{
			double cosine = Math.cos(angle);
			offsetY = -MathUtil
					.round((double) (offsetX = margin - originX - MathUtil.round((double) this.pulse * cosine))
							* Math.sin(angle) / cosine);
		}
		else
		{
			double sine = Math.sin(angle);
			offsetX = -MathUtil.round((double) (offsetY = this.getHeight() - originY - margin
					+ MathUtil.round((double) this.pulse * sine)) * Math.cos(angle) / sine);
		}

		// Screen position of the arrow's centre.
		this.aimX = originX + offsetX;
		this.aimY = originY + offsetY;
	}

	private void paintObjects(Graphics g)
	{
		int i;
		int j;
		// Players first, then every bullet and every basket, so projectiles draw over the
		// choppers.
		for (i = 0; i < this.players.length; ++i)
		{
			this.players[i].paint(g, this.cameraX, this.cameraY);
		}

		for (i = 0; i < this.players.length; ++i)
		{
			Bullet[] bullets = this.players[i].rockets;

			for (j = 0; j < bullets.length; ++j)
			{
				bullets[j].render(g, this.cameraX, this.cameraY);
			}
		}

		for (i = 0; i < this.players.length; ++i)
		{
			Rocket[] baskets = this.players[i].baskets;

			for (j = 0; j < baskets.length; ++j)
			{
				baskets[j].render(g, this.cameraX, this.cameraY);
			}
		}

	}

	public final void KEYPRESSED(int keyCode)
	{
		// Soft keys and '#' are consumed before the key handler sees them.
		int action = this.getGameAction(keyCode);
		if (this.handleSoftKey(keyCode))
		{
			return;
		}

		// holding '*' and '0' together toggles the FPS display
		switch (keyCode)
		{
			// The first key of the '*'+'0' pair still reaches the key handler; only the second one
			// is swallowed.
			case KEY_NUM0:
				this.zeroHeld = true;
				if (this.starHeld)
				{
					this.showFps = !this.showFps;
					return;
				}
				break;
			case KEY_STAR:
				this.starHeld = true;
				if (this.zeroHeld)
				{
					this.showFps = !this.showFps;
					return;
				}
				break;
		}
		this.inputController.onPress(keyCode, action);
	}

	public final void KEYRELEASED(int keyCode)
	{
		int action = this.getGameAction(keyCode);
		// Releases always reach the key handler, even for keys the press path swallowed.
		this.inputController.onRelease(keyCode, action);
		switch (keyCode)
		{
			case KEY_NUM0:
				this.zeroHeld = false;
				break;
			case KEY_STAR:
				this.starHeld = false;
				break;
		}

	}

	/**
	 * Returns true when the key was consumed; a soft key only sets a flag for the step loop,
	 * except at menuState 0, where it just brings the labels back.
	 */
	private boolean handleSoftKey(int keyCode)
	{
		if (keyCode == KEY_POUND)
		{
			this.currentPlayer = (this.currentPlayer + 1) % 2;
			return true;
		}
		else if (keyCode != GaldetraMidlet.KEY_LEFT_SOFT_KEY && keyCode != GaldetraMidlet.KEY_RIGHT_SOFT_KEY)
		{
			return false;
		}
		else
		{
			if (this.menuState != 0)
			{
				if (keyCode == GaldetraMidlet.KEY_LEFT_SOFT_KEY)
				{
					this.leftSoftHeld = true;
				}
				else
				{
					this.rightSoftHeld = true;
				}
			}
			else
			{
				this.menuState = -50;
			}

			return true;
		}
	}

	private void redraw()
	{
		Graphics g = this.getGraphics();
		this.paintFrame(g);
		this.flushGraphics();
	}

	private void onRightSoftKey()
	{
		// The first redraw shows the button pressed, the one after clearing the flag shows it
		// released.
		this.redraw();
		if (this.menuState < 0)
		{
			// In play or in the pause dialog, Exit opens the exit confirmation (state 1); in state
			// 1 it means No, in state 2 it leaves the game, and in state 4 nothing happens.
			this.showPauseMenu(false);
		}
		else
		{
			switch (this.menuState)
			{
				case 1:
					this.hideMenu(false);
					break;
				case 2:
					this.exitGame(false);
					break;
				case 3:
					this.showPauseMenu(false);
			}
		}

		this.rightSoftHeld = false;
		this.redraw();
	}

	private void onLeftSoftKey()
	{
		this.redraw();
		if (this.menuState < 0)
		{
			// In play the left key pauses; in state 1 it confirms exit, in state 2 restarts, in
			// state 3 resumes.
			this.pauseGame(false, true);
			this.menuState = 3;
		}
		else
		{
			switch (this.menuState)
			{
				case 1:
					this.exitGame(false);
					break;
				case 2:
					this.restartMatch(false);
					break;
				case 3:
					this.resumeGame(false, true);
			}
		}

		this.leftSoftHeld = false;
		this.redraw();
	}

	public final void run()
	{
		try
		{
			// Paints one frame before the loop when the canvas is already shown.
			if (this.isShown())
			{
				Graphics g = this.getGraphics();
				this.paintFrame(g);
				this.flushGraphics();
			}

			this.stepping = true;

			while (Thread.currentThread() == this.thread)
			{
				if (this.suspended)
				{
					synchronized (this)
					{
						try
						{
							this.wait();
						}
						catch (InterruptedException ignored)
						{
						}
					}
				}

				if (this.running)
				{
					boolean stepped = true;
					// In local mode the ServerConnection, if any, applies the peer's input; in
					// remote mode receive reports whether a new step arrived, so the network sets
					// the step pace.
					if (this.localMode)
					{
						if (this.hasReplay)
						{
							this.replayController.update(this.players);
						}
					}
					else
					{
						stepped = this.remoteController.receive(this.players);
					}

					if (!this.transitioning)
					{
						// Sounds, animation, intro slide and redraw happen only on a real step.
						if (stepped)
						{
							this.midlet.playSoundStep();
							for (int i = 0; i < this.players.length; ++i)
							{
								this.players[i].animate();
							}
						}

						this.updateGame(stepped);
					}

					if (stepped)
					{
						if (this.introOffset > this.introStart)
						{
							// While introOffset is positive the panel slides up by 6/zoom per step
							// to 0; afterwards it slides down at twice that speed.
							int slide = MathUtil.round(6.0D / GeometryUtil.getZoom());
							if (this.introOffset > 0.0D)
							{
								this.bannerOffset = this.bannerOffset > 0 ? this.bannerOffset - slide : 0;
							}
							else
							{
								this.bannerOffset += 2 * slide;
							}

							this.introOffset -= 1.0D / GeometryUtil.getZoom();
						}

						this.redraw();
					}
				}
				else if (this.hasReplay)
				{
					if (this.replayController != null)
					{
						this.replayController.update(this.players);
					}
					else if (this.remoteController != null)
					{
						this.remoteController.receive(this.players);
					}
				}

				// Soft-key actions run here, on the step thread, between steps.
				if (this.rightSoftHeld)
				{
					this.onRightSoftKey();
				}
				else if (this.leftSoftHeld)
				{
					this.onLeftSoftKey();
				}

				// The zoom (fps / 25) keeps the motion in real time only up to 150 fps, its cap of 6.
				try
				{
					Thread.sleep(7L);
				}
				catch (InterruptedException ignored)
				{
				}
			}

			// Clearing stepping lets exitAsync continue; the connection is then disconnected or
			// flushed depending on which one exists.
			this.stepping = false;
			if (!this.hasReplay)
			{
				return;
			}

			if (this.replayController == null)
			{
				if (this.remoteController != null)
				{
					this.remoteController.disconnect();
				}

				return;
			}

			this.replayController.flush();
		}
		catch (Exception e)
		{
			// Any exception ends the loop; it is logged and one last frame is painted.
			this.logCollector.log("Step thread error", e);
			this.paintFrame(this.getGraphics());
			this.flushGraphics();
		}

	}

	/**
	 * One-shot; with local false the peer is told before the game closes.
	 */
	public final void exitGame(boolean local)
	{
		if (!this.exiting)
		{
			this.exiting = true;
			this.exitAsync(local);
		}
	}

	/**
	 * Runs on its own thread because exitGame can be called from the step thread itself, which
	 * could never see its own stepping flag drop.
	 */
	private void exitAsync(boolean local)
	{
		Thread async;
		(async = new Thread()
		{
			private final boolean graceful;

			private final GameScreen screen;

			{
				this.screen = GameScreen.this;
				this.graceful = local;
			}

			public final void run()
			{
				setRunning(this.screen, false);
				// Notifies the peer through whichever connection exists, then allows it 1 s before
				// teardown.
				if (!this.graceful)
				{
					if (GameScreen.getReplayController(this.screen) != null
							|| GameScreen.getRemoteController(this.screen) != null)
					{
						if (GameScreen.getReplayController(this.screen) != null)
						{
							GameScreen.getReplayController(this.screen).sendPing();
						}
						else if (GameScreen.getRemoteController(this.screen) != null)
						{
							GameScreen.getRemoteController(this.screen).sendDisconnect();
						}

						try
						{
							Thread.sleep(1000L);
						}
						catch (InterruptedException ignored)
						{
						}
					}
				}

				setThread(this.screen, (Thread) null);

				// wait for the step loop to leave
				while (isStepping(this.screen))
				{
					try
					{
						Thread.sleep(50L);
					}
					catch (InterruptedException ignored)
					{
					}
				}

				CachedImage.clearCache();
				this.screen.midlet.showMenu();
			}
		}).start();
	}

	public final void showScoreBanner()
	{
		// Sends the current counts to the peer through the ServerConnection.
		if (this.replayController != null)
		{
			int[] counts = this.scoreBoard.counts;
			this.replayController.sendInput(counts);
		}

		// If the panel is hidden, it starts fully below the screen so it slides in; restarting
		// introOffset at 80 keeps it up for about 100 steps at zoom 1.
		if (this.introOffset <= (double) this.introStart)
		{
			this.bannerOffset = this.panelHeight;
		}

		this.introOffset = (double) this.introTarget;
	}

	public final void showWinner(int winner)
	{
		// Stops stepping and shows the match-over panel, which replaces the sliding score panel.
		this.running = false;
		this.menuState = 2;
		this.introOffset = (double) this.introStart;
		this.winner = winner;
		this.redraw();
	}

	public final void pauseGame(boolean fromRemote, boolean showDialog)
	{
		// Freezes simulation; showDialog also shows the pause dialog, and fromRemote stops the
		// change being echoed back to the peer.
		this.transitioning = true;
		if (showDialog)
		{
			this.menuState = 3;
		}

		if (!fromRemote)
		{
			if (this.remoteController != null)
			{
				this.remoteController.sendPauseState(true);
			}
			else if (this.replayController != null)
			{
				this.replayController.sendReady(true);
			}
		}

	}

	public final void resumeGame(boolean fromRemote, boolean showDialog)
	{
		// Mirror of pauseGame: unfreezes and, with showDialog, returns to the in-play labels.
		this.transitioning = false;
		if (showDialog)
		{
			this.menuState = -50;
		}

		if (!fromRemote)
		{
			if (this.remoteController != null)
			{
				this.remoteController.sendPauseState(false);
			}
			else if (this.replayController != null)
			{
				this.replayController.sendReady(false);
			}
		}

	}

	public final void showPauseMenu(boolean fromRemote)
	{
		if (!fromRemote)
		{
			if (this.remoteController != null)
			{
				this.remoteController.sendClose(true);
			}
			else if (this.replayController != null)
			{
				this.replayController.sendFinish(true);
			}
		}

		// State 1 is the exit confirmation; the game freezes while it is open.
		this.menuState = 1;
		this.transitioning = true;
	}

	public final void hideMenu(boolean fromRemote)
	{
		if (!fromRemote)
		{
			if (this.remoteController != null)
			{
				this.remoteController.sendClose(false);
			}
			else if (this.replayController != null)
			{
				this.replayController.sendFinish(false);
			}
		}

		this.menuState = -50;
		this.transitioning = false;
	}

	/**
	 * Resets players and scores, shows "Game restarted" and counts down 4 s; running stays false
	 * until the countdown ends.
	 */
	public final void restartMatch(boolean fromRemote)
	{
		if (!fromRemote)
		{
			if (this.remoteController != null)
			{
				this.remoteController.sendCounter();
			}
			else if (this.replayController != null)
			{
				this.replayController.sendHeartbeat();
			}
		}

		this.applyMapToPlayers();
		this.scoreBoard.reset();
		this.menuState = 4;
		this.introOffset = (double) this.introStart;
		this.dialog = new TextBlock(this.restartedLabel, 4);
		this.dialog.layout(this.getWidth(), this.font);
		this.updateCamera();
		this.redraw();
		this.startCountdown(System.currentTimeMillis() + 4000L);
	}

	/**
	 * True when the object's bounding box, taken as half its size around its cell position,
	 * overlaps the screen.
	 */
	private boolean isOnScreen(PositionedObject object)
	{
		int left = object.getCellX() - object.getWidth() / 2 - this.cameraX;
		int top = object.getCellY() - object.getHeight() / 2 - this.cameraY;
		int right = object.getCellX() + object.getWidth() / 2 - this.cameraX;
		int bottom = object.getCellY() + object.getHeight() / 2 - this.cameraY;
		return right >= 0 && left < this.getWidth() && bottom >= 0 && top < this.getHeight();
	}

	public final void playSound(int sound)
	{
		this.midlet.playSound(sound);
	}

	/**
	 * Static accessors used by the anonymous worker threads; each setter returns the value it
	 * stored, so calls can chain as in setFps(screen, setFrameCount(screen, 30)).
	 */
	public static TextBuffer getLoadingLabel(GameScreen screen)
	{
		return screen.loadingLabel;
	}

	public static BitmapFont getFont(GameScreen screen)
	{
		return screen.font;
	}

	public static TileMap setMap(GameScreen screen, TileMap value)
	{
		screen.map = value;
		return value;
	}

	public static int setMaxCameraX(GameScreen screen, int value)
	{
		screen.maxCameraX = value;
		return value;
	}

	public static TileMap getMap(GameScreen screen)
	{
		return screen.map;
	}

	public static int setMaxCameraY(GameScreen screen, int value)
	{
		screen.maxCameraY = value;
		return value;
	}

	public static Chopper[] getPlayers(GameScreen screen)
	{
		return screen.players;
	}

	public static CounterGrid setScoreBoard(GameScreen screen, CounterGrid value)
	{
		screen.scoreBoard = value;
		return value;
	}

	public static CounterGrid getScoreBoard(GameScreen screen)
	{
		return screen.scoreBoard;
	}

	public static double setIntroOffset(GameScreen screen, double value)
	{
		screen.introOffset = value;
		return value;
	}

	public static int getIntroStart(GameScreen screen)
	{
		return screen.introStart;
	}

	public static int getCurrentPlayer(GameScreen screen)
	{
		return screen.currentPlayer;
	}

	public static int setSmoothX(GameScreen screen, int value)
	{
		screen.smoothX = value;
		return value;
	}

	public static int setSmoothY(GameScreen screen, int value)
	{
		screen.smoothY = value;
		return value;
	}

	public static int setCameraX(GameScreen screen, int value)
	{
		screen.cameraX = value;
		return value;
	}

	public static int getSmoothX(GameScreen screen)
	{
		return screen.smoothX;
	}

	public static int getCameraX(GameScreen screen)
	{
		return screen.cameraX;
	}

	public static int getMaxCameraX(GameScreen screen)
	{
		return screen.maxCameraX;
	}

	public static int setCameraY(GameScreen screen, int value)
	{
		screen.cameraY = value;
		return value;
	}

	public static int getSmoothY(GameScreen screen)
	{
		return screen.smoothY;
	}

	public static int getCameraY(GameScreen screen)
	{
		return screen.cameraY;
	}

	public static int getMaxCameraY(GameScreen screen)
	{
		return screen.maxCameraY;
	}

	public static void redrawScreen(GameScreen screen)
	{
		screen.redraw();
	}

	public static int setMenuState(GameScreen screen, int value)
	{
		screen.menuState = value;
		return value;
	}

	public static boolean setRunning(GameScreen screen, boolean value)
	{
		screen.running = value;
		return value;
	}

	public static boolean setCountdownStarted(GameScreen screen, boolean value)
	{
		screen.countdownStarted = value;
		return value;
	}

	public static int setFps(GameScreen screen, int value)
	{
		screen.fps = value;
		return value;
	}

	public static int setFrameCount(GameScreen screen, int value)
	{
		screen.frameCount = value;
		return value;
	}

	public static GameConnection getRemoteController(GameScreen screen)
	{
		return screen.remoteController;
	}

	public static ServerConnection getReplayController(GameScreen screen)
	{
		return screen.replayController;
	}

	/**
	 * Passing null here ends the step loop.
	 */
	public static Thread setThread(GameScreen screen, Thread value)
	{
		screen.thread = value;
		return value;
	}

	public static boolean isStepping(GameScreen screen)
	{
		return screen.stepping;
	}
}

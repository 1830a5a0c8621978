/*
 * Keeps a two-player link through a GameConnector: it sends the full game state and reads command
 * packets from the peer. update first removes expired blocks from the outgoing queue, then sends a
 * state packet when one is due. Then, if the connector has data, it reads a tick, a command count
 * and that many commands, and dispatches each through handleCommand. Outgoing commands are
 * ByteBlocks in a singly linked list from pendingHead to pendingTail, counted by pendingCount.
 * Every state packet repeats all queued blocks and arms their deadlines against lastTick until
 * they expire. The send methods only enqueue; nothing goes out before the next update.
 */
package unnamed;

import java.io.IOException;

public final class ServerConnection {
    /**
     * Reused for every input packet; queueOutgoing checks identity, so a second sendInput before
     * it expires only rewrites its bytes and does not queue it twice.
     */
    private ByteBlock moveBuffer = new ByteBlock(7, 3);
    private ByteBlock dropPacket = new ByteBlock(5);
    private ByteBlock resumePacket = new ByteBlock(6);
    private Chopper localPlayer;
    private int syncIntervalMs = 500;
    /**
     * Set by incoming commands and cleared by sendState; while true, every update sends state.
     */
    private boolean needsSync = false;
    private int sentCounter = 0;
    private DataBuffer inStream;
    private DataBuffer outStream;
    private GameConnector sender;
    private long lastTick = 0L;
    private ByteBlock pendingHead = null;
    private ByteBlock pendingTail = null;
    /**
     * Has to match the list length, since sendState writes it as one byte before the blocks.
     */
    private int pendingCount = 0;
    private long lastSyncTime = 0L;
    private boolean closed = false;
    private TextBuffer localName = new TextBuffer(0);
    private TextBuffer remoteName = new TextBuffer(0);
    private TextBuffer serverName = new TextBuffer("SERVER");
    private GameScreen game;
    private boolean handshakeSent = false;
    private int paramA;
    private int paramB;

    public ServerConnection(GameConnector sender, Chopper localPlayer, String name, GameScreen game, int paramA, int paramB) {
        this.localPlayer = localPlayer;
        this.sender = sender;
        this.game = game;
        this.localName = new TextBuffer(name);
        this.paramA = paramA;
        this.paramB = paramB;
        int inSize = DataBuffer.defaultHeight;
        int outSize = DataBuffer.defaultWidth;
        this.inStream = new DataBuffer(inSize);
        this.outStream = new DataBuffer(outSize);
    }

    public final void update(Chopper[] choppers) {
        try {
            ByteBlock previous = null;

            // drop packets the other side has acknowledged
            for(ByteBlock block = this.pendingHead; block != null; block = block.next) {
                // When a block is removed, previous stays put, and the tail moves back if the last
                // block went.
                if (block.isExpired(this.lastTick)) {
                    if (previous != null) {
                        previous.next = block.next;
                        if (block.next == null) {
                            this.pendingTail = previous;
                        }
                    } else {
                        this.pendingHead = block.next;
                        if (block.next == null) {
                            this.pendingTail = null;
                        }
                    }

                    --this.pendingCount;
                } else {
                    previous = block;
                }
            }

            long now = System.currentTimeMillis();
            // && binds tighter, so state goes out on every call while the game runs or a sync is
            // requested. Otherwise it goes out only with queued blocks and more than 500 ms since
            // the last send; after a send at 1000, the next comes at 1501 or later.
            if (this.game.running || this.needsSync || this.pendingCount > 0 && now - this.lastSyncTime > (long)this.syncIntervalMs) {
                this.sendState(choppers, now);
                this.lastSyncTime = now;
            }

            if (this.sender.isReady()) {
                this.inStream.reset();
                this.sender.receive(this.inStream.buffer);
                long tick;
                if ((tick = this.inStream.readLong()) > this.lastTick) {
                    // Keeps lastTick one above the newest tick seen: with lastTick 5, tick 7 makes
                    // it 8; tick 8 then leaves it at 8, and tick 9 makes it 10.
                    this.lastTick = tick + 1L;
                }

                int count = this.inStream.readByte();
                if (!this.needsSync) {
                    // This only ever sets the flag; sendState is what clears it.
                    this.needsSync = count > 0;
                }

                for(int i = 0; i < count; ++i) {
                    this.handleCommand(this.inStream.readByte());
                }
            }

        } catch (IOException e) {
            String message;
            // An IOException whose message contains "close" in any case counts as the peer closing
            // and ends the game; once closed, errors are no longer logged.
            if ((message = e.getMessage()) != null && message.toLowerCase().indexOf("close") != -1) {
                this.closed = true;
                this.game.exitGame(true);
            }

            if (!this.closed) {
                this.game.logCollector.logError("Error sending package", e);
            }

        }
    }

    private void handleCommand(int command) throws IOException {
        switch (command) {
            case 1:
                this.inStream.readChars(this.remoteName);
                this.inStream.readByte(); this.inStream.readShort(); this.inStream.readFloat(); // the HELLO's type, state and time
                // Every HELLO is read in full so later commands stay aligned, but only the first
                // one queues the reply and loads the map.
                if (this.handshakeSent) {
                    break;
                }

                this.handshakeSent = true;
                // The reply block, type 1, carries both names, both parameters and the game speed.
                ByteBlock handshake;
                (handshake = new ByteBlock(1)).encode(new TextBuffer[]{this.serverName, this.localName}, this.paramA, this.paramB, this.game.gameSpeed);
                this.queueOutgoing(handshake);
                this.game.loadMap(this.localName.toString(), false, this.paramA, this.paramB);
                break;
            case 3:
                this.needsSync = true;
                long startTime = this.inStream.readLong();
                // The countdown starts from the time value the peer sent.
                this.game.startCountdown(startTime);
                break;
            case 5:
                this.game.pauseGame(true, true);
                this.needsSync = true;
                break;
            case 6:
                this.game.resumeGame(true, true);
                this.needsSync = true;
                break;
            case 8:
                int counter;
                // A restart applies only when the counter is above sentCounter, which then takes
                // it over, so repeated copies of the same restart are ignored.
                if ((counter = this.inStream.readInt()) > this.sentCounter) {
                    this.game.restartMatch(true);
                    this.sentCounter = counter;
                }

                this.needsSync = true;
                break;
            case 9:
                this.closed = true;
                this.game.exitGame(true);
                this.needsSync = true;
                break;
            case 10:
                this.game.showPauseMenu(true);
                this.needsSync = true;
                break;
            case 11:
                this.game.hideMenu(true);
                this.needsSync = true;
                break;
            case 12:
                // Eleven one-byte fields in this fixed order set localPlayer's controls; any byte
                // other than 1 means false.
                this.localPlayer.movingRight = this.inStream.readByte() == 1;
                this.localPlayer.movingLeft = this.inStream.readByte() == 1;
                this.localPlayer.climbing = this.inStream.readByte() == 1;
                this.localPlayer.descending = this.inStream.readByte() == 1;
                this.localPlayer.pressedB = this.inStream.readByte() == 1;
                this.localPlayer.pressedA = this.inStream.readByte() == 1;
                this.localPlayer.pressedC = this.inStream.readByte() == 1;
                this.localPlayer.pressedD = this.inStream.readByte() == 1;
                this.localPlayer.urgent = this.inStream.readByte();
                this.localPlayer.fireState = this.inStream.readByte();
                this.localPlayer.dropState = this.inStream.readByte();
                this.needsSync = true;
                break;
            default:
                if (!this.closed) {
                    this.game.logCollector.logError("Unsupported command: " + command, null);
                }
                break;
        }

    }

    private void queueOutgoing(ByteBlock block) {
        // Reset runs first, even for a block already in the list, which is then not added again.
        block.reset();
        ByteBlock current = this.pendingHead;

        while(true) {
            if (current != null) {
                // already queued
                if (current != block) {
                    current = current.next;
                    continue;
                }
            } else {
                if (this.pendingTail == null) {
                    this.pendingTail = block;
                    this.pendingHead = block;
                    block.next = null;
                } else {
                    // New blocks go at the tail, so each packet carries them in queue order.
                    this.pendingTail.next = block;
                    block.next = null;
                    this.pendingTail = block;
                }

                ++this.pendingCount;
            }

            return;
        }
    }

    private void sendState(Chopper[] choppers, long now) throws IOException {
        this.outStream.reset();
        // Packet layout: send time, lastTick, an in-game byte, the game section when in game, the
        // pending count, then every pending block.
        this.outStream.writeLong(now);
        this.outStream.writeLong(this.lastTick);
        this.needsSync = false;
        // The game section is written only while running and not transitioning; otherwise the
        // packet holds just the header and the queued blocks.
        boolean inGame = this.game.running && !this.game.transitioning;
        this.outStream.writeByte(inGame ? 1 : 0);
        if (inGame) {
            this.outStream.writeByte(choppers.length);

            for(int i = 0; i < choppers.length; ++i) {
                Chopper chopper = choppers[i];
                chopper.save(this.outStream);
            }

            this.game.scoreBoard.writeState(this.outStream);
            this.outStream.writeByte(this.game.midlet.getStepSound());
            PressPlate plate;
            // The plate position and press timer are written only when the map has an overlay.
            if ((plate = this.game.map.overlay) != null) {
                this.outStream.writeFloat((float)plate.getX());
                this.outStream.writeFloat((float)plate.getY());
                this.outStream.writeFloat(PressPlate.pressTimer);
            }
        }

        this.outStream.writeByte(this.pendingCount);

        for(ByteBlock block = this.pendingHead; block != null; block = block.next) {
            block.writeTo(this.outStream);
            // Each block sent gets its deadline armed from the current lastTick, which isExpired
            // in update checks later.
            block.armDeadline(this.lastTick);
        }

        this.sender.send(this.outStream.buffer);
    }

    public final void sendPing() {
        this.queueOutgoing(new ByteBlock(9));
    }

    public final void sendInput(int[] input) {
        // The score board must be a CounterGrid because of the cast. Byte 0 is its revision and
        // bytes 1 and 2 are the first two inputs, each cut to a byte, so 300 is sent as 44.
        byte[] data;
        (data = this.moveBuffer.data)[0] = (byte)((CounterGrid)this.game.scoreBoard).revision;

        for(int i = 0; i < 2; ++i) {
            data[i + 1] = (byte)input[i];
        }

        this.queueOutgoing(this.moveBuffer);
    }

    public final void sendReady(boolean drop) {
        // true queues block type 5 and false type 6; both blocks are reused, like moveBuffer.
        if (drop) {
            this.queueOutgoing(this.dropPacket);
        } else {
            this.queueOutgoing(this.resumePacket);
        }
    }

    public final void sendHeartbeat() {
        // A new block on each call, so several heartbeats can wait in the queue at once; its
        // four-byte payload is the incremented sentCounter.
        ByteBlock block = new ByteBlock(8);
        DataBuffer out = new DataBuffer(4);

        try {
            out.writeInt(++this.sentCounter);
        } catch (IOException e) {
            e.printStackTrace();
        }

        block.data = out.buffer;
        this.queueOutgoing(block);
    }

    public final void sendFinish(boolean pause) {
        int command;
        if (pause) {
            command = 10;
        } else {
            command = 11;
        }

        // Marking closed before queuing stops later errors from being logged while the final
        // command is still being repeated.
        this.closed = true;
        this.queueOutgoing(new ByteBlock(command));
    }

    public final void flush() {
        if (this.sender != null) {
            // Only closes the connector; the queue is left as it is.
            this.sender.close();
        }

    }
}

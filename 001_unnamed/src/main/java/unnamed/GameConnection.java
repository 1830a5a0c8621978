/*
 * Runs one side of a networked game session over a GameConnector. Outgoing commands wait in a
 * linked queue of ByteBlocks and are rewritten into every state packet until isExpired drops them,
 * while the local player's input is sent as a command 12. The game loop polls receive with the
 * player array: it prunes the queue, sends when a reply is due or pending data has waited past the
 * send interval, then reads packets and applies chopper states, scores, sound, the press plate and
 * commands. The queue is shared between threads and is changed only under the object's lock.
 * sendTimestamp blocks until the first received packet has fixed the clock offset.
 */
package unnamed;

import java.io.IOException;

public final class GameConnection extends KeyHandler {

    /**
     * The local sequence number. It opens every outgoing packet and jumps past any larger sequence
     * the remote side reports.
     */
    private long sequence;
    private Stopwatch pingTracker; 
    private DataBuffer readStream; 
    private DataBuffer writeStream; 
    private GameConnector transport; 
    /**
     * Counts the queued packets and is written as the command count of each outgoing packet.
     */
    private int pendingCount;   
    private ByteBlock firstPacket;   
    private ByteBlock lastPacket;   
    private TextBuffer serverId;
    private TextBuffer clientType;
    private TextBuffer clientName;
    private GameScreen game;  
    private boolean helloSent;   
    /**
     * Set by each handled command so that the next receive call sends a reply at once, without
     * waiting for the interval.
     */
    private boolean sendPending;   
    private int sendIntervalMs;   
    private long lastSendTime;  
    private ByteBlock pauseCommand;   
    private ByteBlock resumeCommand;   
    /**
     * The highest match counter sent or seen, so a restart happens only once for each counter
     * value.
     */
    private int remoteVersion; 
    private boolean closing;   
    private int playerCount;   
    private int mapId;   
    /**
     * The map scale the remote side reported in its hello. When it differs from the local one,
     * scaled is set and incoming positions are multiplied by game.gameSpeed.
     */
    private float scaleFactor;   
    private boolean scaled;   
    private boolean received;   
    private boolean initialized;   
    /**
     * Holds now minus sentTime from the first received packet and is the baseline for the latency
     * of later packets.
     */
    private long clockOffset;   
        
    public GameConnection(GameConnector connector, Chopper player, GameScreen gameScreen) {
        super(player);        
        sequence = 1L;
        pendingCount = 0;
        firstPacket = null;
        lastPacket = null;
        serverId = new TextBuffer(0);
        clientType = new TextBuffer("CLIENT");
        clientName = new TextBuffer(0);
        helloSent = false;
        sendPending = false;
        sendIntervalMs = 100;
        lastSendTime = 0L;
        pauseCommand = new ByteBlock(5);
        resumeCommand = new ByteBlock(6);
        remoteVersion = 0;
        closing = false;
        scaleFactor = 0.0F;
        scaled = false;
        received = false;
        initialized = false;
        clockOffset = 0L;
        game = gameScreen;        
        pingTracker = new Stopwatch(player);
        transport = connector;
        int readSize = DataBuffer.defaultWidth;
        int writeSize = DataBuffer.defaultHeight;
		readStream = new DataBuffer(readSize);
		writeStream = new DataBuffer(writeSize);
        try {
        	ByteBlock hello;
            // Queues a HELLO (command 1) carrying the "CLIENT" string, so it goes out with the
            // first state packet.
            hello = new ByteBlock(1);
            hello.encode(new TextBuffer[] {clientType}, 0, 0, 0.0F);
            enqueue(hello);
        }catch(IOException e) {
            game.logCollector.log("Can't send HELLO command", e);
        }
    }

    public final boolean receive(Chopper[] players) {
        try {
        	long currentSequence = sequence;  
        	ByteBlock previous = null;
        	ByteBlock packet;        	
            // drop packets the other side has already acknowledged
            synchronized(this) {
                // On removal previous is not advanced, so it always stays the last kept node.
                // lastPacket is moved back when the tail is the one removed.
                for(packet = firstPacket; packet != null; packet = packet.next) {
                    if(packet.isExpired(currentSequence)) {                 
                        if(previous != null) {
                        	previous.next = packet.next;
                            if(packet.next == null)
                                lastPacket = previous;
                        } else {
                            firstPacket = packet.next;
                            if(packet.next == null)
                                lastPacket = null;
                        }
                        pendingCount--;
                    } else {
                        previous = packet;
                    }
                }
            }
            long now = System.currentTimeMillis();           
            boolean pingPending = !pingTracker.isExpired(currentSequence); 
            
            // For example, with nothing pending, two queued packets and the last send 150 ms ago,
            // this sends; had the last send been 80 ms ago, it waits.
            boolean mustSend = sendPending || ((pingPending || pendingCount > 0) && now - lastSendTime > (long)sendIntervalMs);
            if(mustSend) {
                lastSendTime = now;  
                sendState();                
            }  
            
            received = false;
            if(transport.isReady()) {
            	boolean retry = true;
                while(retry) {                    
                	retry = false;
                	readStream.reset();
                	transport.receive(readStream.buffer);
            	    // Incoming layout: long send time, long remote sequence, a hasState byte, an
            	    // optional state block, a command count byte, then the commands.
            	    long sentTime = readStream.readLong();          	    
            	    long latency;
                    long offset;
                    if(!initialized) {
                    	// For example, now 10500, sentTime 10000 and clockOffset 480 give a
                    	// latency of 20 ms, which is accepted. A packet 450 ms late, while the
                    	// game runs and no reply is pending, is dropped and the next one is read.
                    	latency = (offset = now - sentTime) - clockOffset;
                    	clockOffset = offset;
                        initialized = true;
                    } else
                        latency = (offset = now - sentTime) - clockOffset;
                    
                    long remoteSequence = readStream.readLong();                    
                    boolean hasState = readStream.readByte() == 1;
                    
                    // late packets are skipped while the game is running
                    if(latency < 400L || !game.running || !initialized || sendPending) {
                    	// So receive reports true only when a packet was applied while the game
                    	// was running.
                    	received = game.running;                        
                        if(hasState) {
                            // The count read from the packet indexes players directly, so the
                            // array must hold at least that many choppers.
                            int chopperCount = readStream.readByte(); 
                            for(int index = 0; index < chopperCount; index++) {
                            	Chopper chopper;
                                chopper = players[index];
                                if(scaled)
                                    chopper.loadScaled(readStream, game.gameSpeed);
                                else
                                    chopper.load(readStream);
                            }
                            
                            if(scaled)
                                game.scoreBoard.update(readStream, game.gameSpeed);
                            else
                                game.scoreBoard.readState(readStream);
                            
                            game.midlet.playSound(readStream.readByte());
                            
                            PressPlate pressPlate;
                            // Press plate data is read only when the local map has an overlay, so
                            // both sides must agree on that, because the stream carries no marker
                            // for it.
                            if((pressPlate = game.map.overlay) != null) {
                                if(scaled) {
                                	pressPlate.setX(readStream.readFloat() * game.gameSpeed);
                                	pressPlate.setY(readStream.readFloat() * game.gameSpeed);
                                } else {
                                	pressPlate.setX(readStream.readFloat());
                                	pressPlate.setY(readStream.readFloat());
                                }
                                PressPlate.pressTimer = readStream.readFloat();
                            }
                        }
                        
                        int commandCount = readStream.readByte(); 
                        for(int index = 0; index < commandCount; index++) {
                            handleCommand(readStream.readByte());
                        }                        
                        // A remote sequence of 41 against a local 30 moves the local sequence to
                        // 42.
                        if(remoteSequence > sequence)
                            sequence = remoteSequence + 1L;
                    } else
                        retry = true;                    
                }              
            }               
            return received;
        }catch(Exception e) {       
            String message;
            // Any exception whose message contains "close", in any case, ends the game. After
            // that, closing suppresses the error log.
            if((message = e.getMessage()) != null && message.toLowerCase().indexOf("close") != -1) {
                closing = true;
                game.exitGame(true);
            }                        
            if(!closing)
                game.logCollector.log("Error receiving package", e);
            return true;
        }
    }

    /**
     * Outgoing layout: long sequence, a command count byte, then the commands. While the game runs
     * and pingTracker has a deadline, an input command 12 with eleven state bytes goes first and
     * is counted, and pingTracker is re-armed. Every queued packet is rewritten and armed with the
     * current sequence, so it is repeated on each send until pruned.
     */
    private synchronized void sendState() throws IOException {
        writeStream.reset();
        writeStream.writeLong(sequence); 
        sendPending = false;
        if(game.running && pingTracker.deadline != -1L) {
            writeStream.writeByte(pendingCount + 1);
            // client input state command
            writeStream.writeByte(12); 
            writeStream.writeByte(target.movingRight ? 1 : 0);
            writeStream.writeByte(target.movingLeft ? 1 : 0);
            writeStream.writeByte(target.climbing ? 1 : 0);
            writeStream.writeByte(target.descending ? 1 : 0);
            writeStream.writeByte(target.pressedB ? 1 : 0);
            writeStream.writeByte(target.pressedA ? 1 : 0);
            writeStream.writeByte(target.pressedC ? 1 : 0);
            writeStream.writeByte(target.pressedD ? 1 : 0);
            writeStream.writeByte(target.urgent);
            writeStream.writeByte(target.fireState);
            writeStream.writeByte(target.dropState);
            pingTracker.armDeadline(sequence);
        } else {
            writeStream.writeByte(pendingCount);
        }
                
        ByteBlock packet = firstPacket;
        for(; packet != null; packet = packet.next) {
            packet.writeTo(writeStream);
            packet.armDeadline(sequence);
        }
            transport.send(writeStream.buffer);
    }

    public final void onStateChanged() {
        pingTracker.reset();
    }

    /**
     * Resets the packet, then skips it if that same object is already queued, so the shared pause
     * and resume blocks are never queued twice. Otherwise it is appended at the tail.
     */
    private synchronized void enqueue(ByteBlock packet) {
    	packet.reset();
    	ByteBlock queued = firstPacket;
    	for(; queued != null; queued = queued.next) {
            if(queued == packet)
                return;    	
    	}        

        if(lastPacket == null) {
        	lastPacket = packet;
        	firstPacket = packet;
        	packet.next = null;
        } else {
        	lastPacket.next = packet;
        	packet.next = null;
        	lastPacket = packet;
        }
                
        pendingCount++;
    }

    /**
     * Each command reads its own payload from readStream right after its id byte. Command 1 is the
     * remote hello with names, player count, map id and scale, and it loads the map only the first
     * time. Ids 5 and 6 pause and resume, 9 exits, 10 and 11 show and hide the pause menu, and 7
     * loads the scoreboard.
     */
    private void handleCommand(int commandId) throws IOException {
        switch(commandId) {
            case 1: {
                readStream.readChars(serverId);
                readStream.readChars(clientName);
                playerCount = readStream.readByte();
                mapId = readStream.readShort();
                scaleFactor = readStream.readFloat();
                
                if(!helloSent) {
                    game.loadMap(clientName.toString(), false, playerCount, mapId);
                    helloSent = true;
                }
                
                sendPending = true;
            }
            break;
            
            case 8: { 
                int counter;
                // Since queued commands are resent until pruned, the same counter can arrive
                // several times; only a larger value restarts the match.
                if((counter = readStream.readInt()) > remoteVersion) {
                    game.restartMatch(true);
                    remoteVersion = counter;
                }
                    
                sendPending = true;                
            }
            break;
            
            case 5: {
                game.pauseGame(true, true);
                sendPending = true;                        
            }break;
            
            case 6: {
                game.resumeGame(true, true);
                sendPending = true;
            }break;
            
            case 9: {
                closing = true;
                game.exitGame(true);
                sendPending = true;
            }
            break;
            
            case 10:
            	game.showPauseMenu(true);
                sendPending = true;
            break;
            
            case 11:
            	game.hideMenu(true);
                sendPending = true;
            break;
            
            case 7: {
            	if (game.scoreBoard != null) {
                	game.scoreBoard.load(readStream);
                    sendPending = true;
            	}
            }	
            break;
            
            default:
                if(!closing)
                    game.logCollector.log("Unsupported command: " + commandId, null);
            break;
        }        
    }

    /**
     * Increments the shared counter and queues it as command 8 with a 4-byte payload, which the
     * other side compares against its own counter.
     */
    public final void sendCounter() {
        ByteBlock packet = new ByteBlock(8);
        DataBuffer payload = new DataBuffer(4);
        try {
            payload.writeInt(++remoteVersion);
        } catch(IOException e) {
            e.printStackTrace();
        }
        packet.data = payload.buffer;
        enqueue(packet);
    }
    
	public final void sendDisconnect() {
		enqueue(new ByteBlock(9));
	}

    public final void sendPauseState(boolean paused) {
        if(paused)
            enqueue(pauseCommand);
        else
            enqueue(resumeCommand);
    }

    /**
     * Sleeps in 100 ms steps until the first packet sets clockOffset, then queues the time,
     * converted by that offset, as command 3. If the local map scale differs from the remote one,
     * gameSpeed becomes local over remote, for example 2.0 / 1.0 = 2.0.
     */
    public final void sendTimestamp(long time) {
        while(!initialized) {
        	try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
        }	    
        ByteBlock packet = new ByteBlock(3);
        DataBuffer payload = new DataBuffer(8);
        try {
            payload.writeLong(time - clockOffset);
        } catch(IOException e) {
            e.printStackTrace();
        }
        packet.data = payload.buffer;
        
        enqueue(packet);
        float mapScale = (float)game.map.scale;            
        if(mapScale != scaleFactor) {
            scaled = true;
            game.gameSpeed = mapScale / scaleFactor;
        }
    }

    /**
     * Queues command 10 when exit is true, else 11; the receiving handleCommand maps 10 to showing
     * the pause menu and 11 to hiding it.
     */
    public final void sendClose(boolean exit) { 
    	closing = true;
    	enqueue(new ByteBlock(exit ? 10 : 11));
    }
    

    public final void disconnect() {
        if(transport != null)
        	transport.close();
    }
}

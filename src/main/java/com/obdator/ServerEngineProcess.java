/*
 * Runs the client side of a networked tile game: a background thread exchanges text packets with a
 * game server over UDP while a frame-driven run() decodes the replies and draws the world and the
 * touch HUD. Outgoing commands are queued in msgS, mostly through applyping, and run() moves one
 * at a time into sendData. runclient, looping on the ReceiveRunner thread, sends it, waits for a
 * framed reply in receiveData and publishes it by setting receiveSize. sendSize and receiveSize
 * form a handshake between the two threads: the network thread acts only while sendSize is set and
 * receiveSize is 0, and run() queues the next message only when both are 0. Data replies tagged
 * 'x' or 'X' accumulate in part, and runPart turns them into map quads, entity views, inventories,
 * chat lines and menus, which printViews and printBoxs then draw each frame.
 */
package com.obdator;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.text.Normalizer;
import java.util.ArrayList;

public class ServerEngineProcess{
	
	/**
	 * Number of send-and-wait attempts runclient makes for one outgoing message before giving up
	 * until its next loop pass.
	 */
	private static final int MAX_RETRIES = 3;
	/**
	 * Socket read timeout, in milliseconds, used while waiting for the direct answer to a send;
	 * three attempts therefore wait about 90 ms before the message is tried again on a later pass.
	 */
	private static final int TIMEOUT_MS = 30;
	
	/**
	 * Login token that runToken sends in chunks of up to 600 characters; tokenIndex is the
	 * position of the next chunk, and tentarLogin paces the chunks.
	 */
	String token = "";
	String tokenEmail = "";
	int tokenIndex = 0;
	Time tentarLogin = new Time(true);
	
	boolean saveemailsenha = true;
	String savedemail = "";
	String savedsenha = "";
	String aplyinge = "";
	String aplyings = "";
	String data_help_toConfirm = "";
	String lastemail = "";
	Time timeph = new Time(true);
	String auth = "";
	
	int countPing;
	int ping;
	Image test;
	MenuButton menu2;
	
/**
 * Stores a new login token and rewinds tokenIndex so runToken starts again from the first chunk;
 * restarting tentarLogin makes the first chunk wait until the timer passes 600 again.
 */
void fezLogin(String token_x,String tokenEmail_x,String senha_x){
	tokenEmail = tokenEmail_x;
	tokenIndex = 0;
	token = token_x;
	
	tentarLogin.play();
	
	gl.alertline.add("loginnn",gl.sml.get(281));
}
/**
 * Called every frame by run(); sends the login token only while no auth has been received. Chunks
 * go out on consecutive frames until the last one, because the timer is restarted only on the
 * final chunk and on END. For a 1500-character token: 0 to 600, then 600 to 1200, then 1200 to
 * 1500 with a timer restart, and after that "END" every time the timer passes 600, until an 'L'
 * reply sets auth or an 'R' reply rewinds tokenIndex.
 */
void runToken(){
	if(token.length() != 0 && tentarLogin.get() > 600 && auth.length() == 0){
		String tosend="";
		// The first chunk carries an extra "___" after the prefix, which lets the server tell the
		// start of a token from its continuation.
		if(tokenIndex == 0){
			tosend = "okLGOO___"+tokenEmail+"#";
		}else{
			tosend = "okLGOO"+tokenEmail+"#";
		};
		
		String sub = "";
		
		// Once the whole token has been sent, the END marker is sent instead of data, and the
		// timer restart spaces out the repeats.
		if(tokenIndex >= token.length()){
			sub = "END";
			tentarLogin.play();
		}else{
			int count_max = 600;
			int additional = tokenIndex+count_max;
			// Clamps the last chunk to the token end; for a 1200-character token the second chunk
			// ends exactly at 1200, so no restart happens here and END follows on the next frame.
			if(additional>token.length()){//<-- se final é maior que tamanho
				additional = token.length();
				tentarLogin.play();
			}
			
			for(int i = tokenIndex;i<additional;i++){
				sub += token.charAt(i);
			}
			// Equivalent to tokenIndex = additional, so it advances by the number of characters
			// just copied.
			tokenIndex += (additional - tokenIndex);
		}
		tosend += sub;
		tosend += "ok";
		// Frame: prefix, email, '#', chunk and a closing "ok", the same "ok...ok" framing that
		// incoming packets are checked for.
		gl.sep.msgS.add(tosend);
	}
}

GLRenderer gl;
/**
 * Builds the client in a fixed order. receivePacket is bound to receiveData before loadclient
 * starts the network thread, which receives into it. Config is loaded before the HUD so the saved
 * hotkeys exist, and tilesize is computed before loadBoxs sizes setatk from it. step records how
 * far construction got, and it is printed if any step throws.
 */
ServerEngineProcess(GLRenderer gl){
	this.gl = gl;
	int step = 1;
	
	// Every socket.receive through this packet overwrites the shared receiveData array and sets
	// the packet length, which the integrity checks read.
	receivePacket = new DatagramPacket(receiveData, receiveData.length);
	
	receiveRunner = new ReceiveRunner();
	sendRunner = new SendRunner();
	
	try{
	
	loadConfig();
step = 2;	
	loadclient();
step = 4;	
	// tilesize is the mean of the full-width and full-height sizes, rounded to 4 decimals; for
	// sizes 1.6 and 1.0 it is 1.3.
	tilesize = cutFloat(tilesize = (gl.percentSizeW(100.0f) + gl.percentSizeH(100.0f))*0.5f,4);
	ts = (gl.percentSizeW(100.0f) + gl.percentSizeH(100.0f))*0.5f;
	// Replaces the unrounded value from the line above, so ts equals the rounded tilesize from
	// here on; toggleZoom later changes tilesize but not ts.
	ts = cutFloat(tilesize,4);
	// An eighth of a tile; runEditor uses it both as the cursor size and as the grid step for
	// placing the cursor.
	motionrwh = tilesize*0.125f;
	motion = new Image(gl);
	motion.setTexture("0");
step = 5;	
	motion.setLimits(0.0f,0.0f,motionrwh,motionrwh);
	
	// Direction arrow images are three quarters of a tile wide, inset by a tenth of that width.
	float rw = tilesize*0.75f;
	float wh = rw*0.10f;
		pl = new Image(gl);pl.setTexture("a88");pl.setLimits3D(wh,wh,0.0f,rw,rw);
step = 6;
	pr = new Image(gl);pr.setTexture("a87");pr.setLimits3D(wh,wh,0.0f,rw,rw);
step = 7;
	pf = new Image(gl);pf.setTexture("a89");pf.setLimits3D(wh,wh,0.0f,rw,rw);
step = 8;
	pb = new Image(gl);pb.setTexture("a90");pb.setLimits3D(wh,wh,0.0f,rw,rw);
	
	loadBoxs();

step = 10;	
	
// medialist.add returns an index that later calls pass to gl.medialist.get to play the sound.
ambientSound = gl.medialist.add("23");
explosionSound = gl.medialist.add("24");
hitSound = gl.medialist.add("26");
craftSound = gl.medialist.add("28");
suportSound = gl.medialist.add("25");
	
	
	backgoldkarson = new Image(gl);
	backgoldkarson.setTexture("605");
	backgoldkarson.setLimits(gl.percentPosX(50.0f),gl.percentPosY(74.0f),gl.percentSizeW(20.0f),gl.percentSizeH(12.0f));
	
step = 9;
	
	// Buttons for the direct and follow toggles; printBoxs reads them and sends D0/D1 and T0/T1.
	buttonDirect = new Button(gl);buttonDirect.fast("2443",gl.percentPosX(74.0f),gl.percentPosY(1.0f),gl.percentSizeW(4.0f),gl.percentSizeH(10.0f));
	buttonFollow = new Button(gl);buttonFollow.fast("2441",gl.percentPosX(70.0f),gl.percentPosY(1.0f),gl.percentSizeW(4.0f),gl.percentSizeH(10.0f));
	float rw_zoom = (gl.percentSizeW(10.0f) + gl.percentSizeH(10.0f))*0.5f*3.0f;
	buttonZoom = new Button(gl);
	// The zoom button sits left of the right-hand item panel; toggleZoom polls it.
	buttonZoom.fast(gl.defaultButtonStyle,"zoom",-1,16.0f,gl.percentPosX(100.0f)-rw_zoom - gl.percentSizeW(16.0f)-gl.percentSizeW(9.0f),gl.percentPosY(90.0f),gl.percentSizeW(9.0f),gl.percentSizeH(9.0f));

	}catch(Exception e){
		Mult.print(gl.context,"error in sep construct:"+String.valueOf(step)+"/"+e.toString());
	}
}

/**
 * Rounds to l decimal places by scaling, rounding to an int and scaling back: 1.23456 with l = 4
 * gives round(12345.6) = 12346, then 1.2346. Math.round(float) yields an int, so scaled values
 * beyond the int range saturate.
 */
float cutFloat(float rt,int l){
	float scale = (float)Math.pow(10, l);
	return (float) Math.round(rt * scale) / scale;
}

/**
 * Reads config.c in the order that saveConfig writes it: the save flag, email, password,
 * isconfirmdata, confirmTypeTrade and the hotkey string. If the file is missing, a default file is
 * written and the field defaults stay. "N" stands for an empty email or password, so those fields
 * keep their previous values. Any parse failure is printed with step, showing how many fields were
 * read.
 */
void loadConfig(){
	String cfgname = gl.fm.getFilesDirEXTRA("config.c");
	int step = 0;
	try{
	
	if(gl.fm.existsDirect(cfgname) == false){
		saveConfig();
		return;
	}
	
	step += 2;	
	ByteManipulator bm = new ByteManipulator(gl.fm.readDirect(cfgname));
	
	
	saveemailsenha = bm.getboolean();
	step++;
	String tempemail = bm.sgetnext();
	step++;
	String temppassword = bm.sgetnext();
	step++;
	
	isconfirmdata = bm.sgetnext();
	step++;
	confirmTypeTrade = bm.getint();

	// sethotkey rebuilds the hotkey box and calls saveConfig, so the file is rewritten during
	// loading.
	sethotkey(bm.sgetnext());

	
	
	
	if(tempemail.equals("N") == false){
		savedemail = tempemail;
	}
	if(temppassword.equals("N") == false){
		savedsenha = temppassword;
	}
	
	}catch(Exception e){
		Mult.print(gl.context,"error in config: "+String.valueOf(step)+"/"+e.toString());
	}
}

/**
 * Writes the settings as one space-separated line. Empty email or password values are written as
 * "N", so every field is present and loadConfig reads them back in the same positions. When
 * saveemailsenha is false, both credentials are stored as "N". The first save, detected by the
 * file being absent, also shows a one-time alert.
 */
void saveConfig(){
	String cfgname = gl.fm.getFilesDirEXTRA("config.c");
	
	if(gl.fm.existsDirect(cfgname) == false){
		gl.alertline.add("terms",gl.sml.get(282));
	}
	
	String em = ""+savedemail;
	String ps = ""+savedsenha;
	if(em.length() == 0){
		em = "N";
	}
	if(ps.length() == 0){
		ps = "N";
	}

	if(saveemailsenha == true){
		gl.fm.writeDirectmk(cfgname,("true"+" "+em+" "+ps+" "+isconfirmdata+" "+confirmTypeTrade+" "+gethotkey()).getBytes());
	}else{
		gl.fm.writeDirectmk(cfgname,("false"+" N N "+isconfirmdata+" "+confirmTypeTrade+" "+gethotkey()).getBytes());
	}
}

/**
 * Parses '#'-separated item indices into uidshotckey. Input with a different count than the array
 * is ignored as a whole. "1#5#9#10#11#" has five parts, because split drops the trailing empty
 * one. A non-numeric part throws to the caller after the earlier slots have been changed.
 */
void sethotkey(String htk){
	String[] sp = (htk).split("#");
	
	if(sp.length != uidshotckey.length){
		return;
	}
	
	for(int i = 0;i<sp.length;i++){
		uidshotckey[i] = Integer.parseInt(sp[i]);
	}
	
	updateboxhotkey(uidshotckey);
}

/**
 * Inverse of sethotkey: {1,5,9,10,11} becomes "1#5#9#10#11#", with a trailing separator.
 */
String gethotkey(){
	String hotkeys = "";
	for(int i = 0;i<uidshotckey.length;i++){
		hotkeys += String.valueOf(uidshotckey[i])+"#";
	}
	return hotkeys;
}




/**
 * Network loop thread: calls runclient until done is cleared, then nulls t so waitclosethread can
 * see that it has ended. t and done are volatile because another thread reads and writes them.
 */
class ReceiveRunner implements Runnable {
volatile Thread t;
@Override
public void run(){
while(done == true){
	runclient();
}
t = null;
}
volatile boolean done = true;
/**
 * Starts a thread only when none is recorded, so repeated calls while it runs do nothing; done is
 * set first so the loop does not exit at once.
 */
public void start(){
if (t == null) {
done = true;
t = new Thread (this,"socket client receive");
t.start ();
}
}
}


/**
 * Second runner with the same start and stop protocol; its run() only clears t, so its thread ends
 * right after starting.
 */
class SendRunner implements Runnable {
volatile Thread t;
@Override
public void run(){
t = null;
}
volatile boolean done = true;
public void start(){
if (t == null) {
done = true;
t = new Thread (this,"socket client send");
t.start ();
}
}
}


/**
 * Asks the receive loop to stop and spins until its thread clears t, for up to 4000 on a Time
 * reading. It returns true at once if no thread was running (t already null) and false on timeout.
 * The current runclient pass finishes first, and it can block for up to a socket timeout.
 */
boolean waitclosethread(){
	receiveRunner.done = false;
	float timeoutMs = 4000.0f;
	Time wt = new Time(true);
	while(wt.get()<timeoutMs){
		
		if(receiveRunner.t == null){
			return true;
		}
	}
	return false;
}
/**
 * Same stop-and-wait protocol for the send runner.
 */
boolean waitclosesendthread(){
	sendRunner.done = false;
	float timeoutMs = 4000.0f;
	Time wt = new Time(true);
	while(wt.get()<timeoutMs){
		if(sendRunner.t == null){
			return true;
		}
	}
	return false;
}



/**
 * Both threads are stopped before the socket is closed so that neither uses it during the close;
 * if either wait times out, the method returns and the socket stays open. Afterward socket and
 * serverAddress are null.
 */
void closeclient(){
	try{

	if(waitclosethread() == false){
		Mult.print(gl.context,"Error waiting close thread");
		return;
	}
	if(waitclosesendthread() == false){
		Mult.print(gl.context,"Error waiting close thread2");
		return;
	}
	

		if(socket != null){
			socket.setSendBufferSize(1024 * 1024);
			socket.setReceiveBufferSize(1024 * 1024);
			socket.close();
		}
		socket = null;
		serverAddress = null;
		
	}catch(Exception e){
		Mult.print(gl.context,"error in close socket: "+String.valueOf(e.toString()));
	}
	
}
	boolean visaoEm3D = false;
	/**
	 * Server host comes from the obdator.server system property, with a built-in default.
	 */
	String serverIP = System.getProperty("obdator.server", "203.0.113.10");
	int serverPORT  = 7658;
	
	DatagramSocket socket = null;
    InetAddress serverAddress = null;
	
    
	/**
	 * (Re)opens the connection: it stops any running network threads, closes the old socket, opens
	 * a new DatagramSocket on an ephemeral local port, resolves the server host and restarts both
	 * runners. Returns true on success; a failure such as an unresolvable host is printed and
	 * gives false.
	 */
	boolean loadclient(){
		try{
	
		if(waitclosethread() == false){
			Mult.print(gl.context,"Error waiting close2 thread");
			return false;
		}
		if(waitclosesendthread() == false){
			Mult.print(gl.context,"Error waiting close2 thread2");
			return false;
		}
		
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
		
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
            serverAddress = InetAddress.getByName(serverIP);
            socket.setReceiveBufferSize(1024 * 1024);
            socket.setSendBufferSize(1024 * 1024);
			receiveRunner.start();
			sendRunner.start();
			return true;
        }else{
			return false;
		}
		
		}catch(Exception e){
			Mult.print(gl.context,e.toString());
		}
		return false;
    }

	/**
	 * Shared between the network thread and run(): receiveData holds the current reply, and a
	 * nonzero receiveSize means run() has not consumed it yet.
	 */
	byte [] receiveData = new byte[1024];
	volatile int receiveSize = 0;
	/**
	 * Pending outgoing packet; a nonzero sendSize means a message is waiting to be sent or
	 * answered.
	 */
	byte [] sendData = new byte[1024];
	int sendSize = 0;
	/**
	 * Queue of framed outgoing messages; run() moves the head into sendData only when no exchange
	 * is in progress.
	 */
	ArrayList<String> msgS = new ArrayList<String>();
	
	
	float tilesize = 0f;
	ArrayList<Quad> quads = new ArrayList<Quad>();
	
boolean editing = true;
/**
 * Touch mode for the map: 2 selects targets in runSelecTarget, 1 builds with currentEditID, and
 * other values send id 0 in runEditor.
 */
byte addOrErase = 2;
	
	
	/**
	 * Base movement duration; the interpolation in printViews and searchCamPos divides by timeStep
	 * minus the entity's speed.
	 */
	int timeStep = 500;
	
	int ambientSound = 0;
	int explosionSound = 0;
	int hitSound = 0;
	int craftSound = 0;
	int suportSound = 0;
	
	float ts = 1.0f;

	
	
int direct = 1;
/**
 * Persisted as text in the config; the literal "null" is the cleared state that the 'c' and 's'
 * replies restore.
 */
String isconfirmdata = "null";
int confirmTypeTrade = 0;

/**
 * Copies the message bytes, in the platform default charset, into sendData and records their
 * count. The caller must keep messages within the 1024-byte buffer; longer ones throw, and the
 * previous sendSize stays in place.
 */
void applymsgstr(String msgStr){
	byte [] data = msgStr.getBytes();

	for(int i = 0;i<data.length;i++){
		sendData[i] = data[i];
	}
	sendSize = data.length;
}

void addnewchat(String name){
	chats.add(new Chat(name,"..."));
}

/**
 * Payload summed for the check runs from index 9 to size-3, which leaves out the closing "ok". For
 * "okx000131ABok" (size 13) the payload is 'A' and 'B', 65 + 66 = 131, which matches "000131".
 * Bytes are signed, so values above 127 add as negatives. Non-digit checksum bytes make parseInt
 * throw to the caller.
 */
boolean chksum(byte [] datar,int size){
	// bytes 3..8 hold the decimal sum of the payload bytes
	if(size < 9){
		return false;
	}
	String caracteres = "";
	for(int i = 3;i<9;i++){
		caracteres += (char)datar[i];
	}
	
	int checksumval = Integer.parseInt(caracteres);
	int sum = 0;
	
	for(int i =9;i<size - 2;i++){
		sum += datar[i];
	}
	
	return (checksumval == sum);
}
	
/**
 * Sends the pending buffer once after a 120 ms sleep without waiting for a reply; sendSize is left
 * as it is, so the same buffer goes out again on each call until a reply clears it.
 */
void runclient_send(){
	try{
		
		Thread.sleep(120);
		
	if(sendSize != 0){
		
	timeSend.play();
	
	Mult.print(gl.context,"Sendinnng: "+String.valueOf(sendSize));
	
	DatagramPacket sendPacket = new DatagramPacket(sendData, sendSize, serverAddress, serverPORT);
	socket.send(sendPacket);
	
	return;
	}
	}catch(Exception e){
		Mult.print(gl.context,"errrr:"+e.toString());
	}
}

/**
 * Receive-only variant of the exchange. It idles while the previous reply is still unconsumed,
 * waits up to 120 ms for a packet, and accepts only "ok...ok" frames. For 'x'/'X' frames it
 * verifies and removes the checksum digits, then publishes the reply and clears the pending send.
 */
void runclient_receive(){
	try{

	if(receiveSize != 0){
		Thread.sleep(3);
		return;
	}
	
		socket.setSoTimeout(120);
		try {
			socket.receive(receivePacket);
			int len = receivePacket.getLength();
			
		Mult.print(gl.context,"Receive: "+String.valueOf(len));
			
			// A valid frame has at least 5 bytes, starts with "ok" and ends with "ok"; anything
			// else is dropped, and the pending send stays set.
			if(len>=5 && receiveData[0] == 'o' && receiveData[1] == 'k' && receiveData[len-2] == 'o' && receiveData[len-1] == 'k'){
			
				if(receiveData[2] == 'x' || receiveData[2] == 'X'){
					
					if(chksum(receiveData,len) == false){
						return;
					}
					
					// drop the checksum digits
					System.arraycopy(receiveData, 9, receiveData, 3, len - 9);
					// After the shift the frame is 6 bytes shorter: "okx000131ABok" (13) becomes
					// "okxABok" (7).
					len -= 6;
				}
				
				receiveSize = len;
				sendSize = 0;
			}

		}catch(SocketTimeoutException e){
			Thread.sleep(5);
		}
		
	}catch(Exception e){
		
	}
	return;
	
}

/**
 * Validates the frame now in receiveData and returns its usable length, or -1 if it is rejected.
 * Checksummed 'x'/'X' frames are compacted in place, so the id byte moves to index 3 and the
 * payload starts at 4.
 */
int chkIntegrity(int len){
	if(!(len>=5 && receiveData[0] == 'o' && receiveData[1] == 'k' && receiveData[len-2] == 'o' && receiveData[len-1] == 'k')){
		return -1;
	}
	
	if(receiveData[2] == 'x' || receiveData[2] == 'X'){
		
		if(chksum(receiveData,len) == false){
			return -1;
		}
		
		// drop the checksum digits
		System.arraycopy(receiveData, 9, receiveData, 3, len - 9);
		return len - 6;
	}
	return len;
}

/**
 * Extra packets that arrived right after an answer, as strings; run() feeds them back into
 * receiveData one per frame after sortCumulated has ordered them.
 */
ArrayList<String> cumulatedData = new ArrayList<String>();

/**
 * Copies the first len bytes of receiveData into a String using the platform default charset, the
 * same charset that stringToReceive encodes back with.
 */
String receiveToString(int len){
	byte [] bs = new byte[len];
	for(int i =0;i<len;i++){
		bs[i] = receiveData[i];
	}
	return new String(bs);
}
/**
 * Writes the string's bytes to the start of receiveData and returns the count, which becomes
 * receiveSize; strings longer than the buffer throw.
 */
int stringToReceive(String d){
	byte [] bb  = d.getBytes();
	for(int i = 0;i<bb.length;i++){
		receiveData[i] = bb[i];
	}
	return bb.length;
}

/**
 * One pass of the network thread loop. It acts only when a message is pending and the last reply
 * has been consumed. It sends and waits up to TIMEOUT_MS, for up to MAX_RETRIES attempts, and a
 * rejected frame uses up an attempt. If every attempt times out, sendSize stays set, so the next
 * pass resends. Other exceptions, such as a bad checksum number, are swallowed and retried the
 * same way.
 */
void runclient(){
	try{
	
	Thread.sleep(3);
	// Marks that the loop is alive; run() resets ph to empty each frame it sees it set.
	ph = "ok";
	
	
	if(sendSize == 0 || receiveSize != 0){
		return;
	}

	socket.setSoTimeout(TIMEOUT_MS);
	boolean recok = false;
	
	for(int i = 0;i<MAX_RETRIES;i++){
		if(recok == true){
			break;
		}
		try {
			
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendSize, serverAddress, serverPORT);
			socket.send(sendPacket);
			
			socket.receive(receivePacket);
			int len = chkIntegrity(receivePacket.getLength());
			if(len == -1){
				continue;
			}
			

			recok = true;
			sendSize = 0;
			
			
			// collect packets that arrived right after the answer; receiveSize is set last, as
			// run() on the render thread takes the buffers over once it is not 0
			socket.setSoTimeout(2);
			cumulatedData.add(receiveToString(len));
			
			// Collects at most three follow-up packets, each with a 2 ms wait; invalid ones are
			// skipped and the first timeout ends the collection.
			for(int j = 0;j<3;j++){
				try {
					socket.receive(receivePacket);
					int nextLen = chkIntegrity(receivePacket.getLength());
					if(nextLen == -1){
						continue;
					}
					cumulatedData.add(receiveToString(nextLen));
				}catch(SocketTimeoutException e){
					break;
				}
			}
			
			// each later receive overwrote receiveData, so the answer is put back from the list
			receiveSize = stringToReceive(cumulatedData.get(0));
			cumulatedData.remove(0);
			return;
			
		} catch (SocketTimeoutException e) {
		}
		
	}
	
	}catch(Exception e){
	}
}
	/**
	 * Bound to receiveData in the constructor; final because the network thread uses it for its
	 * whole life.
	 */
	private final DatagramPacket receivePacket;
	Time timeSend = new Time(true);
	
/**
 * Queues a command framed as "okA" + auth + the current updateid character + data + "ok". It does
 * nothing before login (empty auth) or for empty data. A command is dropped if any queued message
 * already has the same character at the position where data starts, so with a 12-character auth
 * only one queued command starting with 'J' is kept, at index 16.
 */
void applyping(String data){
	if(auth.length() == 0 || data.length()==0){
		return;
	}
	String p1 = "okA"+auth+(char)updateid;
	int ustp = p1.length();
	
	
	for(int i = 0;i<msgS.size();i++){
		
		if((msgS.get(i).length()>ustp ) && (msgS.get(i).charAt(ustp) == data.charAt(0))){
			return;
		}
	}
	p1 += data;
	p1 += "ok";
	msgS.add(p1);
}

/**
 * Returns a copy of original with one character replaced; the index must lie inside the string,
 * otherwise it throws.
 */
String subStringForIndex(String original, int index, char newChar) {
	if (original == null || index < 0 || index >= original.length()) {
		throw new IllegalArgumentException("Índice inválido");
	}
	StringBuilder sb = new StringBuilder(original);
	sb.setCharAt(index, newChar);
	return sb.toString();
}

/**
 * After updateid changes, rewrites the id character in every queued 'A' message so that commands
 * still waiting carry the newest id; the id sits just before the data, at index 15 for a
 * 12-character auth.
 */
void updateAllUpdateid(){
	String p1 = "okA"+auth+(char)updateid;
	int ustp = p1.length();
	
	for(int i = 0;i<msgS.size();i++){
		if((msgS.get(i).length()>ustp) && (msgS.get(i).charAt(2) == 'A')){
			msgS.set(i,subStringForIndex(msgS.get(i),ustp-1,(char)updateid));
		}
	}
}

/**
 * Reorders cumulatedData so that 'x'/'X' packets come first in consecutive id order, starting from
 * 'a' and wrapping from 'z' to 'a'. A missing id is skipped rather than waited for. Only as many
 * successive ids are tried as there are entries, so in a list of three a packet with id 'k' is not
 * matched and goes to the tail. The reply already in receiveData is not part of this list.
 */
void sortCumulated(){
	
	if(cumulatedData.size() <= 1){
		return;
	}
	
	int i = 0;
	String[] auxd = new String[cumulatedData.size()];
	boolean [] aux = new boolean[cumulatedData.size()];
	
	byte targetupdateid = 'a';
	
		// Example with [xc, xa, y]: target 'a' takes xa, 'b' finds nothing and moves on, 'c' takes
		// xc, and y is appended, giving [xa, xc, y].
		for (int k = 0; k < auxd.length; k++) {
			boolean flag = false;
			for (int j = 0; j < aux.length; j++) {
				if (aux[j] == false) {
					byte [] listByteRT = cumulatedData.get(j).getBytes();
					
					if((listByteRT.length>=4)&&(listByteRT[2] == 'x' || listByteRT[2] == 'X') && listByteRT[3] ==  targetupdateid ){
						
						auxd[i] = cumulatedData.get(j);
						aux[j] = true;
						if(targetupdateid == 'z'){
							targetupdateid = 'a';
						}else{
							targetupdateid++;
						}
						flag = true;
						i++;
						break;
					}
				}
			}
			if(!flag){
				if(targetupdateid == 'z'){
					targetupdateid = 'a';
				}else{
					targetupdateid++;
				}
			}
		}
		
		// packets that are not in the id run keep their order after it
		for (int j = 0; j < aux.length; j++) {
			if (aux[j] == false) {
				auxd[i] = cumulatedData.get(j);
				i++;
			}
		}
		cumulatedData.clear();
		for(int k = 0;k<auxd.length;k++){
			if(auxd[k] != null){
				cumulatedData.add(auxd[k]);
			}
		}
	
	
}



String ph = "";

/**
 * Per-frame driver: it advances the token login and the periodic ping, starts the next queued
 * exchange, decodes the current reply by its type byte at index 2, hands the receive buffer back
 * or loads the next stored packet, keeps the ambient loop playing, and draws the world once logged
 * in.
 */
void run(){


if(ph.length() != 0){
	if(timeph.get()>2000){
		
		
		timeph.play();
	}
	timeph.play();
	ph = "";
	
}
	
	
	runToken();

// Roughly every 127 on pingtime, sends "K" with keyid and the selected power; powerid is reset so
// a hotkey power is sent only once.
if(pingtime.get() > 127){
	applyping("K"+keyid+powerid);
	pingtime.play();
	powerid = "0";
}

// Only one message is in flight at a time; the next is taken only after the network thread has
// cleared sendSize and this method has consumed the last reply.
if(sendSize == 0 && receiveSize == 0 && msgS.size()!=0){
	applymsgstr(msgS.get(0));
	msgS.remove(0);
}

boolean load_s = false;

if(receiveSize != 0){
	
	sortCumulated();
	
	// Message types: 'P' and 'a' raise alerts, 'R' rewinds the token upload, 'S' and 'T' are
	// ignored, 'c' and 's' clear the confirmation state, 'L' carries the session id, and 'x'/'X'
	// carry data for runPart.
	if(receiveData[2] == 'P'){
		help_pass = true;
		gl.alertline.add("vvv",gl.sml.get(261));
	}else if(receiveData[2] == 'R'){
		tokenIndex = 0;
	}else if(receiveData[2] == 'S' || receiveData[2] == 'T'){
		
	}else
	if(receiveData[2] == 'a'){
		// Error reply: an int read from index 3 selects a text entry; -1 means that a second int
		// selects the entry and a following token, with '&' shown as spaces, is appended to it.
		ByteManipulator bm = new ByteManipulator(receiveData);
		bm.current = 3;
		int ierr = bm.getint();
		
		if(ierr == -1){
			ierr = bm.getint();
			gl.alertline.add_no_duplicate("abc",gl.sml.get(ierr)+" "+replaceAmpersandWithSpace(bm.sgetnext()));
		}else{
			gl.alertline.add_no_duplicate("abc",gl.sml.get(ierr));
		}
		
		if(ierr == 218){
			help_pass2 = true;
		}
		// Clearing auth stops applyping and lets runToken resume sending the token.
		if(ierr == 226){
			auth = "";
		}
	}else
	if(receiveData[2] == 'c'){
		gl.alertline.add("abc",gl.sml.get(217));
		help_pass = true;
		
		isconfirmdata = "null";
		saveConfig();
	}else
	if(receiveData[2] == 's'){
		gl.alertline.add("abc",gl.sml.get(222));
		help_pass = true;
		
		isconfirmdata = "null";
		saveConfig();
	}else
	if(receiveData[2] == 'L'){
		help_pass = true;
		auth = "";
		// The session id is always the 12 bytes after the type byte; applyping and
		// updateAllUpdateid rely on this fixed length.
		for(int i = 0;i<12;i++){
			auth += (char)receiveData[i+3];
		}
	}else
	if(receiveData[2] == 'x' || receiveData[2] == 'X'){
		
		
		String s = new String(receiveData);
		
		// accept only a new update id, not a repeat of the previous one
		if((updateid != s.charAt(3)) && (s.charAt(3) != updateid-1) && !(updateid == 'a' && s.charAt(3) == 'z')){
			// Example: with updateid 'c', an incoming 'c' or 'b' is ignored and 'd' is accepted;
			// with 'a', a 'z' counts as the previous id.
			updateid = s.charAt(3);
			
			
			part += new String(Mult.getrectByte(receiveData,4,receiveSize-9+3));
			// 'x' chunks only accumulate; an 'X' chunk completes the batch, so runPart parses all
			// of part and resets reading.
			if(receiveData[2] == 'X'){
				load_s = true;
			}
			updateAllUpdateid();
		}
	}
	
if(load_s == true){
	try{
	runPart(true);
	}catch(Exception e){
		Mult.print(gl.context,"error in runPart(): "+e.toString());
	}
	reading = 0;
}

	// The next stored packet is copied into receiveData, and receiveSize stays nonzero, so the
	// network thread keeps waiting; only when the list is empty does receiveSize return to 0,
	// which frees the thread to send again.
	if(cumulatedData.size() != 0){
		receiveSize = stringToReceive(cumulatedData.get(0));
		cumulatedData.remove(0);
	}else{
		receiveSize = 0;
	}
}
	
// Restarts the ambient sound when it stops and, once playback passes position 4320, seeks back to
// 200 so a section loops.
if(gl.medialist.get(ambientSound).isPlaying() == false){
	gl.medialist.get(ambientSound).play();
}else{
	if(gl.medialist.get(ambientSound).getCurrentPosition() > 4320){
		gl.medialist.get(ambientSound).seekTo(200);
	}
}

// The world and zoom control are drawn only after login, because views and quads come from server
// data.
if(auth.length() != 0){
	chkBackMap();
	printViews();
	toggleZoom();
}
	
}
	
/**
 * Returns the first index in [firstpos, lastpos) that holds character inv, or -1; runPart uses it
 * to find the 'E' that ends a map or view block.
 */
int searchCharacter(byte [] vt,int firstpos,int lastpos,char inv){
	for(int i  = firstpos;i<lastpos;i++){
		if((char)vt[i] == inv){
			return i;
		}
	}
	return -1;
}
		
	float camx = 0,camy = 0;
	/**
	 * Sets the model matrix so the camera tile is at the origin, adds the given offset, and tilts
	 * 16 degrees about X when visaoEm3D is set. Culling and depth tests are disabled, so overlap
	 * is decided purely by the draw order in printViews.
	 */
	void prepareMatrix(int index,float addx,float addy,float addz){
		Matrix.setIdentityM(gl.mModelMatrix, 0);
		if(visaoEm3D == true){
			Matrix.rotateM(gl.mModelMatrix, 0,  16.0f, 1.0f, 0.0f, 0.0f);
		}
		
		Matrix.translateM(gl.mModelMatrix, 0,0.0f - camx*tilesize+addx, 0.0f - camy*tilesize + addy, 0.0f+addz);
		gl.callMatrix3();
		GLES20.glDisable(GLES20.GL_CULL_FACE);
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
	}
	
	void prepareMatrix(float addx,float addy,float addz){prepareMatrix(-1,addx,addy,addz);}
	
	
	/**
	 * Rotates about Z and advances the angle by 4 at most every 32 on tick while playanim is set.
	 * The result must be stored by the caller, because rotacaoAtual is a copy. It returns 0 when
	 * not animating, and subtracts 90 once the angle reaches 90: 88 becomes 92, which returns 2.
	 */
	float prepareMatrix2(boolean playanim,float rotacaoAtual,float addx,float addy,float addZ){
		Matrix.setIdentityM(gl.mModelMatrix, 0);
		
		Matrix.rotateM(gl.mModelMatrix, 0, rotacaoAtual, 0.0f, 0.0f, 1.0f);
		
		Matrix.translateM(gl.mModelMatrix, 0, (-camx*tilesize)+addx, (-camy*tilesize)+addy, addZ);
		gl.callMatrix3();
		GLES20.glDisable(GLES20.GL_CULL_FACE);
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		if(playanim){
			if(tick.get() > 32){
				tick.play();
				rotacaoAtual+=4;
			}
		}else{
			return 0f;
		}
		
		if(rotacaoAtual>=90.0f){
			return rotacaoAtual - 90f;
		}
		return rotacaoAtual;
	}
	/**
	 * Starts backMapTime on first use and leaves it running afterward.
	 */
	void chkBackMap(){
		if(backMapTime.isPlay() == false){
			backMapTime.play();
		}
	}
	
	/**
	 * Every 2000 asks the server for respawn points with an "R" ping; the answer fills spawns
	 * through runPart's 'R' command.
	 */
	void printRespawns(){
		
if(timeAskRespawn.get() > 2000){
	applyping("R");
	timeAskRespawn.play();
}

		for(int i = 0;i<spawns.size();i++){
			spawns.get(i).print3D();
		}
	
	}
	
	ArrayList<Image> spawns = new ArrayList<Image>();
	
	Time tick = new Time(true);
	
	/**
	 * Draws in layer order: ground tiles, tile items, cave and fishing powers at their targets,
	 * entities with bars and labels, travelling powers, respawn markers, top tiles, and then the
	 * editor cursor. Zoom only changes the z offset by two tiles. Entity positions are
	 * interpolated from lastx/lasty toward x/y.
	 */
	void printViews(){
		gl.enable3DBlending();

		searchCamPos();
		
		if(zoom == false){
			prepareMatrix(0f,0f,0f);
		}else{
			prepareMatrix(0f,0f,0f+tilesize*2.0f);
		}
		
		
		for(int i = 0;i<quads.size();i++){
			quads.get(i).print_bottom();
		}
		for(int i = 0;i<quads.size();i++){
			quads.get(i).print_itens();
		}
		
		
		for(int i = 0;i<views.size();i++){
			if(views.get(i).usedPower.recIDI.equals("0") == false && isCaveOrFishing(views.get(i).usedPower.recIDI) == true){
				if(zoom == false){
					prepareMatrix(views.get(i).helpx*tilesize,views.get(i).helpy*tilesize,tilesize);
				}else{
					prepareMatrix(views.get(i).helpx*tilesize,views.get(i).helpy*tilesize,tilesize*2.0f);
				}
					views.get(i).usedPower.print3D_time();
			}
		}
		
		
		for(int i = 0;i<views.size();i++){
			
			boolean pisca_r = false;
			boolean pisca_lef = false;
			float dexquebrar_endereco_x = 0f;
			
			// -999 marks an axis with no known earlier position. The progress levest is elapsed
			// time over timeStep minus speed: with 500 and speed 100, after 200 it is 0.5, so the
			// sprite is half a tile along. At 1 or more the move is complete and pisca_r is set.
			if(!(views.get(i).lastx == -999 || views.get(i).x == -999)){

			dexquebrar_endereco_x = (views.get(i).x-views.get(i).lastx)*tilesize;
			float levest = 1.0f / ((float) (timeStep - views.get(i).speed)) * views.get(i).timeStep.get();
			pisca_r = levest>1;

			dexquebrar_endereco_x *= (levest>1?1.0f:levest);
			}
			float dexquebrar_endereco_y = 0f;
			if(!(views.get(i).lasty == -999 || views.get(i).y == -999)){
				
			dexquebrar_endereco_y = (views.get(i).y-views.get(i).lasty)*tilesize;
			float levest = 1.0f / ((float) (timeStep - views.get(i).speed)) * views.get(i).timeStepY.get();
			pisca_lef = levest>1;
			dexquebrar_endereco_y *= (levest>1?1.0f:levest);
			}
			if(zoom == false){
				prepareMatrix(i,dexquebrar_endereco_x + views.get(i).lastx*tilesize,dexquebrar_endereco_y+views.get(i).lasty*tilesize,tilesize);
			}else{
				prepareMatrix(i,dexquebrar_endereco_x + views.get(i).lastx*tilesize,dexquebrar_endereco_y+views.get(i).lasty*tilesize,tilesize+tilesize*2.0f);
			}
			
			
		if(uidTarget != 0 && views.get(i).uid == uidTarget){
			setatk.print3D();
		}
			
			
			// lado is set by View.load: 0 when x decreased, 1 when it increased, 2 when y
			// decreased, 3 when y increased; each picks its own sprite.
			if(views.get(i).lado == 0){
				views.get(i).ml.print3D(pisca_r);
			}else if(views.get(i).lado == 1){
				views.get(i).mr.print3D(pisca_r);
			}else if(views.get(i).lado == 2){
				views.get(i).md.print3D(pisca_lef);
			}else{
				views.get(i).mu.print3D(pisca_lef);
			}
			
			
			// Labels and the health bar are built lazily; View.load nulls them when the name, the
			// attack text or the hp changes, which forces a rebuild here.
			if(views.get(i).nome == null){
				float diap = (tilesize*0.75f);
				float wh = diap*0.1f;
					views.get(i).nome = new Text(gl);
					views.get(i).nome.fast(views.get(i).n,-1,240,wh,wh+tilesize,0.0f);
			}
			if(views.get(i).usedcuratext == null){
				float diap = (tilesize*0.75f);
				float wh = diap*0.1f;
					views.get(i).usedcuratext = new Text(gl);
					views.get(i).usedcuratext.fast(views.get(i).uc,-1,240,wh+tilesize*0.5f,wh+tilesize*0.5f,0.0f);
			}
			if(views.get(i).vida == null){
				float diap = (tilesize*0.75f);
				float wh = diap*0.1f;
				float lhb = tilesize*0.1f;
				// Bar width is hp hundredths of a tile, so hp 100 fills one tile and hp 50 half of
				// one.
				float pp = tilesize/100.0f * views.get(i).hp;
					views.get(i).vida = new Image(gl);
					views.get(i).vida.setLimits3D(wh,wh+tilesize-lhb,0f,pp,lhb);
					views.get(i).vida.setTexture("107");
			}
				views.get(i).vida.print3D();
				views.get(i).nome.print3D();
				if(views.get(i).usedcuratext.text.equals("0") == false){
					views.get(i).usedcuratext.print3D();
				}
				if(views.get(i).imagemsg != null){
					// A speech bubble stays visible for 3000 after showmsginmodel restarted
					// timemsg.
					if(views.get(i).timemsg.get() < 3000){
						views.get(i).imagemsg.print3D();
					}
				}
		
		}

		
		// powers travel from the caster towards their target
		for(int i = 0;i<views.size();i++){
			if(views.get(i).usedPower.recIDI.equals("0") == false && isCaveOrFishing(views.get(i).usedPower.recIDI) == false){
				// Travel progress reaches 1 after 400 on timeup; at 200 the power is drawn halfway
				// between the caster's cell and its target cell.
				float mov = Math.min(views.get(i).timeup.get()/400.0f,1.0f);
				float lastX = views.get(i).x*tilesize;
				float lastY = views.get(i).y*tilesize;
				float helpX = views.get(i).helpx*tilesize;
				float helpY = views.get(i).helpy*tilesize;
				float n_posx = lastX + (helpX-lastX)*mov;
				float n_posy = lastY + (helpY-lastY)*mov;
				if(zoom == true){
					prepareMatrix(n_posx,n_posy,tilesize+tilesize*2.0f);
				}else{
					prepareMatrix(n_posx,n_posy,tilesize);
				}
				views.get(i).usedPower.print3D();
			}
		}
		
		Matrix.setIdentityM(gl.mModelMatrix, 0);
		
		if(zoom == true){
			
Matrix.translateM(gl.mModelMatrix, 0,0.0f - camx*tilesize, 0.0f - camy*tilesize, tilesize+tilesize*2f);
		}else{
Matrix.translateM(gl.mModelMatrix, 0,0.0f - camx*tilesize, 0.0f - camy*tilesize, tilesize);
		}
		gl.callMatrix3();
		
		GLES20.glDisable(GLES20.GL_CULL_FACE);
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
	
	printRespawns();
	
	// The top layer is offset with ts, set once in the constructor, while the other layers use the
	// current tilesize.
	if(zoom == true){
	prepareMatrix(0f,0f,0f+ts*2f);
	}else{
	prepareMatrix(0f,0f,0f+0f);
	}
		
		for(int i = 0;i<quads.size();i++){
			quads.get(i).print_top();
		}
		
		
// The editor runs after the world is drawn so its cursor appears on top, before switching back to
// 2D.
runEditor();
		
gl.enable2D();
gl.callMatrix2D();
		
	}
	
	/**
	 * Only these two texture ids are drawn at their target cell instead of travelling from the
	 * caster.
	 */
	boolean isCaveOrFishing(String rec){
		if(rec.equals("a574") || rec.equals("a575")){
			return true;
		}
		return false;
	}
	
	/**
	 * Maps ids 1 to 7 to display names; any other value, including 0, gives "new".
	 */
	String getProfitName(int profit_id){
		if(profit_id == 1){
			return "medusa";
		}else if(profit_id == 2){
			return "apolo";
		}else if(profit_id == 3){
			return "ares";
		}else if(profit_id == 4){
			return "thor";
		}else if(profit_id == 5){
			return "athena";
		}else if(profit_id == 6){
			return "loki";
		}else if(profit_id == 7){
			return "aquiles";
		}
		return "new";
	}
	
	/**
	 * Same mapping in parentheses for power labels; unknown ids give "(notUse)".
	 */
	String getProfitName_p(int profit_id){
		if(profit_id == 1){
			return "(medusa)";
		}else if(profit_id == 2){
			return "(apolo)";
		}else if(profit_id == 3){
			return "(ares)";
		}else if(profit_id == 4){
			return "(thor)";
		}else if(profit_id == 5){
			return "(athena)";
		}else if(profit_id == 6){
			return "(loki)";
		}else if(profit_id == 7){
			return "(aquiles)";
		}
		return "(notUse)";
	}
	
	Text thp = null;
	Text tmp = null;
	Text texp = null;
	Image ihp;
	Image imp;
	Image iexp;
	int hp = -1;
	int mp = -1;
	int exp = -1;
	int atk;
	int def;
	int speed;
	int profit;
	Text tatk;
	Text tdef;
	Text tspeed;
	Text tprofit;
	int uidTarget = 0;
	Text tgold;
	Text tkarson;
	int gold = 0;
	int karson = 0;
	boolean showmenus = true;
	float maxhp = 1.0f;
	float maxmp = 1.0f;
	float maxexp = 1.0f;
	int lvl = 1;
	/**
	 * Rebuilds only the HP, MP and EXP texts and bars whose values changed since the last call,
	 * then stores the new values. Bar width is 16 percent of the screen width scaled by value over
	 * maximum: hp 50 of 200 gives 4 percent. Each bar is placed just below its text's y, so the
	 * text must be built first.
	 */
	void chkUpdateBars(int hp,int mp,int exp){
		float Px_t = 5.0f;
		if(backgroundAndInMeio == true){
			Px_t = 26.4f;
		}
		float hs = gl.percentSizeH(2.0f);
		if(thp == null || this.hp != hp){
			if(thp != null){thp.close();}
			thp = new Text(gl);
					thp.fast("HP: "+String.valueOf(hp)+"/"+String.valueOf(maxhp),-1,20,gl.percentPosX(Px_t),gl.percentPosY(95.0f),0.0f);
		}
		if(tmp == null || this.mp != mp){
			if(tmp != null){tmp.close();}
			tmp = new Text(gl);
					tmp.fast("MP: "+String.valueOf(mp)+"/"+String.valueOf(maxmp),-1,20,gl.percentPosX(Px_t),gl.percentPosY(89.0f),0.0f);
		}
		if(texp == null ||this.exp != exp){
			if(texp != null){texp.close();}
			texp = new Text(gl);
					texp.fast("Lv: "+String.valueOf(lvl)+" Exp: "+String.valueOf(exp)+"/"+String.valueOf(maxexp),-1,20,gl.percentPosX(Px_t),gl.percentPosY(81.0f),0.0f);
		}
		if(ihp == null || this.hp != hp){
			if(ihp != null){ihp.close();}
			ihp = new Image(gl);
			ihp.setTexture("107");
			ihp.setLimits(gl.percentPosX(Px_t),thp.y-hs,(gl.percentSizeW(16.0f)/this.maxhp)*hp,hs);
		}
		if(imp == null || this.mp != mp){
			if(imp != null){imp.close();}
			imp = new Image(gl);
			imp.setTexture("125");
			imp.setLimits(gl.percentPosX(Px_t),tmp.y-hs,(gl.percentSizeW(16.0f)/this.maxmp)*mp,hs);
		}
		if(iexp == null || this.exp != exp){
			if(iexp != null){iexp.close();}
			iexp = new Image(gl);
			iexp.setTexture("126");
			iexp.setLimits(gl.percentPosX(Px_t),texp.y-hs,(gl.percentSizeW(16.0f)/this.maxexp)*exp,hs);
		}
		this.hp = hp;this.mp = mp;this.exp = exp;
	}
	
		/**
		 * Full stats update from the player's own view record. A maxhp of exactly 1.0 is the
		 * initial state: the cached hp, mp and exp are set to -1, so every bar is rebuilt. The
		 * maxima are stored as floats, so the text reads, for example, "HP: 50/200.0". typeplayer
		 * taken from here decides in runEditor whether editing is allowed.
		 */
		void chkUpdateBars(int lvl,int maxhp,int maxmp,int maxexp,int hp,int mp,int exp,int atk,int def,int speed,int profission,int gold,int profit,int karson){
		float Px_t = 5.0f;
		if(backgroundAndInMeio == true){
			Px_t = 26.4f;
		}
		this.lvl = lvl;
		if(this.maxhp == 1.0f){
			this.hp = -1;this.mp = -1;this.exp = -1;
		}
		this.maxhp = (float)maxhp;
		this.maxmp = (float)maxmp;
		this.maxexp = (float)maxexp;
		float hs = gl.percentSizeH(2.0f);
		typeplayer = profission;
		if(thp == null || this.hp != hp){
			if(thp != null){thp.close();}
			thp = new Text(gl);
					thp.fast("HP: "+String.valueOf(hp)+"/"+String.valueOf(this.maxhp),-1,20,gl.percentPosX(Px_t),gl.percentPosY(95.0f),0.0f);
		}
		if(tmp == null || this.mp != mp){
			if(tmp != null){tmp.close();}
			tmp = new Text(gl);
					tmp.fast("MP: "+String.valueOf(mp)+"/"+String.valueOf(this.maxmp),-1,20,gl.percentPosX(Px_t),gl.percentPosY(89.0f),0.0f);
		}
		if(texp == null ||this.exp != exp){
			if(texp != null){texp.close();}
			texp = new Text(gl);
					texp.fast("Lv: "+String.valueOf(this.lvl)+" Exp: "+String.valueOf(exp)+"/"+String.valueOf(this.maxexp),-1,20,gl.percentPosX(Px_t),gl.percentPosY(81.0f),0.0f);
		}
		if(tatk == null || this.atk != atk){
			if(tatk != null){tatk.close();}
			tatk = new Text(gl);
					tatk.fast("atk: "+String.valueOf(atk),-1,28,gl.percentPosX(70.0f),gl.percentPosY(90.0f),0.0f);
		}
		if(tdef == null || this.def != def){
			if(tdef != null){tdef.close();}
			tdef = new Text(gl);
					tdef.fast("def: "+String.valueOf(def),-1,28,gl.percentPosX(70.0f),gl.percentPosY(85.0f),0.0f);
		}
		if(tspeed == null || this.speed != speed){
			if(tspeed != null){tspeed.close();}
			tspeed = new Text(gl);
					tspeed.fast("speed: "+String.valueOf(speed),-1,28,gl.percentPosX(70.0f),gl.percentPosY(80.0f),0.0f);
		}
		if(tprofit == null || this.profit != profit){
			if(tprofit != null){tprofit.close();}
			tprofit = new Text(gl);
					tprofit.fast(getProfitName(profit),-1,28,gl.percentPosX(70.0f),gl.percentPosY(75.0f),0.0f);
		}
		if(tgold == null || this.gold != gold){
			if(tgold != null){tgold.close();}
			tgold = new Text(gl);
					tgold.fast("Gold: "+String.valueOf(gold),-1,46,gl.percentPosX(50.0f),gl.percentPosY(80.0f),0.0f);
		}
		if(tkarson == null || this.karson != karson){
			if(tkarson != null){tkarson.close();}
			tkarson = new Text(gl);
					tkarson.fast("Kronus: "+String.valueOf(karson),-1,46,gl.percentPosX(50.0f),gl.percentPosY(74.0f),0.0f);
		}
		if(ihp == null || this.hp != hp){
			if(ihp != null){ihp.close();}
			ihp = new Image(gl);
			ihp.setTexture("107");
			ihp.setLimits(gl.percentPosX(Px_t),thp.y-hs,(gl.percentSizeW(16.0f)/this.maxhp)*hp,hs);
		}
		if(imp == null || this.mp != mp){
			if(imp != null){imp.close();}
			imp = new Image(gl);
			imp.setTexture("125");
			imp.setLimits(gl.percentPosX(Px_t),tmp.y-hs,(gl.percentSizeW(16.0f)/this.maxmp)*mp,hs);
		}
		
		if(iexp == null || this.exp != exp){
			if(iexp != null){iexp.close();}
			iexp = new Image(gl);
			iexp.setTexture("126");
			iexp.setLimits(gl.percentPosX(Px_t),texp.y-hs,(gl.percentSizeW(16.0f)/this.maxexp)*exp,hs);
		}
		this.hp = hp;this.mp = mp;this.exp = exp;this.atk = atk;this.def = def;this.speed = speed;this.gold = gold;this.profit = profit;this.karson = karson;
	}
	
	/**
	 * Draws nothing until a chkUpdateBars call has built thp; the stat texts are drawn only while
	 * showmenus is set.
	 */
	void printbars(){
		if(thp != null){
			thp.print();
			tmp.print();
			texp.print();
			ihp.print();
			imp.print();
			iexp.print();
			if(showmenus){
				tatk.print();
				tdef.print();
				tspeed.print();
				tprofit.print();
			}
		}
	}
	
	BoxButton boxnpc;
	
	Button buttonDirect;
	Button buttonFollow;
	Button buttonZoom;
	
	/**
	 * Rebuilds the server-supplied option list for context menu type 4. The background grows from
	 * 1x1 to 2x1 to 2x2 cells for 1, 2 and 3 or more entries. With no entries only the background
	 * is rebuilt and no box exists. ids are kept so a press can send the chosen id back.
	 */
	void updateboxsecondmenu(int[] ids,String [] data){
		float diap = (gl.percentSizeW(7.0f)+gl.percentSizeH(7.0f))*0.5f;
		float rw = diap*3f;
		
		float xa = 1.0f;
		float ya = 1.0f;
		
		if(data.length>1){
			xa = 2.0f;
		}
		if(data.length>2){
			ya = 2.0f;
		}
		
		
		
		if(backsecondmenu != null){
			backsecondmenu.close();
		}
		backsecondmenu = new Image(gl);
			backsecondmenu.setTexture("1");
			backsecondmenu.setLimits(gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-gl.percentSizeH(10.0f)*3f,xa*diap,ya*diap);
		
		
		if(boxsecondmenu != null){
			boxsecondmenu.close();
			boxsecondmenu = null;
		}
		
		
		if(data.length == 0){
			return;
		}
		
		boxsecondmenu = new BoxButton();
		boxsecondmenu.create_i(gl,data,gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-gl.percentSizeH(10.0f)*2f,diap,diap,2);
		boxsecondmenu.duid = ids;
	}
	
	void closeboxbags(){
		if(boxbags != null){
			boxbags.close();
		}
		boxbags = null;
	}
	
	int lastchaoid = 0;
	
	/**
	 * Rebuilds the list of items on the ground. The background is one cell tall and as many cells
	 * wide as there are entries, and the ids are kept so a press sends "J1" with that entry's id.
	 */
	void updateboxbags(int [] idss,String [] data){
		float diap = (gl.percentSizeW(7.0f)+gl.percentSizeH(7.0f))*0.5f;
		float rw = diap;
		
		
		float wbackimg = data.length;
		float hbackimg = 1.0f;
		
		float centerbaskimg = (gl.percentSizeW(8.0f)+gl.percentSizeH(8.0f))*0.5f;
		
		if(backbags != null){
			backbags.close();
		}
		backbags = new Image(gl);
			backbags.setTexture("1");
			backbags.setLimits(gl.percentPosX(40.0f),gl.percentPosY(0.0f)+centerbaskimg*1.2f,(wbackimg*rw),hbackimg*rw);
		
		if(boxbags != null){boxbags.close();}
		
		boxbags = new BoxButton();
		boxbags.create(gl,data,gl.percentPosX(40.0f),gl.percentPosY(0.0f)+centerbaskimg*1.2f,diap,diap,5);
		boxbags.duid = idss;
	}
	
	
	/**
	 * Builds the hotkey bar from item indices. Each index selects a texture from itensMenuTex, and
	 * an out-of-range index or the "..." placeholder shows texture "0". The uids array itself
	 * becomes the box's duid, and the config is saved so that hotkeys persist. Failures, such as
	 * an array shorter than limithoykey, are printed and leave the old box.
	 */
	void updateboxhotkey(int [] uids){
		
		try{

		int lenlist = limithoykey;
		float diap = (gl.percentSizeW(8.0f)+gl.percentSizeH(8.0f))*0.5f;
		String [] readData = new String[lenlist];
		
		for(int i = 0;i<lenlist;i++){
			int py = uids[i];
			if(py < itensMenuTex.length){
				readData[i] = itensMenuTex[py];
			}else{
				readData[i] = "0";
			}
			if(readData[i].equals("...")){
				readData[i] = "0";
			}
		}
		
		if(boxhotkey != null){boxhotkey.close();}
		
		boxhotkey = new BoxButton();
		boxhotkey.create(gl,readData,gl.percentPosX(40.0f),gl.percentPosY(0.0f),diap,diap,lenlist);
		boxhotkey.duid = uids;

		saveConfig();

		}catch(Exception e){
			Mult.print(gl.context,"Error in updateboxhotkey: "+e.toString());
		}
		
	}
	
	
	void toggleZoom(){

		// Toggles at most once per 1000 on timeTradeZoom and tells the server the new zoom with
		// "d0" or "d1".
		if(timeTradeZoom.get() > 1000 && buttonZoom.chkUp() == true){
			timeTradeZoom.play();
			
			if(zoom == true){
				zoom = false;
				applyping("d0");
				gl.alert.add("Zoom get off");
				tilesize = cutFloat(tilesize = (gl.percentSizeW(100.0f) + gl.percentSizeH(100.0f))*0.5f,4);
				// All views are closed, so they are rebuilt at the new scale from the next view
				// data.
				seToOffViews();
				closeViewsInOff();
				setatk.setLimits3D(gl.percentPosX(0.0f)+tilesize*0.5f,gl.percentPosY(0.0f)+tilesize*0.5f,0f,tilesize,tilesize);
			}else{
				zoom = true;
				applyping("d1");
				gl.alert.add("Zoom get on");
				tilesize = cutFloat(tilesize = (gl.percentSizeW(100.0f) + gl.percentSizeH(100.0f))*0.5f,4);
				seToOffViews();
				closeViewsInOff();
				setatk.setLimits3D(gl.percentPosX(0.0f)+tilesize*0.5f,gl.percentPosY(0.0f)+tilesize*0.5f,0f,tilesize,tilesize);
				
			}
		}
		
	}
		
	/**
	 * Per-frame HUD: draws the toggles, bars, NPC or bank box, hotkeys, ground list and item
	 * context menus, and turns presses into server commands via applyping. Slot numbers are sent
	 * as the character 66 + index, so slot 0 is 'B' and slot 2 is 'D'. Within one chain of
	 * else-ifs, at most one action fires per frame.
	 */
	void printBoxs(){
		
		gl.main.blockexit = false;
		gl.main.notclose = false;
		
		if(direct==1){buttonDirect.printDown();}else{buttonDirect.print();}
		if(follow==1){buttonFollow.printDown();}else{buttonFollow.print();}
		if(showmenus){
			if(zoom==true){buttonZoom.printDown();}else{buttonZoom.print();}
		}
			
		if(buttonDirect.chkUp()){
			if(direct==1){
				direct = 0;
				applyping("D0");
				gl.alert.add("Ditect get off");
			}else{
				direct = 1;
				applyping("D1");
				gl.alert.add("Ditect get on");
			}
		}
			
		if(buttonFollow.chkUp()){
			if(follow==1){
				follow = 0;
				applyping("T0");
				gl.alert.add("Follow target get off");
			}else{
				follow = 1;
				applyping("T1");
				gl.alert.add("Follow target get on");
			}
		}
		
		runSetName();
		if(showmenus == true){
			backset.print();
			boxset.print(vexcept);
		}
		
		printbars();
			
		
		if(isboxnpc == true){
			if(typeboxnpc == 0){/*Normal box*/
				menu3.block(1);
				boxnpc.block(0);
				boxnpc.print(null);
				
				// Button 12 is the close button; slots whose IDI is "2" are empty and send
				// nothing.
				if(boxnpc.chkUp(12)){
					isboxnpc = false;
				}
				
				for(int i = 0;i<12;i++){
					if( (boxnpc.button[i].chkUp()) && (boxnpc.button[i].IDI.equals("2") == false)){
						applyping("Jd"+(char)(66+i));
					}
				}
			}else{/*bank box*/
				menu3.block(0);
				menu3.print();
				backgoldkarson.print();
				if(tgold != null){tgold.print();}
				if(tkarson != null){tkarson.print();}
				
				if(menu3.chkUp(3)){//back
					isboxnpc = false;
				}else
				if(menu3.chkUp(2)){//dep all
					applyping("JdD");
				}else
				if(menu3.chkUp(1)){//get 1000
					applyping("JdC");
				}else
				if(menu3.chkUp(0)){//get 100
					applyping("JdB");
				}else
				if(menu3.chkUp(4)){//deposit kronus
					applyping("JdE");
				}else
				if(menu3.chkUp(5)){//get 10 kronus
					applyping("JdF");
				}
				
			}
			
		}else{
			menu3.block(1);
			boxnpc.block(1);
		}
				
		// Holding a hotkey for more than 1000 opens the item picker for that slot; the timer is
		// paused at 900 so the picker is not reopened at once, and the currentMenu check stops the
		// same press from also firing the slot.
		if(currentMenu == 0){
			menu1.block(1);
			boxhotkey.printNormal(null);
			
			for(int i = 0;i<limithoykey;i++){
				boxhotkey.button[i].block = 0;
				if(boxhotkey.button[i].chkDown()){
					if(timehotkey[i].isPlay() == false){
						timehotkey[i].play();
					}
					if(timehotkey[i].get() > 1000){
						timehotkey[i].pause();
						timehotkey[i].set(900);
						currentSet = i;
						currentMenu = 1;
						currentItensMenu = 0;
						updateMenu();
					}
				}else{
					timehotkey[i].stop();
				}
		
			if(boxhotkey.button[i].chkUp() && currentMenu == 0){
				if(boxhotkey.duid[i] != 0)
				{
					// powerid is not sent here; run() adds it to the next periodic ping and then
					// resets it.
					powerid = "Jc"+(char)(66+uidshotckey[i]);
					gl.medialist.get(craftSound).play();
				}
			}
		
			}
		
		}else{
			boxhotkey.block(1);
			if(currentMenu == 1){
				menu1.block(0);
				menu1.print();
				// The last two buttons of menu1 are the ">" and "<" pages; a press on another
				// entry assigns item index currentItensMenu + i to the slot being edited.
				for(int i = 0;i<menu1.button.length-2;i++){
					if(menu1.button[i].chkUp()){
						if(currentItensMenu+i<itensMenuTex.length){
							if(menu1.button[i].IDI.equals("...") == false){
								uidshotckey[currentSet] = currentItensMenu+i;
								updateboxhotkey(uidshotckey);
								currentMenu = 0;
								currentItensMenu = 0;
							}
						}
					}
				}
		
				if(menu1.chkUp(menu1.button.length-2)){
					// Pages move by 8; with 12 items the pages start at 0, 8 and 16, and the last
					// page shows only placeholders.
					if(currentItensMenu < itensMenu.length){
						currentItensMenu+=8;
					}
					updateMenu();
				}else
				if(menu1.chkUp(menu1.button.length-1)){
					if(currentItensMenu >= 8){
						currentItensMenu-=8;
					}
					updateMenu();
				}
			}
		}
				
		
			
			if(showmenus == true){
				
			// chaomenu switches between the list of ground items and the actions for the ground
			// item last pressed, lastchaoid.
			if(chaomenu == false){
				if(boxbags != null){
					bi[6].block = 1;bi[7].block = 1;bi[10].block = 1;
					backbags.print();boxbags.print(null);
					textItensSurround.print();
					for(int i = 0;i<boxbags.button.length;i++){
						if(boxbags.button[i].chkUp()){
							lastchaoid = boxbags.duid[i];
							applyping("J1"+(char)(66+boxbags.duid[i]));
						}
					}
				}
			}else{
				bi[6].block = 0;bi[7].block = 0;bi[10].block = 0;
				bi[6].print();bi[7].print();bi[10].print();
				if(bi[7].chkUp()){//back
					chaomenu = false;
				}else
				if(bi[6].chkUp()){
					applyping("J5"+(char)(66+lastchaoid));
					chaomenu = false;
				}else
				if(bi[10].chkUp()){
					applyping("J6"+(char)(66+lastchaoid));
					chaomenu = false;
				}
			}
			
			
			
			if(mybagopenned == false){
				bi[8].block = 0;
				bi[8].print();
				textOtherBag.print();
				
				if(bi[8].chkUp()){
					applyping("Jaa");
				}

				
				
			}else{
				bi[8].block = 1;
			}

		// typeinmenui, sent by the server in a 'Z' record, selects the buttons of the item context
		// menu: 0, 1, 2, 5 and 6 are fixed button sets, 7 is the quantity picker, 3 switches to
		// the ground actions, and 4 shows the server-supplied option list.
		if(inmenui == true){
			boxitens.block(1);
			
			if(typeinmenui == 0){
				bi[0].block = 0;
				bi[1].block = 0;
				bi[4].block = 0;
				bi[16].block = 0;
				bi[0].print();
				bi[1].print();
				bi[4].print();
				bi[16].print();
			}else if(typeinmenui == 5){
				bi[0].block = 0;
				bi[4].block = 0;
				bi[16].block = 0;
				
				bi[0].print();
				bi[4].print();
				bi[16].print();
			}else if(typeinmenui == 6){
				bi[0].block = 0;
				bi[4].block = 0;
				bi[5].block = 0;
				
				bi[0].print();
				bi[4].print();
				bi[5].print();
			}else if(typeinmenui == 1){
				bi[0].block = 0;
				bi[1].block = 0;
				bi[4].block = 0;
				bi[5].block = 0;
				bi[16].block = 0;
				
				bi[0].print();
				bi[1].print();
				bi[4].print();
				bi[5].print();
				bi[16].print();
			}else if(typeinmenui == 2){
				bi[0].block = 0;
				bi[1].block = 0;
				bi[4].block = 0;
				bi[9].block = 0;
				bi[16].block = 0;
				
				bi[0].print();
				bi[1].print();
				bi[4].print();
				bi[9].print();
				bi[16].print();
			}else if(typeinmenui == 7){
				textQnt.print();
				bi[1].block = 1;
				bi[4].block = 1;
				bi[5].block = 1;
				bi[9].block = 1;
				bi[0].block = 0;
				bi[13].block = 0;
				bi[14].block = 0;
				bi[15].block = 0;
				bi[0].print();
				bi[13].print();
				bi[14].print();
				bi[15].print();
				boolean repeatMinus  = false;
				boolean repeatPlus = false;
				if(bi[13].chkDown()){
					if(qntMinusTiming.isPlay() == false){qntMinusTiming.play();}
				}else{qntMinusTiming.stop();}
				// Holding minus or plus for more than 1000 repeats the step every 50, because the
				// timer is set back to 950.
				if(qntMinusTiming.get() > 1000){qntMinusTiming.set(1000-50);repeatMinus = true;}
				
				if(bi[14].chkDown()){
					if(qntPlusTiming.isPlay() == false){qntPlusTiming.play();}
				}else{qntPlusTiming.stop();}
				if(qntPlusTiming.get() > 1000){qntPlusTiming.set(1000-50);repeatPlus = true;}
			if(bi[13].chkUp() || repeatMinus){
				helplastqnt_curr--;
				// The quantity stays between 1 and helplastqnt_max; with a maximum of 5, plus at 5
				// stays at 5.
				if(helplastqnt_curr < 1){
					helplastqnt_curr = 1;
				}
				float diap = (gl.percentSizeW(9.0f)+gl.percentSizeH(9.0f))*0.5f;
				float rw = diap*3f;
				textQnt.close();
				textQnt = new Text(gl);
			
				textQnt.fast(String.valueOf(helplastqnt_curr)+"/"+String.valueOf(helplastqnt_max),-1,40,gl.percentPosX(100.0f)-rw+diap,gl.percentPosY(0.0f)+rw+diap-gl.percentSizeH(10.0f)*2f,0f);
			}else
			if(bi[14].chkUp() || repeatPlus){
				helplastqnt_curr++;
				if(helplastqnt_curr >= helplastqnt_max){
					helplastqnt_curr = helplastqnt_max;
				}
				float diap = (gl.percentSizeW(9.0f)+gl.percentSizeH(9.0f))*0.5f;
				float rw = diap*3f;
				textQnt.close();
				textQnt = new Text(gl);
			
				textQnt.fast(String.valueOf(helplastqnt_curr)+"/"+String.valueOf(helplastqnt_max),-1,40,gl.percentPosX(100.0f)-rw+diap,gl.percentPosY(0.0f)+rw+diap-gl.percentSizeH(10.0f)*2f,0f);
			}
			else if(bi[15].chkUp()){
				// tosoltar records which button opened the picker, bi[1] (J2) or bi[4] (J8), so
				// the confirmed quantity goes with the matching command.
				if(tosoltar == false){
					applyping("J8"+(char)(66+helplastc)+" "+String.valueOf(helplastqnt_curr));
				}else{
					applyping("J2"+(char)(66+helplastc)+" "+String.valueOf(helplastqnt_curr));
				}
				inmenui = false;
			}
				
		}else if(typeinmenui == 3){
			inmenui = false;
			chaomenu = true;
		}else if(typeinmenui == 4){
			bi[11].block = 0;
			bi[12].block = 0;
			bi[11].print();
			bi[12].print();
			if(iscofre == true){
				bi[17].block = 0;
				bi[17].print();
			}
			
			if(bi[11].chkUp()){
				inmenui = false;
			}else
			if(bi[12].chkUp()){
				inmenui = false;
				applyping("J9"+(char)(66+helplastc)+" 0");
			}else
			if(iscofre == true && bi[17].chkUp()){
				inmenui = false;
				applyping("J9"+(char)(66+helplastc)+" 1");
			}
			
			
			if(boxsecondmenu != null){
				boxsecondmenu.block(0);
				backsecondmenu.print();
				boxsecondmenu.print(null);
				for(int i = 0;i<boxsecondmenu.button.length;i++){
					if(boxsecondmenu.button[i].chkUp()){
						applyping("J9"+(char)(66+helplastc)+" "+String.valueOf(boxsecondmenu.duid[i]));
						inmenui = false;
						break;
					}
				}
			}
			
		}
		
		
		if(bi[0].chkUp()){
			inmenui = false;
		}
		if(bi[1].chkUp()){
			// A stack of one, or an empty quantity text, is acted on directly with " 1"; a larger
			// stack opens the picker with its quantity text as the maximum, which must be numeric.
			if(helplastqnt == null || helplastqnt.length() == 0 || helplastqnt.equals("1")){
				applyping("J2"+(char)(66+helplastc)+" 1");
				inmenui = false;
			}else{
				typeinmenui = 7;
				helplastqnt_max = Integer.parseInt(helplastqnt);
				helplastqnt_curr = 1;
				float diap = (gl.percentSizeW(9.0f)+gl.percentSizeH(9.0f))*0.5f;
				float rw = diap*3f;
				textQnt.close();
				textQnt = new Text(gl);
			
				textQnt.fast(String.valueOf(helplastqnt_curr)+"/"+String.valueOf(helplastqnt_max),-1,40,gl.percentPosX(100.0f)-rw+diap,gl.percentPosY(0.0f)+rw+diap-gl.percentSizeH(10.0f)*2f,0f);
				tosoltar = true;
			}
			
		}
		if(bi[9].chkUp()){
			applyping("J4"+(char)(66+helplastc));
			inmenui = false;
		}
		if(bi[16].chkUp()){
			applyping("Jb"+(char)(66+helplastc));
		}
		
		if(bi[5].chkUp()){
			applyping("J7"+(char)(66+helplastc));
			inmenui = false;
		}
		if(bi[4].chkUp()){
			if(helplastqnt == null || helplastqnt.length() == 0 || helplastqnt.equals("1")){
				applyping("J8"+(char)(66+helplastc)+" 1");
				inmenui = false;
			}else{
				typeinmenui = 7;
				helplastqnt_max = Integer.parseInt(helplastqnt);
				helplastqnt_curr = 1;
				float diap = (gl.percentSizeW(9.0f)+gl.percentSizeH(9.0f))*0.5f;
				float rw = diap*3f;
				textQnt.close();
				textQnt = new Text(gl);
			
				textQnt.fast(String.valueOf(helplastqnt_curr)+"/"+String.valueOf(helplastqnt_max),-1,40,gl.percentPosX(100.0f)-rw+diap,gl.percentPosY(0.0f)+rw+diap-gl.percentSizeH(10.0f)*2f,0f);
				tosoltar = false;
			}
		}
		
		}else{
			boxitens.block(0);
			bi[0].block = 1;
			bi[1].block = 1;
			bi[2].block = 1;
			bi[3].block = 1;
			bi[4].block = 1;
			bi[5].block = 1;
			
			
			bi[9].block = 1;
			bi[11].block = 1;
			bi[12].block = 1;
			
			
			bi[13].block = 1;
			bi[14].block = 1;
			bi[15].block = 1;
			bi[16].block = 1;
			bi[17].block = 1;
			
			backitens.print();
			boxitens.print(null);
			if(boxsecondmenu != null){
				boxsecondmenu.block(1);
			}
			
		}
			
			// A press on an inventory slot that is not the empty placeholder "104" remembers the
			// slot and its quantity text and asks the server with "J0"; the 'Z' reply then opens
			// the context menu.
			for(int i = 0;i<boxitens.button.length;i++){
				if(boxitens.button[i].chkUp()){
					if(boxitens.button[i].IDI.equals("104") == false){

						helplastc = i;
						helplastqnt = boxitens.button[i].text;

						applyping("J0"+(char)(66+i));
					}
				}
			}
			for(int i = 0;i<boxset.button.length;i++){
				if(boxset.button[i].chkUp()){
					if(boxset.button[i].IDI.equals("103") == false){
						applyping("J3"+(char)(66+i));
					}
				}
			}
		}

	}
	

	
	/**
	 * Parses "uid&list". "null" closes the box with an alert, and "bank" opens the bank menu.
	 * Otherwise the list holds '#'-separated triples: "7&a12#3#50" puts "a12" in slot 0 with the
	 * label "x3(50 x)". Slots are filled only when there are fewer than 13 triples, and slot 12 is
	 * always the close button. Input without exactly one '&' is ignored.
	 */
	void loadboxnpc(String infonpc){
		String [] listI = new String[13];
		listI[0] = "2";
		listI[1] = "2";
		listI[2] = "2";
		listI[3] = "2";
		listI[4] = "2";
		listI[5] = "2";
		listI[6] = "2";
		listI[7] = "2";
		listI[8] = "2";
		listI[9] = "2";
		listI[10] = "2";
		listI[11] = "2";
		listI[12] = "319";
		String [] listD = {"0","0","0","0","0","0","0","0","0","0","0","0","0"};
		
		
		String [] spl = infonpc.split("&");
		if(spl.length != 2){
			
			return;
		}
		if(spl[1].equals("null")){
			gl.cep.tapUpScreen = 0;
				gl.alertline.add("ahah",gl.sml.get(273));
			isboxnpc = false;
			return;
		}
		uidboxnpc = spl[0];
		
		if(spl[1].equals("bank")){
			isboxnpc = true;
			typeboxnpc = 1;
			return;
		}
		typeboxnpc = 0;
		
		
		String [] itens = spl[1].split("#");
		int rt = itens.length/3;
		if(rt < 13){
			for(int i = 0;i<rt;i++){
				listI[i] = itens[i*3];
				listD[i] = "x"+itens[i*3+1]+"("+itens[i*3+2]+" x)";
			}
		}
		
		
		isboxnpc = true;
		
		
		boxnpc.close();boxnpc = null;

		float diap = (gl.percentSizeW(9.0f)+gl.percentSizeH(9.0f))*0.5f;
		
		boxnpc = new BoxButton();
		boxnpc.create(gl,listI,listD,gl.percentPosX(38.0f),gl.percentPosY(30.0f),diap,diap,4);
	}
	
	ArrayList<View> views = new ArrayList<View>();
int typeplayer = 0;
	Text textQnt;
	Text textItensSurround;
	Text textOtherBag;
	
	/**
	 * Creates the HUD widgets once, from the constructor, after tilesize is known. The 18 bi
	 * buttons are indexed by role and printBoxs refers to them by number. All of them start
	 * blocked until a menu unblocks them. step locates any failure.
	 */
	void loadBoxs(){
		int step = 0;
		try{
		
		
		float diap = (gl.percentSizeW(9.0f)+gl.percentSizeH(9.0f))*0.5f;
		float rw = diap*3f;
		
		boxset = new BoxButton();
		boxset.create(gl,new String[]{"103","103","103","103","103","103","103","103","103","103","103","103"},gl.percentPosX(100.0f)-rw,gl.percentPosY(100.0f)-rw-diap,diap,diap,3);
		step++;
		boxitens = new BoxButton();
		boxitens.create(gl,new String[]{"104","104","104","104","104","104","104","104","104","104","104","104"},gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f),diap,diap,3);
		step++;
		
		backset = new Image(gl);
			backset.setTexture("105");
			backset.setLimits(gl.percentPosX(100.0f)-rw,gl.percentPosY(100.0f)-rw,rw,rw);
			
		step++;
		boxnpc = new BoxButton();
		boxnpc.create(gl,new String[]{"2","2","2","2","2","2","2","2","2","2","2","2","319"},gl.percentPosX(38.0f),gl.percentPosY(30.0f),diap,diap,4);
		
		backitens = new Image(gl);
			backitens.setTexture("106");
			backitens.setLimits(gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f),rw,rw+diap);
			
		step++;
		updateboxhotkey(uidshotckey);
		step++;
		// The hotkey timers are created after updateboxhotkey; printBoxs expects one timer per
		// hotkey slot.
		timehotkey = new Time[limithoykey];
		for(int i = 0;i<limithoykey;i++){
			timehotkey[i] = new Time();
		}
		
		step++;
		float diap2 = gl.percentSizeH(10.0f);
		
		Button button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(123), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[0] = button;
			
			
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(138), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*2f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[1] = button;
			
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(110), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*2f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[2] = button;
			
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(235), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*3f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[3] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(236), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*3f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[4] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(239), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*4f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[5] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(239), -1, 16.0f, gl.percentPosX(50.0f),gl.percentPosY(11.0f),gl.percentSizeW(10.0f),gl.percentSizeH(10.0f));
			bi[6] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(123), -1, 16.0f, gl.percentPosX(50.0f),gl.percentPosY(0.0f),gl.percentSizeW(10.0f),gl.percentSizeH(10.0f));
			bi[7] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,"X", -1, 16.0f, gl.percentPosX(100.0f)-rw-gl.percentSizeW(10.0f),gl.percentPosY(0.0f)+(rw+diap)*0.5f,gl.percentSizeW(10.0f),gl.percentSizeH(10.0f));
			bi[8] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(238), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*4f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[9] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(236), -1, 16.0f, gl.percentPosX(50.0f),gl.percentPosY(22.0f),gl.percentSizeW(10.0f),gl.percentSizeH(10.0f));
			bi[10] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(123), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*1f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[11] = button;
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(240), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*2f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[12] = button;
			
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,"-", -1, 24.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*3f,gl.percentSizeW(7.0f),gl.percentSizeH(10.0f));
			bi[13] = button;
		
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,"+", -1, 24.0f, gl.percentPosX(100.0f)-rw+gl.percentSizeW(7.0f),gl.percentPosY(0.0f)+rw+diap-diap2*3f,gl.percentSizeW(7.0f),gl.percentSizeH(10.0f));
			bi[14] = button;
			
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,"ok", -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap-diap2*4f,gl.percentSizeW(14.0f),gl.percentSizeH(10.0f));
			bi[15] = button;
			
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,"info", -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f)+rw+diap,gl.percentSizeW(10.0f),gl.percentSizeH(10.0f));
			bi[16] = button;
			
		step++;
		button = new Button(gl);
			button.fast(gl.defaultButtonStyle,gl.sml.get(248), -1, 16.0f, gl.percentPosX(100.0f)-rw,gl.percentPosY(1.0f),gl.percentSizeW(10.0f),gl.percentSizeH(10.0f));
			bi[17] = button;
		
		step++;
		for(int i = 0;i<bi.length;i++){
			if(bi[i] != null){
				bi[i].block = 1;
			}
		}
		
		setatk = new Image(gl);
		setatk.setTexture("127");
		setatk.setLimits3D(gl.percentPosX(0.0f)+tilesize*0.5f,gl.percentPosY(0.0f)+tilesize*0.5f,0f,tilesize,tilesize);

		
		textQnt = new Text(gl);
		step++;
		textQnt.fast("1",-1,40,gl.percentPosX(100.0f)-rw+diap,gl.percentPosY(0.0f)+rw+diap-gl.percentSizeH(10.0f)*2f,0f);
		
		textItensSurround = new Text(gl);
		step++;
		textItensSurround.fast(gl.sml.get(242), -1, 20.0f, gl.percentPosX(50.0f),gl.percentPosY(1.0f)+diap,0f);
		
		textOtherBag = new Text(gl);
		step++;
		textOtherBag.fast(gl.sml.get(243), -1, 20.0f, gl.percentPosX(100.0f)-rw-gl.percentSizeW(10.0f),gl.percentPosY(0.0f)+(rw+diap)*0.5f-diap*0.5f,0f);
		step++;
		updateMenu();
			
		}catch(Exception e){
			Mult.print(gl.context,"chkk2222: "+String.valueOf(step)+"/"+e.toString());
		}
	}

	String[] powersname = new String[1];
	String[] powerstex = new String[1];
	
	/**
	 * Parses '#'-separated pairs of a name and a texture. The last character of the name is a
	 * digit: 0 appends "(All)", and other digits append getProfitName_p, so "Fire3#a50" becomes
	 * "Fire(ares)" with texture "a50". Powers follow the nine fixed items, so power k is item
	 * index 9 + k. An unpaired trailing element is ignored. Rebuilding the hotkeys and the picker
	 * picks up the new textures.
	 */
	void setpowers(String powerList){
		String []p1 = powerList.split("#");
		int ll = p1.length/2;
		powersname = new String[ll];
		powerstex = new String[ll];
		
		for(int i = 0;i<ll;i++){
			powersname[i] = "";
			String sz = p1[i*2];
			powerstex[i] = p1[i*2+1];
			
			for(int j=0;j<sz.length()-1;j++){
				powersname[i] += sz.charAt(j);
			}
			if(sz.charAt(sz.length()-1) == '0'){
				powersname[i] += "(All)";
			}else{
				powersname[i] += getProfitName_p(Integer.parseInt(""+sz.charAt(sz.length()-1)));
			}
		}
		
		itensMenu = new String[9+ll];
		itensMenu[0] = "Empty";
		itensMenu[1] = "Cure potion";
		itensMenu[2] = "GCure potion";
		itensMenu[3] = "SCure potion";
		itensMenu[4] = "LCure potion";
		itensMenu[5] = "Mana potion";
		itensMenu[6] = "GMana potion";
		itensMenu[7] = "SMana potion";
		itensMenu[8] = "LMana potion";
		
		itensMenuTex = new String[9+ll];
		itensMenuTex[0] = "103";
		itensMenuTex[1] = "117";
		itensMenuTex[2] = "118";
		itensMenuTex[3] = "119";
		itensMenuTex[4] = "120";
		itensMenuTex[5] = "121";
		itensMenuTex[6] = "123";
		itensMenuTex[7] = "123";
		itensMenuTex[8] = "124";
		
		for(int i = 0;i<ll;i++){
			itensMenu[9+i] = powersname[i];
		}
		for(int i = 0;i<ll;i++){
			itensMenuTex[9+i] = powerstex[i];
		}
		
		updateboxhotkey(uidshotckey);
		updateMenu();
		
	}
	/**
	 * Hotkey slot count; it matches the five entries of uidshotckey.
	 */
	int limithoykey = 5;
	Time [] timehotkey;
	
	BoxButton boxhotkey;
	BoxButton boxset;
	BoxButton boxitens;
	
	Image backset;
	Image backitens;
	Image backbags;
	Image backsecondmenu;
	
	MenuButton menu1;
	MenuButton menu3;

	int currentMenu = 0;
	int currentSet = 0;

	/**
	 * Starts zoomed in; toggleZoom flips it and informs the server.
	 */
	boolean zoom = true;
	
	int currentItensMenu = 0;
	String[] itensMenu = {"..."};
	String[] itensMenuTex = {"..."};
	
	/**
	 * Rebuilds the item picker: eight entries from currentItensMenu, "..." past the end, then ">"
	 * and "<" as the two paging buttons that printBoxs reads from the end. The bank menu is
	 * rebuilt each time as well.
	 */
	void updateMenu(){
		if(menu1 != null){
			menu1.close();
		}
		String [] s = new String[10];
		
		for(int i = 0;i<8;i++){
			if(currentItensMenu+i<itensMenu.length){
				if(currentItensMenu+i<itensMenu.length){
					s[i] = itensMenu[currentItensMenu+i];
				}else{
					s[i] += "...";
				}
				
			}else{
				s[i] = "...";
			}
		}
		s[8] = ">";
		s[9] = "<";
		
		menu1 = new MenuButton();
		menu1.create(gl,s,gl.percentPosX(44.0f),gl.percentPosY(80.0f),gl.percentSizeW(15.0f),gl.percentSizeH(8.0f),gl.BUTTON_MOVE_DOWN);
		
		menu3 = new MenuButton();
		String [] itenstemp = {"Get 100","Get 1000","Deposit all","Back","Deposit all Kronus","Get 10 Kronus"};
		menu3.create(gl,itenstemp,gl.percentPosX(44.0f),gl.percentPosY(66.0f),gl.percentSizeW(15.0f),gl.percentSizeH(8.0f),gl.BUTTON_MOVE_DOWN);
		
	}
	
TextLinePrint tlp;
	Text titleTextTlp;
float pychat = 65f;
ArrayList<Chat> chats = new ArrayList<Chat>();
	int currentTlp = 0;
	boolean updateTextTlp = true;
	boolean showChats = false;
	int menu_currentTlp = 0;
	
	/**
	 * Replaces each newline with a space and keeps every other character.
	 */
	String normalizeText(String t1){
		String result = "";
		for(int i = 0;i<t1.length();i++){
			if(t1.charAt(i) != '\n'){
				result += t1.charAt(i);
			}else{
				result += " ";
			}
		}
		return result;
	}
	
	/**
	 * Returns seven chat titles starting at menu_currentTlp, padded with "...".
	 */
	String[] getArrayChats(){
		String [] ar = new String[7];
		for(int i = 0;i<7;i++){
			if(menu_currentTlp+i < chats.size()){
				ar[i] = chats.get(menu_currentTlp+i).title;
			}else{
				ar[i] = "...";
			}
		}
		return ar;
	}
	
	/**
	 * The built-in channels cannot be closed and show an alert instead; closing another channel
	 * selects the first channel and forces a redraw.
	 */
	void closeActualChat(){
		if(currentTlp < chats.size()){
			if(
			chats.get(currentTlp).title.equals("Local") ||
			chats.get(currentTlp).title.equals("Trade") ||
			chats.get(currentTlp).title.equals("Trocas") ||
			chats.get(currentTlp).title.equals("Help") ||
			chats.get(currentTlp).title.equals("Ajuda") ||
			chats.get(currentTlp).title.equals("Game")
			){
				gl.alertline.add("hgh",gl.sml.get(228));
				return;
			}
			
		}else{
			return;
		}
		
		chats.remove(currentTlp);
		currentTlp = 0;
		updateTextTlp = true;
	}
	
	/**
	 * The first call only creates the four default channels and returns without drawing. The text
	 * view is rebuilt only when updateTextTlp is set, after msgToChat or closeActualChat, and an
	 * index out of range falls back to channel 0. The title sits just above the text box, at its y
	 * plus h.
	 */
	void printChat(){
		try{
			if(chats.size() == 0){
				chats.add(new Chat("Local","..."));
				chats.add(new Chat("Trade","..."));
				chats.add(new Chat("Help","..."));
				chats.add(new Chat("Game","..."));
				return;
			}
			
			if(tlp == null || updateTextTlp == true){
				if(tlp != null){
					tlp.close();
				}
				if(currentTlp >= chats.size()){
					currentTlp = 0;
				}
				tlp = new TextLinePrint(gl);
					tlp.text(chats.get(currentTlp).data,24,-1,(byte)0x4);
					tlp.limit(gl.percentPosX(2.0f),gl.percentPosY(gl.sep.pychat),gl.percentSizeW(60.0f));
					tlp.move(gl.TEXT_MOVE_UP);
					tlp.breakline(true,6,false,0);
					tlp.velocity(0.5f);
					tlp.block(false);
					
					tlp.update();
					
					updateTextTlp  = false;
					if(titleTextTlp != null){
						titleTextTlp.close();
					}
					titleTextTlp = new Text(gl);
					titleTextTlp.fast(chats.get(currentTlp).title,gl.defaultColorTextStyle,24f,gl.percentPosX(2.0f),0f+tlp.y+tlp.h,0f);
				}

			tlp.print();
			titleTextTlp.print();
			
		}catch(Exception e){
			Mult.print(gl.context,"error in tlp: "+e.toString());
		}
	}
	
	class EditorObject{
		public EditorObject(){
			name = "nome";
		}
		String name = "nome";
	}
	boolean loadedobj = false;
	ArrayList<EditorObject> objects = new ArrayList<EditorObject>();
	int currentEdit = 0;
	int currentEditID = 0;
	boolean showCurrent = false;
	int eraseView = 0;
	/**
	 * Returns seven editor object names starting at currentEdit, padded with "0".
	 */
	String[] getObjectsFromArray(){
		String [] ar = new String[7];
		for(int i = 0;i<7;i++){
			if(currentEdit+i < objects.size()){
				ar[i] = objects.get(currentEdit+i).name;
			}else{
				ar[i] = "0";
			}
		}
		return ar;
	}
	
	/**
	 * Creates an empty file in the app's external files directory if none exists; returns null on
	 * an IOException.
	 */
	File ensureFileExists(Context context, String fileName){
		File file = new File(context.getExternalFilesDir(null), fileName);
		try {
			if(!file.exists()){
				if(file.getParentFile() != null){
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
		return file;
	}
	
	/**
	 * Loads the editor object list once. Each record has 15 tokens: the name, two skipped, a
	 * fourth shown in parentheses after the name, and eleven more skipped. Tokens of one character
	 * or less are skipped as separators.
	 */
	void loadMenu(){
		if(loadedobj == false){
			ensureFileExists(gl.context,"objects.txt");
			String path = gl.fm.getExternalFilesDir("objects.txt");
			if(gl.fm.existsDirect(path) == false){
				return;
			}

			ByteManipulator bm = new ByteManipulator(gl.fm.readDirect(path));

			while(bm.current < bm.data.length){
				String name = bm.sgetnext();
				if(name.length() <= 1){
					continue;
				}
				EditorObject obj = new EditorObject();
				obj.name = name;
				bm.sgetnext();
				bm.sgetnext();
				obj.name += " ("+bm.sgetnext()+")";
				bm.sgetnext();
				bm.sgetnext();
				bm.sgetnext();
				bm.sgetnext();
				bm.sgetnext();
				bm.sgetnext();
				bm.sgetnext();bm.sgetnext();bm.sgetnext();bm.sgetnext();bm.sgetnext();

				objects.add(obj);

			}
			loadedobj = true;
		}
	}
	
	/**
	 * Left-pads with zeros to seven digits, so 42 becomes "0000042"; longer numbers are left
	 * unchanged.
	 */
	String prepareUid(int auiid){
		String rt = String.valueOf(auiid);
		while(rt.length() < 7){
			rt = "0"+rt;
		}
		return rt;
	}
	
	/**
	 * Converts a screen cell to a world cell by adding the camera and subtracting half the visible
	 * grid, 10x6 cells or 20x12 when zoomed. The compound assignment truncates: camx 12.6 and x 3
	 * give 15, minus 5 gives 10. The first other entity on that cell is targeted with "j" and its
	 * padded uid.
	 */
	boolean chktargets_exec(int x,int y){
		x += camx;
		y += camy;
		
		float sumy = zoom? 2f : 1f;
		
		x -=  (int)(10f*sumy*0.5f);
		y -=  (int)(6f*sumy*0.5f);

		for(int i = 0;i<views.size();i++){
			if((views.get(i).x == x)&&(views.get(i).y == y)){
				if(views.get(i).uid != camuid){
					applyping("j"+prepareUid(views.get(i).uid));
					return true;
				}
			}
		}
return false;
	}
	

	int pvp = 1;

	/**
	 * In target mode, a single touch, at most once per 128 on timed, is turned into a grid cell.
	 * The touch is shifted by half the screen and scaled to 10x6 cells, or 20x12 when zoomed.
	 * Column, row and pvp are each sent as '0' plus the value, so column 7 is '7'. Returns true so
	 * that runEditor skips editing on that frame.
	 */
	boolean runSelecTarget(){
		if(gl.cep.csp.size() == 1){
			if(addOrErase == 2 && gl.cep.tapDownScreen == 1){
				if(timed.get()>128){
					timed.play();
					gl.cep.tapUpScreen = 0;
					float n1 = gl.cep.touchX;
					float n2 = gl.cep.touchY;
					if(true){
						n1 += gl.percentSizeW(50.0f);
						n2 += gl.percentSizeH(50.0f);
 						float up1 = (zoom?20f:10f)/gl.percentSizeW(100.0f)*n1;
						float up2 = (zoom?12f:6f)/gl.percentSizeH(100.0f)*n2;
						
						
						gl.percentSizeW(50.0f);
						gl.percentSizeH(50.0f);
						float up3 = pvp;
						
						applyping("U"+(char)((int)up1+(char)48)+(char)((int)up2+(char)48)+(char)((int)up3+(char)48));
						
						return true;
					}
				}
			}
		}
		return false;
	}
	
int counttest = 0;
int lastx = -1;
int lasty = 0;

int reading = 0;
boolean iscofre = false;

	final int viewpw = 10;
	/**
	 * Map editor for player types other than 0. While a single touch is held in build or erase
	 * mode, the touched cell is computed and the cursor drawn there. "E" is sent with eraseView,
	 * column and row as '0' plus the value, then the object id, or 0 when erasing. Column 4, row
	 * 2, id 17 and eraseView 0 give "E042 17". Zoomed cells are shifted by 5 and 3 and clamped at
	 * 0.
	 */
	void runEditor(){
		if(typeplayer == 0){
			editing = false;
		}
		if(runSelecTarget() == true){
			return;
		}
		if(editing == false){
			return;
		}
		
		loadMenu();
		if(gl.cep.csp.size() == 1){
			if(gl.cep.tapDownScreen == 1 && addOrErase != 2){
				gl.enable2D();
				float n1 = gl.cep.touchX;
				float n2 = gl.cep.touchY;
				if(true){
					n1 += gl.percentSizeW(50.0f);
					n2 += gl.percentSizeH(50.0f);
					int up1 = 0;
					int up2 = 0;
					if(zoom == true){
						up1 = (int)(20f/gl.percentSizeW(100.0f)*n1);
						up2 = (int)(12f/gl.percentSizeH(100.0f)*n2);
						up1 -= 5;
						if(up1<0){
							up1 = 0;
						}
						up2 -= 3;
						if(up2<0){
							up2 = 0;
						}
					}else{
						up1 = (int)(10f/gl.percentSizeW(100.0f)*n1);
						up2 = (int)(6f/gl.percentSizeH(100.0f)*n2);
					}
				
					float maxx = up1*motionrwh;
					float maxy = up2*motionrwh;
					maxx -= gl.percentSizeW(50.0f);
					maxy -= gl.percentSizeH(50.0f);
				
					Matrix.setIdentityM(gl.mModelMatrix, 0);
					Matrix.translateM(gl.mModelMatrix, 0,maxx, maxy, 0.0f);
					gl.callMatrix2();
					
					motion.print();counttest++;
					if(addOrErase == 1){//build
						applyping("E"+(char)((char)48+eraseView)+(char)((char)48+up1)+(char)((char)48+up2)+" "+String.valueOf(currentEditID));
					}else{
						applyping("E"+(char)((char)48+eraseView)+(char)((char)48+up1)+(char)((char)48+up2)+" "+String.valueOf(0));
					}
					lastx = up1;
					lasty = up2;
				}
			}
		}
	}
	
	/**
	 * Marks every view as unseen; runPart and toggleZoom call it before closeViewsInOff.
	 */
	void seToOffViews(){
		for(int i = 0;i<views.size();i++){
			views.get(i).on = 0;
		}
	}
	
	/**
	 * Closes the GL objects and light of every unseen view and removes it; iterating from the end
	 * keeps the remaining indices valid.
	 */
	void closeViewsInOff(){
		for(int i = views.size()-1;i>-1;i--){
			if(views.get(i).on == 0){
				View v = views.get(i);
				if(v.nome != null){
					v.nome.close();
				}
				if(v.vida != null){
					v.vida.close();
				}
				if(v.usedcuratext != null){
					v.usedcuratext.close();
				}
				v.mr.close();
				v.ml.close();
				v.md.close();
				v.mu.close();
				if(v.usedPower != null){
					v.usedPower.close();
				}
				if(v.imagemsg != null){
					v.imagemsg.close();
				}
				if(v.test != null){
					v.test.close();
				}
				if(v.light != -1){
					gl.lightlist.remove(v.light);
				}
				views.remove(i);
			}
		}
	}

	Time tm = new Time(true);
	Time setNameCloseTime = new Time();
	boolean prepared = false;
	/**
	 * Scales the shared vertex positions of reserved object 24 by tilesize, only once, because a
	 * second pass would scale them again; they keep the tilesize current at the first call.
	 */
	void prepareVerticesToSize(){
		if(prepared){
			return;
		}
		float [] temp = gl.objlist.objectsReserved[24].positions;
		
		for(int i = 0;i<temp.length;i++){
			temp[i] *= tilesize;
		}
		
		prepared = true;
	}

boolean lastzLoaded = false;
int lastz = 1;
final int viewph = 6;
	/**
	 * Loads one compressed map quad. Input shorter than 5 characters is ignored. The header gives
	 * the quad coordinates and floor, lastz records the floor so chkCloseFarQuads drops the quads
	 * of other floors, and an existing quad at the same coordinates is reloaded instead of
	 * duplicated.
	 */
	void applyMap(String data){
		
		if(data.length()<5){
			return;
		}
		
		prepareVerticesToSize();
		
		chkCloseFarQuads();
		ByteManipulator bm = new ByteManipulator(Quad.decompressData(data).getBytes());
		int qx = bm.getint();
		int qy = bm.getint();
		int qz = lastz = bm.getint();
		lastzLoaded = true;
		for(int i = 0;i<quads.size();i++){
			if(quads.get(i).qx == qx && quads.get(i).qy == qy && quads.get(i).qz == qz){
				quads.get(i).load(data);
				return;
			}
		}
		quads.add(new Quad(gl,tilesize));
		quads.get(quads.size()-1).load(data);
	}




	void reloadPower(Image m,String tex,int count){
		if(m != null){
			m.close();
		}
		float diap = (tilesize*0.75f);//<--- MesmoTamanhoDo md ml ... etc
					float wh = diap*0.1f;
		float clat = tilesize*0.5f;
		
		// A count above 1 plays the explosion sound, and any other count plays the craft sound.
		if(count > 1){
			gl.medialist.get(explosionSound).play();
		}else{
			if(isCaveOrFishing(tex) == true){
				gl.medialist.get(craftSound).play();
			}else{
				gl.medialist.get(craftSound).play();
			}
		}
		
		m.setTexture(tex);
		// The power image is count times three quarters of a tile and centred on the tile: count 2
		// gives 1.5 tiles, offset 0.075 + 0.5 - 0.75 = -0.175 tiles.
		m.setLimits3D(wh+clat-(((float)count*0.5f)*diap),wh+clat-(((float)count*0.5f)*diap),0.0f,diap*count,diap*count);
		m.time.play();
	}
	
	/**
	 * Retextures a sprite and enlarges it by a tenth of a tile per lenl + 3 on each side: lenl 0
	 * adds 0.3 tiles per side, giving 1.35 tiles.
	 */
	void reload(Image m,int lenl,String tex){
		if(m != null){
			m.close();
		}
		float diap = (tilesize*0.75f);//<--- MesmoTamanhoDo md ml ... etc
		float wh = diap*0.10f;
		float tst = (tilesize/10.0f)*(lenl+3.0f);
		m.setTexture(tex);
		m.setLimits3D(wh-tst,wh-tst,0.0f,diap+tst*2.0f,diap+tst*2.0f);
	}
	
	/**
	 * Updates the view with this uid and marks it seen, or creates one. Setting x and y before
	 * load means a new view registers no movement, and lastx/lasty then equal the position, so it
	 * appears in place without sliding in.
	 */
	void chkAddView(String vaa,int uid,int x,int y,int speed,int plen,String data,String attackingtex,String tex,int hp,String n){
		for(int i = 0;i<views.size();i++){
			if(views.get(i).uid == uid){
				views.get(i).load(vaa,tex,x,y,speed,plen,data,attackingtex,hp,n);
				views.get(i).on = 1;
				return;
			}
		}
		View v = new View();
		v.uid = uid;
		v.x = x;
		v.y = y;
		v.load(vaa,tex,x,y,speed,plen,data,attackingtex,hp,n);
		v.lastx = x;
		v.lasty = y;
		views.add(v);
	}
	
	/**
	 * Runs at most once per 200 on timechkcls and removes the quads whose floor differs from the
	 * floor last loaded by applyMap.
	 */
	void chkCloseFarQuads(){
		if(timechkcls.get() < 200){
			return;
		}
		
			for(int i = quads.size()-1;i>-1;i--){
				Quad qq = quads.get(i);
				if(lastzLoaded == true && qq.qz != lastz){
					qq.close();
					quads.remove(i);
				}
			}
		
		timechkcls.play();
	}
	
	/**
	 * Quads exist only on a 12 by 20 grid; a quad that is not loaded yet is requested with "F" and
	 * xp.
	 */
	void searchQ(int qx,int qy,int qz,String xp){
		if((qx<0||qx>=12)||(qy<0||qy>=20)){
			return;
		}
		for(int i = quads.size()-1;i>-1;i--){
			if(quads.get(i).qx == qx && quads.get(i).qy == qy && quads.get(i).qz == qz){
				return;
			}
		}
		applyping("F"+xp);
	}

	Time timechkcls = new Time(true);
	Time backMapTime = new Time();
	
	boolean chkbauproximity(){
		
		
		return false;
	}
	
	/**
	 * Centres the camera on the player's own view and uses the same interpolation as printViews,
	 * so the player stays centred while moving; without a matching view the camera keeps its last
	 * position.
	 */
	void searchCamPos(){
		for(int i = views.size()-1;i>-1;i--){
			if(views.get(i).uid == myplayeruid){
				
				camx = views.get(i).x;
				camy = views.get(i).y;
				camuid = views.get(i).uid;
				
					float camOffsetX = 0;
					if(views.get(i).lastx != -999 && views.get(i).x != -999){
						camOffsetX= (float)(views.get(i).x)-(float)(views.get(i).lastx);
						float levest = 1.0f / ((float) (timeStep -views.get(i).speed)) * views.get(i).timeStep.get();
						camOffsetX *=levest>1?1.0f:levest;
						camx = views.get(i).lastx;
					}
					
					float camOffsetY = 0;
					if(views.get(i).lasty != -999 && views.get(i).y != -999){
						camOffsetY= (float)(views.get(i).y)-(float)(views.get(i).lasty);
						float levest = 1.0f / ((float) (timeStep -views.get(i).speed)) * views.get(i).timeStepY.get();
						camOffsetY *= levest>1?1.0f:levest;
						camy = views.get(i).lasty;
					}
					
					camx += camOffsetX;
					camy += camOffsetY;
				return;
			}
		}
	}
	
	int myplayeruid = -1;
	int camuid = 0;

	/**
	 * Replaces each '&' with a space: "hi&there" becomes "hi there".
	 */
	String replaceAmpersandWithSpace(String val2){
		String anws = "";
		for(int i=0;i<val2.length();i++){
			if(val2.charAt(i) == '&'){
				anws += " ";
			}else{
				anws += val2.charAt(i);
			}
		}
		return anws;
	}
	
	/**
	 * "AL" messages go straight to the alert line. A sender other than the four public channels is
	 * also shown as an alert. The newest line is prepended to an existing channel, and an unknown
	 * sender creates a channel. The message is then shown as a bubble over the sender's entity.
	 */
	void msgToChat(String name,String val){
		if(name.equals("AL")){
			gl.alertline.add("nabab","ADM: "+val);
			return;
		}
		int index = -1;
		for(int g = 0;g<chats.size();g++){
			if(chats.get(g).title.equals(name)){
				index = g;
				break;
			}
		}
		
		{
			if(
			name.equals("Local") ||
			name.equals("Trade") ||
			name.equals("Help") ||
			name.equals("Game")
			)
			{
				
			}else{//direct
				gl.alert.add(name+": "+replaceAmpersandWithSpace(val));
			}	
		}

		
		if(index != -1){
			chats.get(index).data = replaceAmpersandWithSpace(val) + "\n" + chats.get(index).data;
			updateTextTlp = true;
		}else{
			chats.add(new Chat(name,val));
		}
		
		chkmsgshow(val);
	}
	
	/**
	 * Reads the sender before the first space or '&' and skips '>' and ':': "Bob:&hi" gives "Bob".
	 */
	String chatSenderName(String data){
		String rt = "";
		for(int i = 0;i<data.length();i++){
			if(data.charAt(i) == '>' || data.charAt(i) == ':'){
				continue;
			}
			if(data.charAt(i) == ' ' || data.charAt(i) == '&'){
				break;
			}
			rt += data.charAt(i);
		}
		return rt;
	}
	/**
	 * Returns everything from the first space or '&' onward, or "." when there is none: "Bob: hi"
	 * gives " hi".
	 */
	String chatMessageBody(String data){
		String rt = "";
		boolean active = false;
		for(int i = 0;i<data.length();i++){
			if(data.charAt(i) == ' ' || data.charAt(i) == '&'){
				active = true;
			}
			if(active == true){
				rt += data.charAt(i);
			}
		}
		if(rt.length()==0){
			return ".";
		}
		return rt;
	}
	/**
	 * Returns the text before the first '.': "Bob.12" gives "Bob".
	 */
	String cutAtDot(String data){
		String rt = "";
		for(int i = 0;i<data.length();i++){
			if(data.charAt(i) == '.'){
				break;
			}
			rt += data.charAt(i);
		}
		return rt;
	}

	/**
	 * Replaces the entity's speech bubble with the message body and restarts its 3000 display
	 * time.
	 */
	void showmsginmodel(View v,String val){

			v.timemsg.play();
			if(v.imagemsg != null){
				v.imagemsg.close();
			}
			float diap = (tilesize*0.75f);//<--- MesmoTamanhoDo md ml ... etc
					float wh = diap*0.1f;
			v.imagemsg = new Text(gl);
			v.imagemsg.fast(chatMessageBody(replaceAmpersandWithSpace(val)),-1,240,wh,wh+tilesize*0.5f,0.0f);
			
	}
	

	/**
	 * Matches the sender against each entity name, cut at its first '.', and shows the bubble on
	 * the first match; entities whose name label is not built yet are skipped.
	 */
	void chkmsgshow(String val){
		String name2 = chatSenderName(val);
		for(int k = 0;k<views.size();k++){
			View xv = views.get(k);
			if(xv.nome == null){
				continue;
			}
			String name = cutAtDot(xv.nome.text);
			if(name2.equals(name)){
				showmsginmodel(xv,val);
				break;
			}
		}
	}
	
	
	/**
	 * Client-side state of one entity from the view data: its position with the previous position
	 * for interpolation, direction sprites, the active power, labels and health bar. on is cleared
	 * before each view batch and set again by chkAddView, so entities missing from a batch are
	 * removed.
	 */
	class View{
		byte on = 1;
		String tex = "00";
		int uid = 0;
		int x = -999;int y = 0;
		int helpx = 0;int helpy = 0;
		int speed = 0;
		int lastx = -999;int lasty = -999;
		Time timeStep = new Time(true);
		Time timeStepY = new Time(true);
		byte lado = 0;
		int hp = 100;
		String n = "N";
		String uc = "0";
		boolean playanim = false;
		float rotacaoAtual = 0;

		int light = -1;
		
		Time timeup = new Time();
		
		/**
		 * Applies one view record. data2 of length 1 means no power and stops timeup; otherwise it
		 * holds "tex#count#x#y" for the power and its target cell. Changed text values null the
		 * matching label so printViews rebuilds it, and a new tex2 n loads the four direction
		 * sprites a<n> to a<n+3>. A move on one axis restarts that axis's timer and sets the other
		 * axis's timer to 1000, which ends the other axis's interpolation at once.
		 */
		void load(String vaa,String tex2,int x2,int y2,int speed2,int plen,String data2,String attackingtex,int hp2,String n2){
			String[] dextraall;
			if(data2.length() == 1){
				timeup.stop();
				dextraall = new String[]{"0","0","0","0"};
			}else{
				if(timeup.isPlay() == false){
					timeup.play();
				}
				dextraall = data2.split("#");
			}
			
			this.speed = speed2;
			this.len = plen;
				this.vaa = vaa;
			if(this.vaa.equals("v") == false){
				playanim = true;
			}else{
				playanim = false;
			}
			
			if(dextraall.length == 4){
					int iux = Integer.parseInt(dextraall[2]);
					int iuc = Integer.parseInt(dextraall[3]);
					String powerTex = dextraall[0];

					helpx = iux;
					helpy = iuc;
					if(powerTex.equals(usedPower.recIDI) == false){
						reloadPower(usedPower,powerTex,Integer.parseInt(dextraall[1]));
					}
				}
			
			if(this.n.equals(n2) == false){
				this.n = n2;
				if(nome != null){
					nome.close();
					nome = null;
				}
			}
			
			if(this.uc.equals(attackingtex) == false){
				// An attack text that starts with '-' plays the hit sound.
				if(attackingtex.length() != 0 && attackingtex.charAt(0) == '-'  ){
					gl.medialist.get(hitSound).play();
				}
				
				this.uc = attackingtex;
				if(usedcuratext != null){
					usedcuratext.close();
					usedcuratext = null;
				}
			}
			
				if(hp2 != this.hp){
					this.hp = hp2;
					if(vida != null){
						vida.close();
						vida = null;
					}
				}
				
				if(tex2.equals(this.tex) == false){
					reload(mr,this.len,"a"+tex2);
					reload(ml,this.len,"a"+String.valueOf(Integer.parseInt(tex2)+1));
					reload(md,this.len,"a"+String.valueOf(Integer.parseInt(tex2)+2));
					reload(mu,this.len,"a"+String.valueOf(Integer.parseInt(tex2)+3));
					this.tex = tex2;
				}
				
				if(this.x != x2){
					if(x2 < this.x){
						lado = 0;
					}else{
						lado = 1;
					}
					this.lastx = this.x;
					this.x = x2;
					this.timeStep.play();
					this.timeStepY.set(1000);
				}
				
				if(this.y != y2){
					if(y2 < this.y){
						lado = 2;
					}else{
						lado = 3;
					}
					this.lasty = this.y;
					this.y = y2;
					this.timeStepY.play();
					this.timeStep.set(1000);
				}
				
		}
	
		Image mr = new Image(gl);
		Image ml = new Image(gl);
		Image md = new Image(gl);
		Image mu = new Image(gl);
		
		
		Image usedPower = new Image(gl);
		
		
		Text nome;
		Text usedcuratext;
		Text imagemsg;
		Time timemsg = new Time(true);
		
		String vaa;
		int len;
		Image vida;
		Image test;
	}

Time timed = new Time(true);
	
	/**
	 * Single-touch press routing in priority order; returns true once a widget takes the touch.
	 * With the menus hidden, only the hotkey bar and the picker take touches. The NPC box is
	 * polled before the bank menu so it sees the touch even when the bank menu consumes it.
	 */
	public boolean onTouchDown(byte id,float x,float y){
	
	if(gl.cep.csp.size() != 1){
		return false;
	}
	
	if(buttonDirect.onTouchDown(id,x,y)){
		return true;
	}
	if(buttonFollow.onTouchDown(id,x,y)){
		return true;
	}
	if(buttonZoom.onTouchDown(id,x,y)){
		return true;
	}
	
	if(showmenus == false){
		boxhotkey.onTouchDown(id,x,y);
		if(currentMenu == 1){
			if(menu1.onTouchDown(id,x,y)){
				return true;
			}
		}
		return false;
	}
	
	
	if(currentMenu == 1){
		if(menu1.onTouchDown(id,x,y)){
			return true;
		}
	}
	if(boxsecondmenu != null){
		if(boxsecondmenu.onTouchDown(id,x,y)){
			return true;
		}
	}
	if(boxbags != null){
		if(boxbags.onTouchDown(id,x,y)){
			return true;
		}
	}
	for(int i = 0;i<bi.length;i++){
		if(bi[i].onTouchDown(id,x,y)){
			return true;
		}
	}

	if(boxset.onTouchDown(id,x,y)){
		return true;
	}
	
	if(boxitens.onTouchDown(id,x,y)){
		return true;
	}
	if(boxhotkey.onTouchDown(id,x,y)){
		return true;
	}
	
	if(isboxnpc == true){
		
		boolean touchedNpc = boxnpc.onTouchDown(id,x,y);
		if(typeboxnpc == 1 && menu3.onTouchDown(id,x,y)){
			return true;
		}
		if(touchedNpc){
			return true;
		}
	
	}
	
		return false;
}

boolean tosoltar = false;
	
	class Chat{
		String title;
		String data;
		Chat(String n,String d){
			title = n;
			data = d;
		}
	}
	public void onTouchMotion(byte id,float x,float y){
	
	}
	/**
	 * Releases go to every widget regardless of which one took the press, so no button stays
	 * pressed.
	 */
	public void onTouchUp(byte id,float x,float y){ 
	
	boxset.onTouchUp(id,x,y);
	boxhotkey.onTouchUp(id,x,y);
	boxitens.onTouchUp(id,x,y);
	boxnpc.onTouchUp(id,x,y);
	
	menu3.onTouchUp(id,x,y);
	
	
	
	if(currentMenu == 1){
		menu1.onTouchUp(id,x,y);
	}
	
	for(int i = 0;i<bi.length;i++){
		bi[i].onTouchUp(id,x,y);
	}
	
	
	if(boxbags != null){
		boxbags.onTouchUp(id,x,y);
	}
	
	
	buttonDirect.onTouchUp(id,x,y);
	buttonFollow.onTouchUp(id,x,y);
	buttonZoom.onTouchUp(id,x,y);
	
	if(boxsecondmenu != null){
		boxsecondmenu.onTouchUp(id,x,y);
	}
	}
	
	
	
	/**
	 * keyid and powerid are appended to the periodic "K" ping in run().
	 */
	String keyid = "0";
	String powerid = "0";
	
	void onPause(){
	}
	
	void onResume(){
	}
	
	Image motion,pl,pr,pf,pb;
	float motionrwh;
	
	void close(){
	}
	
	Time pingtime = new Time(true);
	
	/**
	 * While the player's name starts with '(', the keyboard stays open for choosing a name. On
	 * confirm, a name of at least 4 characters that passes the Mult checks has its accents
	 * removed, "José" to "Jose", and keeps only the listed characters. If 1 to 64 characters
	 * remain, it is sent as "HSET_NAME#". The keyboard is closed again 1000 after confirming.
	 */
	void runSetName(){
		if(myName.length() != 0 && myName.charAt(0) == '('){
			if(gl.main.keyboard.openned == 0){
				gl.main.keyboard.openKeyboard(6543,gl.main.INPUT_TEXT,8,"seu_nome");
			}
			gl.callMatrix2D();
			gl.enable2D();
			gl.buttonCloseKeyboard.print();
			if(gl.buttonCloseKeyboard.chkUp()){
				String typed = gl.main.keyboard.textKeyboard();
				gl.main.keyboard.closeKeyboard();
				setNameCloseTime.play();
				if(typed.length() >= 4 && Mult.chknome(typed) && !Mult.containsForbiddenWord(typed)){
					// strip accents and keep only the allowed characters
					String plain = Normalizer.normalize(typed, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
					StringBuilder sb = new StringBuilder();
					for(int i = 0;i<plain.length();i++){
						char c = plain.charAt(i);
						if("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 @.-+$[]{}()<>_#?!;:*".indexOf(c) != -1){
							sb.append(c);
						}
					}
					String clean = sb.toString();
					if(clean != null && clean.length() != 0 && clean.length() <= 64){
						gl.sep.applyping("HSET_NAME#"+clean);
						gl.alertline.add("hahsh","Sending..");
					}
				}else{
					gl.alertline.add("abc",gl.sml.get(211));
				}
			}
		}
		if(setNameCloseTime.isPlay() && setNameCloseTime.get() > 1000){
			gl.main.keyboard.closeKeyboard();
			setNameCloseTime.stop();
		}
	}
	
	/**
	 * Parses a view block: first the player's own uid, then records that start with 'M', each with
	 * uid, texture, position, speed, power data, attack text, length, hp, animation flag and name.
	 * Other bytes are skipped one at a time.
	 */
	void applyView(String p0){
		ByteManipulator bm = new ByteManipulator(p0.getBytes());
		
		myplayeruid = bm.getint();
		
		while(bm.end() == false){
				if((char)bm.getbyte() == 'M'){//model
				int uid = bm.getint();
					String tex = bm.sgetnext();
					int x = bm.getint();
					int y = bm.getint();
					int speed = bm.getint();
					String data = bm.sgetnext();
					String attackingtex = bm.sgetnext();
					int plen = bm.getint();
					int hp = bm.getint();
					String VaA = bm.sgetnext();
					String n = bm.sgetnext();
					
					String [] nameFields = n.split("#");
		
					// A name with 16 '#' fields carries the player's full stats, and field 8 is
					// the target uid; 5 fields carry only the bars and target; any other count is
					// a plain name.
					if(nameFields.length == 16){
						n = nameFields[0];
						
						myName = ""+removerDepoisDoPonto(n);
						
						chkUpdateBars(Integer.parseInt(nameFields[1]),Integer.parseInt(nameFields[2]),Integer.parseInt(nameFields[3]),Integer.parseInt(nameFields[4]),Integer.parseInt(nameFields[5]),Integer.parseInt(nameFields[6]),Integer.parseInt(nameFields[7]),Integer.parseInt(nameFields[9]),Integer.parseInt(nameFields[10]),Integer.parseInt(nameFields[11]),Integer.parseInt(nameFields[12]),Integer.parseInt(nameFields[13]),Integer.parseInt(nameFields[14]),Integer.parseInt(nameFields[15]));
						uidTarget = Integer.parseInt(nameFields[8]);
					}else if(nameFields.length == 5){
						n = nameFields[0];
						
						chkUpdateBars(Integer.parseInt(nameFields[1]),Integer.parseInt(nameFields[2]),Integer.parseInt(nameFields[3]));
						uidTarget = Integer.parseInt(nameFields[4]);
					}
					chkAddView(VaA,uid,x,y,speed,plen,data,attackingtex,tex,hp,n);
					
					
					
				}
				
		}
		
	}

	/**
	 * Returns the text before the first '.', or the whole text: "Ana.7" gives "Ana".
	 */
	String removerDepoisDoPonto(String texto) {
        int posPonto = texto.indexOf('.');
        if (posPonto != -1) {
            return texto.substring(0, posPonto);
        }
        return texto;
    }
	
String myName = "";	

	
	ReceiveRunner receiveRunner;
	SendRunner sendRunner;
	
	/**
	 * Parses the accumulated part from offset reading, with a one-byte command followed by its
	 * fields. All views are marked unseen first, so views absent from this batch are closed at the
	 * end. An exception stops parsing, and step shows which command failed. reading keeps the stop
	 * offset unless set0 clears part and reading.
	 */
	void runPart(boolean set0){
	int step = 0;
		ByteManipulator bm = new ByteManipulator(part.getBytes());
		bm.current = reading;
		
		boolean firest = false;
		
		seToOffViews();
		
		try{
		while(bm.current < bm.data.length){
			char cmd = (char)bm.getbyte();
			
			if(cmd == 'm'){
			step = 1;
			// The byte after the command letter is skipped; the map block runs up to the byte
			// before the next 'E'.
			bm.getbyte();
					int endingthings = searchCharacter(bm.data,bm.current,bm.data.length,'E');
					if(endingthings != -1){
						applyMap(new String(Mult.getrectByte(bm.data,bm.current,endingthings-1-bm.current)));
						endingthings++;
						endingthings++;// skip the E marker and the byte after it
						bm.current = endingthings;
					}
			}
			
			if(cmd == 'a'){
				step = 2;
				String txto = bm.sgetnext();
				if(txto.equals("-1")){//chat
					msgToChat(bm.sgetnext(),bm.sgetnext());
				}else if(txto.equals("-3")){//short msg
					int idr = bm.getint();
					gl.alert.add(gl.sml.get(idr)+" "+replaceAmpersandWithSpace(bm.sgetnext()));
				}else if(txto.equals("-4")){//box itens recieve
					loadboxnpc(bm.sgetnext());
					
					gl.cep.tapUpScreen = 0;
					gl.cep.tapDownScreen = 0;
					
				}else if(txto.equals("-5")){//recive power list
					
					setpowers(bm.sgetnext());
				}else if(txto.equals("-6")){//close box
					isboxnpc = false;
				}else
				if(txto.equals("-2")){//alert
					// In alerts, '&' becomes a line break and '#' a space.
					String rawAlert = bm.sgetnext();
					String alertText = "";
					for(int i = 0;i<rawAlert.length();i++){
						if(rawAlert.charAt(i) == '&'){
							alertText += "\n";
						}else if(rawAlert.charAt(i) == '#'){
							alertText += " ";
						}else{
							alertText += rawAlert.charAt(i);
						}
					}
					
					gl.alertline.add("abc",alertText);
				}else{
					// These two message ids are suppressed while the NPC box is open; every other
					// number is shown as an entry of the string table.
					if(isboxnpc&&(Integer.parseInt(txto)==272||Integer.parseInt(txto)==283)){
						
					}else{
						gl.alertline.add("abc",gl.sml.get(Integer.parseInt(txto)));
					}
					
				}
			}
			
			if(cmd == 'Z'){//box bau
				step = 3;
				String bagState = bm.sgetnext();
				if(bagState.equals("N") == false){
					if(bagState.equals("1")){
						mybagopenned = true;
					}else{
						mybagopenned = false;
					}
					// The menu type from the server selects which buttons printBoxs shows, and
					// type 4 also carries a counted list of options and a flag that adds bi[17].
					typeinmenui = bm.getint();
					if(typeinmenui == 4){
						int max_w = entryCount(bm.getint(),bm);
						
						
						String[] nn = new String[max_w];
						int[] idd = new int[max_w];
						
						for(int k = 0;k<max_w;k++){
							idd[k] = bm.getint();
							nn[k] = bm.sgetnext();
						}
						
						if(bm.sgetnext().equals("1")){
							iscofre = true;
						}else{
							iscofre = false;
						}
						
						updateboxsecondmenu(idd,nn);
					}
					inmenui = true;
				}
			}
			if(cmd == 'W'){
				step = 4;
				String sti = bm.sgetnext();
					if(sti.equals("N") == false){
					int max_w = entryCount(Integer.parseInt(sti),bm);
					String [] nn = new String[max_w];
					int [] ii =  new int[max_w];
					
					for(int k = 0;k<max_w;k++){
						ii[k] = bm.getint();
						nn[k] = bm.sgetnext();
					}
					updateboxbags(ii,nn);
					}else{
						closeboxbags();
					}
			}
			
			if(cmd == 'Y'){
				step = 5;
					String sti = bm.sgetnext();
					iscofre  = false;
					if(sti.equals("N") == false){
						
						if(sti.equals("1")){
							mybagopenned = true;
						}else{
							mybagopenned = false;
						}
						
						// Nine equipment pairs followed by twelve inventory pairs; "0" textures
						// become "103" and "104", the empty markers that printBoxs skips.
						int qntubox = 9;
						String [] nn = new String[qntubox];
						String [] ii =  new String[qntubox];
						
						for(int k = 0;k<qntubox;k++){
							nn[k] = bm.sgetnext();
							ii[k] = bm.sgetnext();
						}
						
						for(int k = 0;k<qntubox;k++){
							if(nn[k].equals("0")){
								nn[k] = "103";
							}
						}
						
						String [] nnbox = new String[12];
						String [] iibox =  new String[12];
						
						for(int k = 0;k<12;k++){
							nnbox[k] = bm.sgetnext();
							iibox[k] = bm.sgetnext();
						}
						
						for(int k = 0;k<12;k++){
							if(nnbox[k].equals("0")){
								nnbox[k] = "104";
							}
						}
						
						
						float diap = (gl.percentSizeW(9.0f)+gl.percentSizeH(9.0f))*0.5f;
						float rw = diap*3f;
		
						boxset.close();boxset = null;
						boxset = new BoxButton();
						boxset.create(gl,nn,null,gl.percentPosX(100.0f)-rw,gl.percentPosY(100.0f)-rw,diap,diap,3);
						
						boxitens.close();boxitens = null;
						boxitens = new BoxButton();
						boxitens.create(gl,nnbox,iibox,gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f),diap,diap,3);
						
					}else{
						float diap = (gl.percentSizeW(9.0f)+gl.percentSizeH(9.0f))*0.5f;
						float rw = diap*3f;
						
						boxset.close();
						boxset = new BoxButton();
						boxset.create(gl,new String[]{"103","103","103","103","103","103","103","103","103"},gl.percentPosX(100.0f)-rw,gl.percentPosY(100.0f)-rw,diap,diap,3);
						
						boxitens.close();
						boxitens = new BoxButton();
						boxitens.create(gl,new String[]{"104","104","104","104","104","104","104","104","104","104","104","104"},gl.percentPosX(100.0f)-rw,gl.percentPosY(0.0f),diap,diap,3);
					}
				}
			if(cmd == 'R'){
				step = 6;
				// The first 'R' of a batch clears the old respawn markers, so each batch replaces
				// the list instead of adding to it.
				if(firest == false){
					firest = true;
					for(int k = 0;k<spawns.size();k++){
						spawns.get(k).close();
					}
					spawns.clear();
				}
					String sti = bm.sgetnext();
					if(sti.equals("N") == false){
						Image md = new Image(gl);
						md.setTexture("80");
						// Respawn cells arrive as x and y and are scaled by tilesize to world
						// units.
						md.setLimits3D(Integer.parseInt(sti)*tilesize,bm.getint()*tilesize,0.0f,tilesize,tilesize);
						spawns.add(md);
					}
				}
			if(cmd == 'V'){
				step = 7;
				bm.getbyte();
					int endingthings = searchCharacter(bm.data,bm.current,bm.data.length,'E');
					if(endingthings != -1){
						applyView(new String(Mult.getrectByte(bm.data,bm.current,endingthings-1-bm.current)));
						endingthings++;
						endingthings++;// skip the E marker and the byte after it
						bm.current = endingthings;
					}
			}
			
			
			
		}
		}catch(Exception e){
			Mult.print(gl.context,"error chk("+String.valueOf(step)+"): "+part+"///"+e.toString());
		}
		
		reading = bm.current;
		closeViewsInOff();
		if(set0 == true){
			part = "";
			reading = 0;
		}
	}
	

	BoxButton boxbags;

	/**
	 * Bounds a count read from the stream before arrays are sized with it: each entry needs at
	 * least one byte, so 1000 entries with 40 bytes left throw, and runPart catches it.
	 */
	private int entryCount(int count,ByteManipulator bm){
		if(count < 0 || count > bm.data.length - bm.current){
			throw new IllegalArgumentException("invalid entry count: "+String.valueOf(count));
		}
		return count;
	}
	
	boolean chaomenu = false;
	
	int helplastqnt_max = 0;
	int helplastqnt_curr = 0;
	Time qntMinusTiming = new Time();
	Time qntPlusTiming = new Time();
	int helplastc = 0;
	String helplastqnt = "";
	
	/**
	 * HUD buttons by role, created in loadBoxs; printBoxs and the touch handlers refer to them by
	 * index.
	 */
	Button[] bi = new Button[18];
	int[] vexcept = {0};
	boolean inmenui= false;
	int typeinmenui = 0;
	
	boolean boxinbau = false;
	boolean mybagopenned = true;
	
	BoxButton boxsecondmenu;
	
	/**
	 * Payload of the 'x'/'X' chunks collected since the last complete batch; runPart parses it.
	 */
	String part = "";
	
	boolean backgroundAndInMeio = false;
	
	boolean help_pass = false;
	boolean help_pass2 = false;
	
/**
 * Id character of the last accepted data chunk; run() rejects repeats of it, and applyping stamps
 * it into outgoing commands.
 */
int updateid = 35;

boolean isboxnpc = false;
int typeboxnpc = 0;
String uidboxnpc = "0";

Image setatk;
	Image backgoldkarson;

/**
 * Item indices of the five hotkey slots: 1 and 5 are the first cure and mana potions, and 9 to 11
 * the first three powers from setpowers.
 */
int[] uidshotckey = {1,5,9,10,11};

Time timeTradeZoom = new Time(true);
int follow = 0;

Time timeAskRespawn = new Time(true);
}

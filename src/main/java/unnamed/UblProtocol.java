/*
 * Builds the byte frames for board commands and writes them to UBLService in chunks. Most frames
 * share one layout: byte 0 is 35, byte 1 the command or mode, byte 2 the frame length, bytes 3 and
 * 4 the origin and target, and bytes 5 and 6 a sequence counter. Payload bytes follow, and the
 * last byte is an XOR checksum. Every send method advances the shared counter, fills its frame and
 * hands it to sendFrames, which adds a length prefix and splits the result into chunks.
 */
package unnamed;

import android.util.Log;

import com.belralor.api.BtBoardPosition;
import com.belralor.nbjniapi.Nbsnapi;
import com.belralor.ublservice.UBLService;

import java.util.ArrayList;

public final class UblProtocol {

	public UBLService service;
	/**
	 * Static, so shared by every instance, and copied into bytes 3 and 4 of most frames.
	 */
	public static byte originByte;
	public static byte targetByte;
	/**
	 * A static 16-bit sequence counter shared by all instances, carried as the low and high bytes.
	 */
	private static byte sequenceLow = 0;
	private static byte sequenceHigh = 0;

	public UblProtocol(UBLService service,String str){
		this.service = service;
	}


	/**
	 * Prefixes the frame with its length, then writes it in chunks of a marker byte plus up to 19
	 * data bytes. It returns false as soon as one chunk fails every attempt.
	 */
	private boolean sendFrames(byte[] frames){
		int total = frames.length;
		if (total == 0)
			return true;

		// A length up to 255 fits one prefix byte; longer frames use two bytes, low byte first.
		int headerLen = (total <= 255) ? 1 : 2;
		total += headerLen;
		byte[] msg = new byte[total];

		msg[0] = (byte)((frames.length)&0xFF);
		if(headerLen==2) msg[1] = (byte)((frames.length>>8)&0xFF);
		for(int i=0; i<frames.length; i++) {
			msg[i+headerLen] = frames[i];
		}

		if (this.service != null){
			int p = total;

			while(p>0) {
				//send msg

				int len = p > 19 ? 19 : p;    // at most 19 payload bytes per frame
				byte[] out = new byte[len + 1];

				// Only the first chunk, where p still equals total, gets a marker that depends on
				// the prefix width; later chunks get another. For example, a 105-byte frame with
				// its one-byte prefix is 106 bytes, sent as five 19-byte chunks and one of 11.
				if (p == total){
					if (headerLen == 2)
						out[0] = -90;
					else
						out[0] = -91;
				}else{
					out[0] = -89;
				}

				for (int i = 0; i < len; i++)
					out[i + 1] = msg[total - p + i];

				int i = 4;    // up to 5 write attempts

				while (i >= 0) {
					if(service.writeValue(out)) break;
					i--;
				}

				// i reaches -1 only when all five writes failed, and then the remaining chunks are
				// abandoned.
				if (i >= 0) {
					p -= len;
				}else{
					return false;
				}
			}
			return true;
		}

		// With no service nothing is written, yet true is returned.
		return true;
	}

	/**
	 * XORs the first len bytes of b. Callers pass the frame length minus one, so the last byte
	 * holds the XOR of all earlier bytes.
	 */
	private static byte checksum(byte[] b, int pos, int len) {
		byte sum = 0;

		for (int i = 0; i<len; i++)
			sum = (byte)((sum^b[i])&0xFF);

		return (byte)(sum&0xFF);
	}

	/**
	 * Fills a 12-byte frame: the common header in bytes 0 to 6, cmdByte at 7, d0 at 8, zeros at 9
	 * and 10 and the checksum at 11.
	 */
	private byte[] buildCommand(byte cmdByte, byte d0, byte d1, byte d2){
		byte[] cmd = new byte[12];

		cmd[0] = 35;
		cmd[1] = 73;
		cmd[2] = (byte)cmd.length;

		cmd[3] = originByte;
		cmd[4] = targetByte;
		cmd[5] = sequenceLow;
		cmd[6] = sequenceHigh;

		cmd[7] = cmdByte;
		cmd[8] = d0;
		cmd[9] = 0;
		cmd[10] = 0;
		cmd[11] = checksum(cmd, 0, cmd.length-1);

		return cmd;
	}

	private static void advanceSequence(){
		// The mask compares the low byte as unsigned, since 0xFF reads as -1 in Java. Low 0xFF
		// with high 2 rolls over to low 0 with high 3.
		if((sequenceLow & 0xFF) < 0xFF){
			sequenceLow++;
		}else{
			sequenceLow = 0;
			sequenceHigh++;
		}
	}

	public static void sendAck(){
		Log.d("UBLProtocol","RBLPRotocol: sendAck");
	}

	public final void sendAllLightOff(int time, int code) {
		Log.d("UBLProtocol","RBLPRotocol: sendReqAllLightOff");
		// The counter advances before the frame is built, so the frame carries the new value.
		advanceSequence();
		byte originByte = this.originByte;
		byte[] lb = new byte[11];
		lb[0] = 35;
		lb[1] = 67;
		lb[2] = (byte)lb.length;

		lb[3] = originByte;
		lb[4] = this.targetByte;
		lb[5] = sequenceLow;
		lb[6] = sequenceHigh;

		// Byte 7 is derived from originByte, and time and code keep only their low 8 bits.
		lb[7] = (byte)((originByte^38)&255);
		lb[8] = (byte)time;
		lb[9] = (byte)code;

		lb[10] = checksum(lb, 0, lb.length - 1);

		sendFrames(lb);
	}

	public final void sendLight(int x, int y, int color, char lightsOpt, int time){
		advanceSequence();
		byte colorByte = (byte)(color&0xFF);
		byte xByte = (byte)x;
		byte yByte = (byte)y;

		// The magic byte comes from Nbsnapi, computed from the position and the origin and target
		// bytes.
		byte magic = Nbsnapi.getPositionMsgMagic(xByte, yByte, this.originByte, this.targetByte);

		byte[] lb = new byte[14];
		lb[0] = 35;
		lb[1] = (byte)lightsOpt;
		lb[2] = (byte)(lb.length);

		lb[3] = originByte;
		lb[4] = targetByte;
		lb[5] = sequenceLow;
		lb[6] = sequenceHigh;

		lb[7] = (byte)(1&255);
		lb[8] = (byte)(xByte&255);
		lb[9] = (byte)(yByte&255);
		lb[10] = (byte)(colorByte&255);
		lb[11] = (byte)(time&255);
		lb[12] = (byte)(magic&255);
		lb[13] = checksum(lb, 0, lb.length-1);

		sendFrames(lb);
	}

	public final void sendLightList(ArrayList list, char lightsOpt, int time){
		int len = list.size();
		if(len <= 0) return;
		advanceSequence();

		byte[] xs = new byte[len], ys = new byte[len], cs = new byte[len];
		int i = 0;

		for (Object obj : list){
			BtBoardPosition pos = (BtBoardPosition)obj;
			xs[i] = (byte)(pos.getX()&255);
			ys[i] = (byte)(pos.getY()&255);
			cs[i] = (byte)(pos.getColor()&255);
			i++;
		}

		i = 0;

		// The frame holds 11 + 3 × count bytes. For two positions that is 17: the count at 7,
		// triplets at 8 to 13, time at 14, magic at 15 and the checksum at 16.
		byte[] lb = new byte[11+len*3];
		lb[0] = 35;
		lb[1] = (byte)(lightsOpt & 0xFF);
		lb[2] = (byte)(lb.length);

		lb[3] = originByte;
		lb[4] = targetByte;
		lb[5] = sequenceLow;
		lb[6] = sequenceHigh;

		lb[7] = (byte)(len&255);

		while(i<len){
			lb[i*3+8] = xs[i];
			lb[i*3+9] = ys[i];
			lb[i*3+10] = cs[i];
			i++;
		}

		// Only the first position's x and y feed the magic.
		byte magic = Nbsnapi.getArrayLightMagic(lb[8], lb[9], lb[3], lb[4]);

		lb[i*3+8] = (byte)(time&255);
		lb[i*3+9] = (byte)(magic&255);
		lb[i*3+10] = checksum(lb, 0, i*3+10);

		sendFrames(lb);
	}

	public final void sendAllLight(byte[] ls){
		advanceSequence();

		byte[] lb = new byte[105];
		lb[0] = 35;
		lb[1] = 66;
		lb[2] = (byte)lb.length;
		lb[3] = originByte;
		lb[4] = targetByte;
		lb[5] = sequenceLow;
		lb[6] = sequenceHigh;

		// ls must supply 96 bytes for the magic to land at 103 and p to end at 104. A shorter ls
		// leaves zero bytes, and the mismatch is only logged.
		int p=7;

		for(byte lights : ls){
			lb[p++] = lights;
		}

		// lb[20] and lb[21] are bytes 13 and 14 of ls.
		byte magic = Nbsnapi.getAllLightMagic(lb[3], lb[4], lb[20], lb[21]);
		lb[p++] = magic;

		if(p!=104) Log.e("UBLProtocol","size error: i:"+(p)+" size:"+lb.length);

		lb[104] = checksum(lb, 0, lb.length-1);

		sendFrames(lb);
	}

	public final void sendBoardData(byte[] ds) {
		advanceSequence();

		byte[] lb = new byte[20];
		lb[0] = 35;
		lb[1] = 77;

		// This frame carries no origin, target or sequence bytes. Bytes 2 to 18 take at most the
		// first 17 bytes of ds, so a 30-byte ds is cut to 17, and byte 19 is the checksum.
		int i = 2;

		for(byte data : ds){
			lb[i++] = data;

			if(i==19) break;
		}

		lb[19] = checksum(lb, 0, lb.length-1);

		sendFrames(lb);
	}

	public final void sendReset(){
		advanceSequence();
		// Reset is command 0 with zero data.
		sendFrames(buildCommand((byte)0, (byte)0, (byte)0, (byte)0));
	}
	public final void sendModeHigh(byte encodedMode) {
		advanceSequence();

		sendFrames(buildCommand((byte)116, encodedMode, (byte)0, (byte)0));
	}

	public final void sendModeLow(byte encodedMode) {
		advanceSequence();
		sendFrames(buildCommand((byte)115, encodedMode, (byte)0, (byte)0));
	}

	public final void sendLedPair(int led1, int led2) {
		advanceSequence();

		// Ten bytes: the common header, the two LED values at 7 and 8 cut to 8 bits, and the
		// checksum.
		byte lb[] = new byte[10];

		lb[0] = 35;
		lb[1] = 69;
		lb[2] = (byte)lb.length;

		lb[3] = originByte;
		lb[4] = targetByte;
		lb[5] = sequenceLow;
		lb[6] = sequenceHigh;

		lb[7] = (byte)(led1&255);
		lb[8] = (byte)(led2&255);

		lb[9] = checksum(lb, 0, lb.length-1);

		sendFrames(lb);
	}
}

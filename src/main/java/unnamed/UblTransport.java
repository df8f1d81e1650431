/*
 * Runs a background HandlerThread whose TransportHandler processes transport messages. The state
 * and retries fields are shared with that handler, which reads and sets them. resetTimeout arms
 * the timeout message, and sendBoardPositions packs positions into a message for the handler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belralor.api.BtBoardPosition;

import java.util.ArrayList;
import java.util.List;

public final class UblTransport {

	private HandlerThread handlerThread = new HandlerThread("transportthread");
	public Handler handler;

	/**
	 * Set to 1 by every send request and returned to 0 when a wait ends; 2 and 3 are the follow-up
	 * waits chosen in case 44.
	 */
	int state = 0; // 0-3
	/**
	 * Read in case 44 to choose between success and a further wait; the send cases set it to 6 and
	 * code 33 sets it to 0.
	 */
	int retries = 0;

	private ProtocolListener protocolListener = new DefaultProtocolListener(this);
	UblProtocol protocol;
	public TransportCallback listener = null;

	public UblTransport(UblProtocol protocol){

		Log.e("UBLTransport","new Transport 1");
		// The thread must be started before getLooper, which returns null for a thread that is not
		// alive.
		this.handlerThread.start();

		Log.e("UBLTransport","new Transport 2");
		Looper looper = this.handlerThread.getLooper();

		Log.e("UBLTransport","new Transport 3");
		this.handler = new TransportHandler(this, looper);

		Log.e("UBLTransport","new Transport 4");
		this.protocol = protocol;

		Log.e("UBLTransport","new Transport 5");
		Log.e("UBLTransport","new Transport 6");
	}

	public final void cancelTimeout(){
		this.handler.removeMessages(31);
	}

	public final void resetTimeout(){
		// Removing any pending 31 first keeps one timeout at most. A send at 0 ms times out at
		// 3000 ms, but a reply re-arming at 1000 ms moves it to 4000 ms.
		this.cancelTimeout();
		Message msg = this.handler.obtainMessage(31);
		this.handler.sendMessageDelayed(msg, 3000L);
	}

	public final void sendBoardPositions(int time, int[] xs, int[] ys, int[] cols) {
		Message msg;
		Bundle bundle;
		// Empty or unequal arrays are dropped silently. Otherwise message 15 carries the list,
		// with time in arg1, and runs after 120 ms.
		if(xs.length <= 0) return;
		if(!(xs.length==ys.length && xs.length == cols.length)) return;

		msg = this.handler.obtainMessage(15);
		bundle = new Bundle();
		List<BtBoardPosition> list = new ArrayList();

		for(int i=0; i<xs.length; i++) list.add(new BtBoardPosition(xs[i], ys[i], cols[i]));

		bundle.putParcelableArrayList("list", (ArrayList)list);
		msg.setData(bundle);
		msg.arg1 = time;
		this.handler.sendMessageDelayed(msg, 120L);
	}
}

/*
 * Drives the request and reply state machine that UblTransport shares with it, running every
 * message on the transport's looper. Each code from 13 to 26 is a send request: most pass a frame
 * to UblProtocol, and all of them set state 1 and retries 6 and arm the 3000 ms timeout. Later
 * messages close that wait according to state and retries. Code 44 is a reply, 45 fails the wait,
 * 46 rejects it, 31 and 32 are failures and 33 clears everything. Outcomes reach the transport's
 * TransportCallback as onSuccess, onFailure with a code, or onRejected.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belralor.api.BtBoardPosition;

import java.util.ArrayList;

final class TransportHandler extends Handler {

	private UblTransport transport;

	TransportHandler(UblTransport transport, Looper looper) {
		super(looper);
		this.transport = transport;
	}

	@Override
	public final void handleMessage(Message msg) {
		Log.e("UBLTransport","transport msg:"+msg.what);

		int i;

		switch (msg.what){
			case 13:
			case 15:
			case 17:
			case 21:
			case 23:
			case 24:
				// Codes 13, 15, 17, 21, 23 and 24 carry a parcelable list of board positions under
				// the key "list".
				ArrayList<BtBoardPosition> list = msg.getData().getParcelableArrayList("list");
				BtBoardPosition position = null;
				i = 0;

				// The loop only logs, leaving position on the last entry, so an empty list keeps
				// it null and every branch below skips its send.
				for(BtBoardPosition item : list){
					position = item;
					i++;
					Log.e("UBLTransport","xyz idx:"+i+" x--"+position.getX()+"xyz:y--"+position.getY()+"color"+position.getColor());
				}

				// Codes 13, 17 and 23 light one square with mode 'S', 'L' or 'X' and time 0. A
				// list of any other size sends nothing, though the wait state and timeout below
				// are still armed.
				if (msg.what == 13){
					if (position != null && list.size() == 1)
						this.transport.protocol.sendLight(position.getX(), position.getY(), position.getColor(), 'S', 0);
				} else if (msg.what == 17) {
					if (position != null && list.size() == 1)
						this.transport.protocol.sendLight(position.getX(), position.getY(), position.getColor(), 'L', 0);
				} else if (msg.what == 23) {
					if (position != null && list.size() == 1)
						this.transport.protocol.sendLight(position.getX(), position.getY(), position.getColor(), 'X', 0);
				} else if (msg.what == 24) {
					if (position != null) {
						Log.e("UBLTransport","xyz xiangqi two step:"+msg.arg1);
						this.transport.protocol.sendLightList(list, 'X', msg.arg1);
					}
				} else if (msg.what == 21) {
					if (position != null) {
						Log.e("UBLTransport","xyz twinkle:"+msg.arg1);
						this.transport.protocol.sendLightList(list, 'F', msg.arg1);
					}
				} else if (position != null) {
					if(msg.arg1 == 0){
						this.transport.protocol.sendLightList(list, 'S', msg.arg1);
					}else{
						this.transport.protocol.sendLightList(list, 'L', msg.arg1);
					}
				}
				// Each send request ends here. State 1 marks a pending reply, retries 6 selects
				// the immediate-success path in case 44, and resetTimeout schedules code 31 in
				// 3000 ms.
				this.transport.state = 1;
				this.transport.retries = 6;
				this.transport.resetTimeout();
				return;
			case 14:
				this.transport.protocol.sendAllLightOff(msg.arg1, msg.arg2);
				this.transport.state = 1;
				this.transport.retries = 6;
				this.transport.resetTimeout();
				return;
			case 16:
				// Arms the wait state and timeout without writing anything.
				this.transport.state = 1;
				this.transport.retries = 6;
				this.transport.resetTimeout();
				return;
			case 18:
				byte[] lights = msg.getData().getByteArray("list");
				this.transport.protocol.sendAllLight(lights);
				this.transport.state = 1;
				this.transport.retries = 6;
				this.transport.resetTimeout();
				return;
			case 19:
				byte[] data = msg.getData().getByteArray("list");
				this.transport.protocol.sendBoardData(data);
				this.transport.state = 1;
				this.transport.retries = 6;
				this.transport.resetTimeout();
				return;
			case 20:
				this.transport.protocol.sendReset();
				this.transport.state = 1;
				this.transport.retries = 6;
				this.transport.resetTimeout();
				return;
			case 22:
				transport.protocol.sendLedPair(msg.arg1, msg.arg2);
				transport.state = 1;
				transport.retries = 6;
				transport.resetTimeout();
				return;
			case 25:
				this.transport.protocol.sendModeHigh((byte)msg.arg1);
				this.transport.state = 1;
				this.transport.retries = 6;
				this.transport.resetTimeout();
				return;
			case 26:
				this.transport.protocol.sendModeLow((byte)msg.arg1);
				this.transport.state = 1;
				this.transport.retries = 6;
				this.transport.resetTimeout();
				return;
			case 31:
				// Code 31 is the timeout that resetTimeout posts. An ack is logged only if the
				// wait had reached state 2, and the listener gets failure code 1.
				this.transport.cancelTimeout();
				if (this.transport.state == 2)
					UblProtocol.sendAck();

				this.transport.state = 0;
				if (this.transport.listener != null)this.transport.listener.onFailure(1);
				return;
			case 32:
				// Same as the timeout path, but reported as failure code 2.
				this.transport.cancelTimeout();
				if (this.transport.state == 2)
					UblProtocol.sendAck();

				this.transport.state = 0;
				if (this.transport.listener != null)this.transport.listener.onFailure(2);
				return;
			case 33:
				this.transport.cancelTimeout();
				// Drops every pending message on the transport handler before going idle,
				// including an armed timeout and a delayed position send.
				this.transport.handler.removeCallbacksAndMessages(null);
				this.transport.retries = 0;
				this.transport.state = 0;
				return;
			case 44:
				// the next step depends on the current state and the retries value
				if (this.transport.state == 1){
					// Retries 1 to 3 move to state 2 and retries 4 or 5 move to state 3, each with
					// a fresh 3000 ms timeout. Retries 6, the value every send case sets, succeeds
					// at once. Any other value leaves state 1 and its timeout as they are.
					if (this.transport.retries == 1 || this.transport.retries == 3 || this.transport.retries == 2){
						this.transport.state = 2;
						this.transport.resetTimeout();
						return;
					}else if(this.transport.retries == 4){
						this.transport.state = 3;
						this.transport.resetTimeout();
						return;
					}else if(this.transport.retries == 5){
						this.transport.state = 3;
						this.transport.resetTimeout();
						return;
					}else if(this.transport.retries == 6){
						this.transport.state = 0;
						this.transport.cancelTimeout();
						if(this.transport.listener != null)this.transport.listener.onSuccess();
					}
					return;
				}else if (this.transport.state == 3){
					// A reply in state 3 ends the wait, but onSuccess fires only for retries 4 or
					// 5.
					this.transport.state = 0;
					this.transport.cancelTimeout();
					if(this.transport.retries == 4){
						if(this.transport.listener != null)this.transport.listener.onSuccess();
					}else if(this.transport.retries == 5){
						if(this.transport.listener != null)this.transport.listener.onSuccess();
					}
					return;
				}else if (this.transport.state == 2){
					// A reply in state 2 returns to idle with no listener call.
					this.transport.state = 0;
					this.transport.cancelTimeout();
					return;
				}
				return;
			case 45:
				// Code 45 reports failure code 3 from state 1 or 3; in state 0 or 2 it only
				// cancels the timeout.
				transport.cancelTimeout();
				if(transport.state == 1){
					transport.state = 0;
					if(transport.listener != null)transport.listener.onFailure(3);
					return;
				}else if(transport.state == 3){
					transport.state = 0;
					if(transport.listener != null)transport.listener.onFailure(3);
					return;
				}
				return;
			case 46:
				// Code 46 ends any wait, logs an ack and reports onRejected.
				this.transport.cancelTimeout();
				this.transport.state = 0;
				UblProtocol.sendAck();
				if (this.transport.listener != null){
					TransportCallback callback = this.transport.listener;
					callback.onRejected();
					return;
				}
				return;
			default:
				return;
		}
	}
}

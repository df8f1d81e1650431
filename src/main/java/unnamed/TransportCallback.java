package unnamed;

/**
 * The outcome of a transport send: success, failure (1 timeout, 2 failure, 3 nack) or rejection.
 */
public interface TransportCallback {
	void onSuccess();
	void onFailure(int code);
	void onRejected();
}

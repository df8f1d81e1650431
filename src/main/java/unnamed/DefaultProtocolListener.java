/*
 * Implements ProtocolListener with no behaviour; the constructor ignores its transport.
 */
package unnamed;

final class DefaultProtocolListener implements ProtocolListener {

	DefaultProtocolListener(UblTransport transport) {
	}
}

package unnamed;

/**
 * Listener of protocol events held by the transport; it declares none.
 */
interface ProtocolListener {
}

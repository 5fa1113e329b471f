package rpc;

/**
 * A remote call that failed: the peer's handler threw, the peer has no such method, or the
 * connection is gone. The message is the peer's error text.
 */
public class RpcException extends Exception {
    public RpcException(String message) {
        super(message);
    }

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}

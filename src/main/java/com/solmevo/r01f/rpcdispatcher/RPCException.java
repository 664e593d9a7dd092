package com.solmevo.r01f.rpcdispatcher;

/**
 * Error en una llamada RPC
 */
public class RPCException extends Exception {
	private static final long serialVersionUID = 1L;

	/** Contexto de la llamada en la que se produjo el error (puede ser null) */
	private transient RPCContext _context;

	public RPCException(String msg) {
		super(msg);
	}
	public RPCException(String msg,Throwable cause) {
		super(msg,cause);
	}
	public RPCException(RPCContext context,String msg) {
		super(msg);
		_context = context;
	}
	/**
	 * @return el mensaje con la causa y, si lo hay, el contexto de la llamada
	 */
	public String getDetailedMessage() {
		// String.valueOf turns a null message into "null", where StringBuffer(null) would throw.
		StringBuffer sb = new StringBuffer(String.valueOf(getMessage()));
		if (getCause() != null) sb.append("\r\nCausa: ").append(getCause());
		if (_context != null) sb.append("\r\n").append(_context.printDebugInfo());
		return sb.toString();
	}
}

package com.solmevo.r01f.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory que abre las conexiones TLS a traves de un tunel HTTP CONNECT de un proxy
 * (con autorizacion Basic si hay usuario). El TLS lo pone la factoria por defecto de
 * HttpsURLConnection sobre el socket del tunel.
 */
public class SSLTunnelSocketFactory extends SSLSocketFactory {

	private final String _proxyHost;
	private final int _proxyPort;
	private final String _proxyUser;
	private final String _proxyPW;

	public SSLTunnelSocketFactory(String proxyHost,String proxyPort,String proxyUser,String proxyPW) {
		_proxyHost = proxyHost;
		// A non-numeric port throws NumberFormatException here, at construction.
		_proxyPort = Integer.parseInt(proxyPort);
		_proxyUser = proxyUser;
		_proxyPW = proxyPW;
	}
	/**
	 * Socket sin conectar: al conectarlo a un destino se conecta al proxy y abre el tunel
	 */
	@Override
	public Socket createSocket() {
		return new TunnelSocket();
	}
	@Override
	public Socket createSocket(Socket s,String host,int port,boolean autoClose) throws IOException {
		return _tlsFactory().createSocket(s,host,port,autoClose);
	}
	@Override
	public Socket createSocket(String host,int port) throws IOException {
		Socket tunnel = createSocket();
		// The address is left unresolved, so the destination name goes to the proxy and no local
		// DNS lookup is made.
		tunnel.connect(InetSocketAddress.createUnresolved(host,port));
		// With autoClose true, closing the TLS socket also closes the tunnel.
		return createSocket(tunnel,host,port,true);
	}
	@Override
	public Socket createSocket(String host,int port,InetAddress localHost,int localPort) throws IOException {
		// The local address and port are ignored.
		return createSocket(host,port);
	}
	@Override
	public Socket createSocket(InetAddress host,int port) throws IOException {
		// The IP text becomes both the CONNECT target and the TLS host name.
		return createSocket(host.getHostAddress(),port);
	}
	@Override
	public Socket createSocket(InetAddress address,int port,InetAddress localAddress,int localPort) throws IOException {
		return createSocket(address.getHostAddress(),port);
	}
	@Override
	public String[] getDefaultCipherSuites() {
		return _tlsFactory().getDefaultCipherSuites();
	}
	@Override
	public String[] getSupportedCipherSuites() {
		return _tlsFactory().getSupportedCipherSuites();
	}
	/**
	 * The JVM's default TLS factory wraps the tunnel, so its trust settings apply.
	 */
	private static SSLSocketFactory _tlsFactory() {
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	/**
	 * Socket conectado al proxy con el tunel CONNECT abierto hacia el destino
	 */
	private class TunnelSocket extends Socket {
		@Override
		public void connect(SocketAddress endpoint,int timeout) throws IOException {
			InetSocketAddress target = (InetSocketAddress)endpoint;
			// The timeout covers only connecting to the proxy.
			super.connect(new InetSocketAddress(_proxyHost,_proxyPort),timeout);
			String hostPort = target.getHostString() + ":" + target.getPort();
			// The Host header repeats host:port, as HTTP/1.1 requires.
			StringBuffer request = new StringBuffer("CONNECT ").append(hostPort).append(" HTTP/1.1\r\n")
											.append("Host: ").append(hostPort).append("\r\n");
			if (_proxyUser != null) {
				request.append("Proxy-Authorization: Basic ")
					   .append(Base64.getEncoder().encodeToString((_proxyUser + ":" + _proxyPW).getBytes(StandardCharsets.ISO_8859_1)))
					   .append("\r\n");
			}
			OutputStream out = getOutputStream();
			// The blank line ends the request headers.
			out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			// The answer's headers are read byte by byte, so nothing of the TLS stream is taken
			StringBuffer reply = new StringBuffer();
			InputStream in = getInputStream();
			while (reply.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) throw new IOException("El proxy " + _proxyHost + " ha cerrado la conexion al abrir el tunel");
				// Casting each byte to char reads it as ISO-8859-1, matching the request.
				reply.append((char)b);
			}
			String statusLine = reply.substring(0,reply.indexOf("\r\n"));
			// Only status 200 opens the tunnel. For example, "HTTP/1.1 407 Proxy Authentication
			// Required" closes the socket and throws.
			if (statusLine.split(" ").length < 2 || !statusLine.split(" ")[1].equals("200")) {
				close();
				throw new IOException("El proxy " + _proxyHost + " no abre el tunel a " + hostPort + ": " + statusLine);
			}
		}
	}
}

/*
 * Creates TLS client sockets for Commons HttpClient 3 from one lazily built SSLContext. Every
 * socket passes through verifyHost, so its handshake checks the server certificate against the
 * host name. The four createSocket overloads cover a plain connection, a bound local address, a
 * connection timeout, and a layer over an already open socket.
 */
package com.solvovex.framework.roadShowServlet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * https代理转发用的套接字工厂：只信任JVM信任库（javax.net.ssl.trustStore，缺省为JDK的cacerts）所信任的证书，并核对证书与被代理服务器的主机名
 */
public class HTTPSSecureProtocolSocketFactory implements SecureProtocolSocketFactory
{
    private SSLContext sslContext = null;

    private SSLContext getSSLContext() throws IOException
    {
        // The context is built on first use and then reused for each socket this factory creates.
        if (sslContext == null)
        {
            try
            {
                SSLContext ctx = SSLContext.getInstance("TLS");
                // Null arguments select the JSSE default key managers, trust managers and random
                // source.
                ctx.init(null, null, null);
                sslContext = ctx;
            }
            catch (Exception e)
            {
                throw new IOException(e.getMessage(), e);
            }
        }
        return sslContext;
    }

    /** HttpClient 3 does not check host names, so the handshake of each socket checks the certificate against the host it connects to. */
    private static Socket verifyHost(Socket socket)
    {
        // Sockets from an SSLSocketFactory are SSLSockets, so the cast holds. The setting takes
        // effect at the handshake, which has not run yet.
        SSLParameters params = ((SSLSocket) socket).getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(params);
        return socket;
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException
    {
        return verifyHost(getSSLContext().getSocketFactory().createSocket(host, port, localAddress, localPort));
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
            HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException
    {
        // A null params or a timeout of 0 means no limit, and that case is handed to the plain
        // overload.
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0)
        {
            return createSocket(host, port, localAddress, localPort);
        }
        // An unconnected socket is created so that connect can be given the timeout.
        Socket socket = verifyHost(getSSLContext().getSocketFactory().createSocket());
        try
        {
            socket.bind(new InetSocketAddress(localAddress, localPort));
            socket.connect(new InetSocketAddress(host, port), timeout);
        }
        catch (IOException e)
        {
            // The socket is closed before rethrowing so that a failed bind or connect does not
            // leave it open.
            socket.close();
            throw e;
        }
        return socket;
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return verifyHost(getSSLContext().getSocketFactory().createSocket(host, port));
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException
    {
        return verifyHost(getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose));
    }
}

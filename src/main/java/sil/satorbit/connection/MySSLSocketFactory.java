/*
 * Wraps another SSLSocketFactory and passes each socket request to it. Each of the five
 * createSocket overloads then restricts the returned socket to the TLSv1.2 protocol before handing
 * it back. Cipher suite queries are forwarded unchanged, so only the protocol list differs from
 * the wrapped factory's sockets.
 */
package sil.satorbit.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {
    SSLSocketFactory delegate;

    public MySSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override public String[] getSupportedCipherSuites()
    {

        return delegate.getSupportedCipherSuites();
    }

    @Override public SSLSocket createSocket(Socket socket, String host,
                                            int port, boolean autoClose) throws IOException
    {
        // Layers TLS over an already connected socket. autoClose decides whether closing the SSL
        // socket also closes that underlying socket.
        SSLSocket sc = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
        // The cast expects the delegate to return SSLSocket instances. setEnabledProtocols throws
        // IllegalArgumentException if the runtime does not support TLSv1.2, and either failure
        // reaches the caller instead of a socket.
        sc.setEnabledProtocols(new String[]{"TLSv1.2"});
        return sc;
    }

    @Override public Socket createSocket(String host, int port) throws IOException
    {
        SSLSocket sc = (SSLSocket) delegate.createSocket(host, port);
        sc.setEnabledProtocols(new String[]{"TLSv1.2"});
        return sc;
    }

    @Override public Socket createSocket(String host, int port, InetAddress localHost,
                                         int localPort) throws IOException
    {
        SSLSocket sc = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
        sc.setEnabledProtocols(new String[]{"TLSv1.2"});
        return sc;
    }

    @Override public Socket createSocket(InetAddress host, int port) throws IOException
    {

        SSLSocket sc = (SSLSocket) delegate.createSocket(host, port);
        sc.setEnabledProtocols(new String[]{"TLSv1.2"});
        return sc;

    }

    @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                         int localPort) throws IOException
    {
        // Binds the local end to localAddress and localPort, then applies the same protocol
        // restriction as the other overloads.
        SSLSocket sc = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
        sc.setEnabledProtocols(new String[]{"TLSv1.2"});
        return sc;
    }
}

/*
 * Wraps another SSLSocketFactory and passes every socket it creates through enableTlsProtocols, so
 * all five creation paths get the same protocol change. Cipher suite queries go straight to the
 * wrapped factory. From Jelly Bean up to but not including KitKat Watch, every protocol the socket
 * supports is turned on. On other versions, sockets come back unchanged.
 */
package io.carty.bidad.sdk;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        // Null is rejected here, so every later call always has a factory to pass to.
        if (delegate == null) {
            throw new NullPointerException();
        }
        this.delegate = delegate;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress address, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port, address, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    public static Socket enableTlsProtocols(Socket socket) {
        final int SDKInt = android.os.Build.VERSION.SDK_INT;
        // This is API 16 through 19, where the platform supports TLS 1.1 and 1.2 but leaves them
        // off by default. Enabling all supported protocols turns them on.
        if (SDKInt >= android.os.Build.VERSION_CODES.JELLY_BEAN && SDKInt < android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            // Check supported protocols and enables the suited set of TLS protocols
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
            }
        }
        // Sockets that are not SSLSocket, and any socket on other platform versions, are returned
        // as they came.
        return socket;
    }
}

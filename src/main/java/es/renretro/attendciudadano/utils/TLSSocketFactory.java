/*
 * Wraps the platform's default TLS socket factory and passes every socket it creates through
 * enableTLS, which adds TLS 1.1 and 1.2 to the socket's enabled protocols when the socket supports
 * them. Cipher suite queries go straight to the wrapped factory, so the enabled protocol list is
 * the only thing that differs from the default.
 */
package es.renretro.attendciudadano.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Factoría de sockets SSL que activa TLS 1.1 y TLS 1.2 en todos los sockets que crea
 * (en Android 4.x vienen desactivados por defecto)
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Added in this order, after whatever protocols the socket already has enabled.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mDelegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make SSLContext use the default key managers, trust managers and random
        // source, so certificate checking stays as the platform does it.
        context.init(null, null, null);
        mDelegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // Each createSocket variant delegates with the same arguments and changes only the enabled
        // protocols of the result.
        return enableTLS(mDelegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This variant layers TLS over the already connected socket s; autoClose decides whether
        // closing the TLS socket also closes s.
        return enableTLS(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(mDelegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Añade TLS 1.1 y 1.2 (si el socket los soporta) a los protocolos ya activos
     */
    private Socket enableTLS(Socket socket) {
        // Sockets that are not SSLSocket instances are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            // A LinkedHashSet keeps the existing order and drops duplicates. For example, enabled
            // TLSv1 plus supported TLSv1.1 and TLSv1.2 gives TLSv1, TLSv1.1, TLSv1.2, and a
            // TLSv1.2 that is already enabled is not added twice.
            Set<String> enabled = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : TLS_PROTOCOLS) {
                // Only supported protocols are added, because setEnabledProtocols rejects
                // unsupported names with IllegalArgumentException.
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
        }
        return socket;
    }
}

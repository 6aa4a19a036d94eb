// Stands in for the static file host that the app reads over HTTPS (the area list): a loopback
// proxy port that accepts CONNECT, ends TLS with a certificate for the named host signed by the
// stand-in's own CA (made at start, trusted only where a run installs it), and hands the plain
// requests to the stand-in's HTTP server.
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

class Tunnel {

    private static final String CA = "backend stand-in CA";
    private final KeyPair key;
    private final int target;
    private final X509Certificate ca;
    private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();
    private final ServerSocket socket;
    private static final char[] PASS = "tunnel".toCharArray();

    Tunnel(KeyPair key, int target) throws IOException {
        this.key = key;
        this.target = target;
        ca = certificate(CA, null);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "backend-tunnel");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    X509Certificate ca() {
        return ca;
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "backend-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** "CONNECT host:port": answers 200, then speaks TLS as host and pipes the plain bytes to the HTTP server. */
    private void serve(Socket s) {
        try {
            String head = readHead(s.getInputStream());
            String[] line = head.split("\r\n")[0].split(" ");
            if (line.length < 2 || !line[0].equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.close();
                return;
            }
            String host = line[1].replaceAll(":\\d+$", "");
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            SSLSocket tls = (SSLSocket) context(host).getSocketFactory().createSocket(s, null, s.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), target);
            pipe(plain.getInputStream(), tls.getOutputStream(), tls);
            pipe(tls.getInputStream(), plain.getOutputStream(), plain);
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (!b.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) break;
            b.write(c);
        }
        return b.toString("ISO-8859-1");
    }

    private static void pipe(InputStream in, OutputStream out, Socket closeAtEnd) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    closeAtEnd.close();
                } catch (IOException ignored) {
                }
            }
        }, "backend-tunnel");
        t.setDaemon(true);
        t.start();
    }

    private SSLContext context(String host) {
        return contexts.computeIfAbsent(host, h -> {
            try {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setKeyEntry("host", key.getPrivate(), PASS, new Certificate[]{certificate(h, h), ca});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASS);
                SSLContext c = SSLContext.getInstance("TLS");
                c.init(kmf.getKeyManagers(), null, null);
                return c;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** An X.509 v3 certificate for cn issued by the CA (the CA's own when dns is null), with dns as its DNS name. */
    private X509Certificate certificate(String cn, String dns) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            long now = System.currentTimeMillis();
            byte[] sha256Rsa = der(0x30, der(0x06, hex("2a864886f70d01010b")), der(0x05));
            byte[] extensions = dns == null
                    ? der(0x30, der(0x06, hex("551d13")), der(0x01, new byte[]{(byte) 0xff}), der(0x04, der(0x30, der(0x01, new byte[]{(byte) 0xff}))))
                    : der(0x30, der(0x06, hex("551d11")), der(0x04, der(0x30, der(0x82, dns.getBytes(StandardCharsets.US_ASCII)))));
            byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, BigInteger.valueOf(now).add(BigInteger.valueOf(cn.hashCode() & 0xffff)).toByteArray()), sha256Rsa,
                    name(CA), der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                            der(0x17, utc.format(new Date(now + 30 * 86400000L)).getBytes(StandardCharsets.US_ASCII))),
                    name(cn), key.getPublic().getEncoded(), der(0xa3, der(0x30, extensions)));
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(key.getPrivate());
            sig.update(tbs);
            byte[] bits = sig.sign();
            byte[] bitString = new byte[bits.length + 1];
            System.arraycopy(bits, 0, bitString, 1, bits.length);
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, sha256Rsa, der(0x03, bitString))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] name(String cn) {
        return der(0x30, der(0x31, der(0x30, der(0x06, hex("550403")), der(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** One DER value: tag, length, then the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p, 0, p.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = body.size();
        if (n < 128) {
            out.write(n);
        } else {
            byte[] len = BigInteger.valueOf(n).toByteArray();
            int skip = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - skip));
            out.write(len, skip, len.length - skip);
        }
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }
}

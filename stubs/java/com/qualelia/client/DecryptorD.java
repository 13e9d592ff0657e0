/*
 * Stand-in for the secure-media SDK's decrypting loopback proxy for downloaded content (native,
 * not served by any registry). It serves http://<host>:<port>/<url-encoded file>: a file whose
 * rights the IPRM agent does not validate is refused with 403 and the agent's error; the
 * stand-in has no decryption, so a file with valid rights gets 501.
 */
package com.qualelia.client;

import com.calbevel.iprm.IPRMException;
import com.calbevel.iprm.jAgentHN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Accepts one connection at a time on a daemon thread bound to a free port of the given host. For
 * each connection it reads only the request line and checks the rights of the last path segment of
 * the decoded path through the IPRM agent. It then closes the connection after one fixed-status
 * answer, so unlike the SDK's decrypting proxy this stub never sends file content.
 */
public class DecryptorD {
    private static final String TAG = "DecryptorD";

    private static DecryptorD sInstance;

    private final ServerSocket server;
    private final jAgentHN iprmHandle;

    /** One proxy per process until stop(); it listens on a free port of host. */
    public static synchronized DecryptorD getInstance(String host, jAgentHN iprmHandle) {
        if (sInstance == null) {
            sInstance = new DecryptorD(host, iprmHandle);
        }
        return sInstance;
    }

    private DecryptorD(String host, jAgentHN iprmHandle) {
        this.iprmHandle = iprmHandle;
        try {
            server = new ServerSocket(0, 16, InetAddress.getByName(host));
        } catch (IOException e) {
            throw new IllegalStateException("DecryptorD cannot listen on " + host, e);
        }
        Thread thread = new Thread(TAG) {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        serve(socket);
                    } catch (IOException e) {
                        if (!server.isClosed())
                            SMLog.w(TAG, e.getMessage());
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        synchronized (DecryptorD.class) {
            if (sInstance == this)
                sInstance = null;
        }
        try {
            server.close();
        } catch (IOException e) {
            SMLog.w(TAG, e.getMessage());
        }
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String[] requestLine = String.valueOf(in.readLine()).split(" ");
        int status;
        String reason;
        if (requestLine.length < 2 || !requestLine[1].startsWith("/")) {
            status = 400;
            reason = "bad request";
        } else {
            String file = URLDecoder.decode(requestLine[1].substring(1), "UTF-8");
            try {
                iprmHandle.validateRights(file.substring(file.lastIndexOf('/') + 1));
                status = 501;
                reason = "no decryption in the stand-in";
            } catch (IPRMException e) {
                status = 403;
                reason = e.getMessage();
            }
        }
        SMLog.d(TAG, "answer " + status + " " + reason);
        byte[] body = String.valueOf(reason).getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + " " + (status == 403 ? "Forbidden" : status == 400 ? "Bad Request" : "Not Implemented")
                + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}

package com.bokecc.sdk.mobile.drm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the CC video SDK's local DRM server, which serves decrypted video to the player. It
 * is a real server socket on 127.0.0.1 at a free port; as there is no encrypted video here, it
 * answers every connection with 404.
 */
public class DRMServer {

    private ServerSocket serverSocket;

    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        OutputStream out = socket.getOutputStream();
                        out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
                        socket.close();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "DRMServer");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Closes the server socket, which ends the accepting thread.
     */
    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPort() {
        return serverSocket == null ? 0 : serverSocket.getLocalPort();
    }
}

package updateserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's update server, which can't be had here. It listens on this machine:
 *
 *     java stubs/updateserver/UpdateServer.java PORT FOLDER
 *
 * For each connection it reads the key that the app writes (writeUTF) and answers writeUTF with
 * the text of the file named after that key in FOLDER, read afresh each time. A key that has no
 * file gets the connection closed without an answer. It serves until it is stopped.
 */
public final class UpdateServer {
    private UpdateServer() {
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args[1]);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket socket = server.accept()) {
                    String key = new DataInputStream(socket.getInputStream()).readUTF();
                    Path reply = folder.resolve(key);
                    if (Files.isRegularFile(reply)) {
                        String text = new String(Files.readAllBytes(reply), StandardCharsets.UTF_8);
                        new DataOutputStream(socket.getOutputStream()).writeUTF(text);
                    }
                } catch (IOException e) {
                    System.err.println("update server: " + e);
                }
            }
        }
    }
}

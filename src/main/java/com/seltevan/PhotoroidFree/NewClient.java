package com.seltevan.PhotoroidFree;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Connection to the ranking server, made in the constructor; socket stays null when it fails.
 * run reads each reply, a 4-byte length and that many bytes of big-endian ints, into rank.
 */
public class NewClient extends Thread {
	static String host = "localhost";
	static int port = 7777;
	Socket socket;
	int[] rank = new int[400];
	/**
	 * Set while a reply is being read into rank, cleared once rank holds all of it.
	 */
	volatile boolean complete_parsing = false;

	public NewClient() {
		try {
			socket = new Socket(host, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(byte[] packet) {
		try {
			socket.getOutputStream().write(packet);
			socket.getOutputStream().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		if (socket == null)
			return;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int length = in.readInt();
				complete_parsing = true;
				for (int i = 0; i < length / 4; i++) {
					int value = in.readInt();
					if (i < rank.length)
						rank[i] = value;
				}
				complete_parsing = false;
			}
		} catch (IOException e) {
			// The socket was closed or the server hung up: the client ends.
		}
	}
}

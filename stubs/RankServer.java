/*
 * Stand-in for the game's ranking server, which is not rebuilt here.
 * Start: java stubs/RankServer.java [port]   (port 0 takes a free one; it prints the port)
 *
 * A packet: 4-byte big-endian length L, 2 header bytes, 14 bytes of phone number (zero-padded),
 * then L bytes of 6-byte records: a 4-byte big-endian score and two one-byte values. For each
 * number and slot it keeps the best score sent, and answers with a 4-byte length and, for each
 * slot, the place (1 = best) of this number's score among all the scores kept for that slot.
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class RankServer extends Thread {
	final ServerSocket server;
	final Map<String, int[]> best = new HashMap<>();

	public RankServer(int port) throws IOException {
		server = new ServerSocket(port);
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket client = server.accept();
				new Thread(() -> serve(client)).start();
			}
		} catch (IOException e) {
			// The server socket was closed.
		}
	}

	void serve(Socket client) {
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int length = in.readInt();
				in.readShort();
				byte[] number = new byte[14];
				in.readFully(number);
				int[] scores = new int[length / 6];
				for (int slot = 0; slot < scores.length; slot++) {
					scores[slot] = in.readInt();
					in.readShort();
				}
				int[] places = keep(new String(number).trim(), scores);
				out.writeInt(places.length * 4);
				for (int place : places)
					out.writeInt(place);
				out.flush();
			}
		} catch (IOException e) {
			// The client hung up.
		}
	}

	synchronized int[] keep(String number, int[] scores) {
		int[] mine = best.computeIfAbsent(number, k -> new int[scores.length]);
		int[] places = new int[scores.length];
		for (int slot = 0; slot < scores.length; slot++) {
			mine[slot] = Math.max(mine[slot], scores[slot]);
			places[slot] = 1;
			for (int[] other : best.values())
				if (other[slot] > mine[slot])
					places[slot]++;
		}
		return places;
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws IOException {
		RankServer server = new RankServer(args.length > 0 ? Integer.parseInt(args[0]) : 7777);
		System.out.println("RankServer listening on port " + server.getPort());
		server.run();
	}
}

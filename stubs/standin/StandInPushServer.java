package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * STAND-IN, not the real thing: the push server as one small UDP server on 127.0.0.1:9100, for
 * tests and the starts. It records each heartbeat with the address that sent it, and sends a
 * message that its caller gives to the address from which that user id's last heartbeat came.
 */
public class StandInPushServer {
	public static final int PORT = 9100;

	/** One heartbeat as received. */
	public static class Heartbeat {
		public String text;
		public SocketAddress from;

		@Override
		public String toString() {
			return text + " from " + from;
		}
	}

	public final List<Heartbeat> received = Collections.synchronizedList(new ArrayList<Heartbeat>());
	private final Map<String, SocketAddress> users = new ConcurrentHashMap<String, SocketAddress>();
	private DatagramSocket socket;

	public StandInPushServer start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		Thread reader = new Thread(this::read, "push-stand-in");
		reader.setDaemon(true);
		reader.start();
		return this;
	}

	public void stop() {
		socket.close();
	}

	private void read() {
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				Heartbeat heartbeat = new Heartbeat();
				heartbeat.text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				heartbeat.from = packet.getSocketAddress();
				String uid = new JSONObject(heartbeat.text).optString("uid");
				if (!uid.isEmpty()) {
					users.put(uid, heartbeat.from);
				}
				received.add(heartbeat);
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Sends message to the user; false when no heartbeat of that user id has come yet. */
	public boolean send(String userId, String message) throws IOException {
		SocketAddress to = users.get(userId);
		if (to == null) {
			return false;
		}
		byte[] bytes = message.getBytes("UTF-8");
		socket.send(new DatagramPacket(bytes, bytes.length, to));
		return true;
	}
}

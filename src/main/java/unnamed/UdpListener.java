/*
 * Listens for UDP datagrams on port 5002 on a background thread and passes each packet's bytes to
 * parseRecord. setMode starts a thread only when idle. activate and clear mark the listener idle,
 * close the current socket and drop the thread reference, so the loop exits at its next check.
 * Each thread keeps its own socket and publishes it as activeSocket only while it is still the
 * current thread. This way an old thread that finishes late does not clear the socket or count
 * belonging to a newer one.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public final class UdpListener extends
	LocationDecoder implements Runnable {

	private volatile DatagramConnection activeSocket;
	private volatile Thread thread = null;
	// true while no listening thread is active
	private volatile boolean idle = true;
	private int listenPort;

	private UdpListener(int port) {
		listenPort = 5002;
	}
	public UdpListener() {
		this(5002);
	}
	public final void setMode(int i) {

		if (!idle)
			return;
		// idle is cleared before the thread starts, so a second call before activate does nothing.
		idle = false;
		thread = new Thread(this);
		thread.setPriority(5);
		thread.start();

	}

	public final void activate() {

		idle = true;
		closeSocket(activeSocket);
		thread = null;
	}

	public final void run() {

		// this thread's own socket: a stop and quick restart hands activeSocket to the next thread
		DatagramConnection socket = null;
		try {
			String s = (new StringBuffer("datagram://:"))
							.append(listenPort).toString();
			socket = (DatagramConnection)Connector.open(s);
			synchronized (this) {
				if (thread == Thread.currentThread())
					activeSocket = socket;
			}
		}
		catch(Exception ex) {

			closeSocket(socket);
			return;
		}
		byte data[] = new byte[1024];
		Datagram datagram;
		try {
			datagram = socket.newDatagram(data, data.length);
		}
		catch(Exception ex1) {

			closeSocket(socket);
			return;
		}
		do {
			if (idle || thread != Thread.currentThread())
				break;
			try {
				// receive shrinks the length to the packet size, so it is restored to 1024 before
				// each call. Without this, a 200-byte packet would cap later reads at 200.
				datagram.reset();
				datagram.setLength(1024);
				socket.receive(datagram);
				parseRecord(datagram.getData(), datagram.getLength());
			}
			catch(Throwable throwable) { }
		} while(true);
		closeSocket(socket);
		return;
	}

	// closes a thread's socket; forgets it and the fix count only while it is the current one
	private synchronized void closeSocket(DatagramConnection socket) {

		if(socket != null) {

			try {
				socket.close();
			}
			catch(Exception exception) { }
		}
		// The count in the base class is reset only when the closed socket is the current one.
		if(socket == activeSocket) {
			activeSocket = null;
			super.count = 0;
		}
	}

	public final int getCount() {

		return 5;
	}

	public final void clear() {

		activate();
	}

}

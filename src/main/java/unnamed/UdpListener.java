package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public final class UdpListener extends
	LocationDecoder implements Runnable {

	private volatile DatagramConnection m_socket;
	private volatile Thread m_thread = null;
	// true while no listening thread is active
	private volatile boolean m_running = true;
	private int m_port;

	private UdpListener(int port) {
		m_port = 5002;
	}
	public UdpListener() {
		this(5002);
	}
	public final void setMode(int i) {

		if (!m_running)
			return;
		m_running = false;
		m_thread = new Thread(this);
		m_thread.setPriority(5);
		m_thread.start();

	}

	public final void activate() {

		m_running = true;
		closeSocket(m_socket);
		m_thread = null;
	}

	public final void run() {

		// this thread's own socket: a stop and quick restart hands m_socket to the next thread
		DatagramConnection socket = null;
		try {
			String s = (new StringBuffer("datagram://:"))
							.append(m_port).toString();
			socket = (DatagramConnection)Connector.open(s);
			synchronized (this) {
				if (m_thread == Thread.currentThread())
					m_socket = socket;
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
			if (m_running || m_thread != Thread.currentThread())
				break;
			try {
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
		if(socket == m_socket) {
			m_socket = null;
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

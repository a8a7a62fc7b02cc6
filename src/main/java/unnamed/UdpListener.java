package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public final class UdpListener extends
	LocationDecoder implements Runnable {

	private volatile DatagramConnection m_socket;
	private Thread m_thread = null;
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
		closeSocket();
		m_thread = null;
	}

	public final void run() {

		try {
			String s = (new StringBuffer("datagram://:"))
							.append(m_port).toString();
			m_socket = (DatagramConnection)Connector.open(s);
		}
		catch(Exception ex) {

			closeSocket();
			return;
		}
		byte data[] = new byte[1024];
		Datagram datagram;
		try {
			datagram = m_socket.newDatagram(data, data.length);
		}
		catch(Exception ex1) {

			closeSocket();
			return;
		}
		do {
			if (m_running)
				break;
			try {
				datagram.reset();
				datagram.setLength(1024);
				m_socket.receive(datagram);
				parseRecord(datagram.getData(), datagram.getLength());
			}
			catch(Throwable throwable) { }
		} while(true);
		closeSocket();
		return;
	}

	private void closeSocket() {

		if(m_socket != null) {

			try {
				m_socket.close();
			}
			catch(Exception exception) { }
			m_socket = null;
		}
		super.count = 0;
	}

	public final int getCount() {

		return 5;
	}

	public final void clear() {

		activate();
	}

}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Downloads content stores ("cdeck", "countries", "images", "sounds", "poi") from the server.
 * It sends the stores' versions (VersionedRecordStore: RMS record 1, else the bundled /<name>.ver)
 * in an ExportPacket (request 11) and waits for the answer. Each reply chunk 12 carries one store:
 * UTF store name, UTF version, i16 n, n x {UTF resource name, i32 length, bytes}; the resources are
 * written into the store under their names. A reply without chunks 12 means all stores are current.
 * Result: 0 failed, 1 cancelled, 2 nothing new, 3 new content stored.
 */
public final class Downloader implements Listener {
	public static Downloader instance;
	public boolean storageFull = false;
	public ServerRequest pending = null;
	public RequestDispatcher session = null;
	public int state = 2;
	public final Object lock = new Object();
	private VersionedRecordStore[] stores;

	public Downloader(AppController host) {
		instance = this;
	}

	public final int download(RequestDispatcher session, String[] names, boolean force, String language) {
		VersionedRecordStore[] opened = new VersionedRecordStore[names.length];
		for (int i = 0; i < names.length; i++) {
			opened[i] = new VersionedRecordStore(names[i]);
			if (force) {
				opened[i].version = "";
			}
		}
		ExportPacket request = new ExportPacket(opened);
		request.language = language;
		request.appName = ServerConfig.appName;
		request.clientVersion = Settings.appPrefix + "." + Settings.appVendor + ".R" + Settings.appRevision;
		request.host = Settings.defaultHost;
		synchronized (this.lock) {
			instance = this;
			this.stores = opened;
			this.storageFull = false;
			this.state = 2;
			this.pending = request;
			this.session = session;
			session.submit(request, this, 50);
			while (this.pending == request) {
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return this.state;
	}

	public final void requestCancelled() {
		finish(1);
	}

	public final void responseReceived(ServerRequest request, byte type, byte[] data) {
		if (type != 12 || request != this.pending) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			String name = in.readUTF();
			String version = in.readUTF();
			VersionedRecordStore store = null;
			for (int i = 0; i < this.stores.length; i++) {
				if (this.stores[i].name.equals(name)) {
					store = this.stores[i];
				}
			}
			short count = in.readShort();
			for (int i = 0; i < count; i++) {
				String key = in.readUTF();
				byte[] content = new byte[in.readInt()];
				in.readFully(content);
				if (store != null) {
					store.putRecord(key, content);
				}
			}
			in.close();
			if (store != null) {
				store.version = version;
				if (store.saveRecords(true)) {
					this.state = 3;
				} else {
					this.state = 0;
				}
			}
		} catch (Exception e) {
			this.state = 0;
		}
	}

	public final void endOfResponse(ServerRequest request) {
		if (request == this.pending) {
			finish(this.state);
		}
	}

	public final void errorReceived(ServerRequest request, byte code, String message) {
		if (request == this.pending) {
			finish(0);
		}
	}

	private void finish(int result) {
		synchronized (this.lock) {
			this.state = result;
			this.pending = null;
			this.lock.notify();
		}
	}
}

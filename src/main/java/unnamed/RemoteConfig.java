package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Third-party billing client: asks the billing server (base URL in server param 18, billing id in
 * param 19) whether the user is authorized and at which rates the packages are sold (AuthTask), and
 * buys a package (PurchaseTask, started by DownloadThread). The answers are "key=value" lines.
 */
public final class RemoteConfig {
	public final String name;
	public final String url;
	public final StateListener listener;
	public boolean loaded = false;
	public boolean ready = false;
	public boolean cancelled = false;
	public Hashtable params = new Hashtable();
	public ParamSlot[] items = null;
	public int selectedIndex = -1;
	public WorkerThread sink = null;

	public RemoteConfig(String name, String url, StateListener listener) {
		this.name = name;
		this.url = url;
		this.listener = listener;
	}

	public final void start3() {
		this.sink = new AuthTask(this);
		this.sink.start();
	}

	public static String post(String address) {
		HttpConnection conn = null;
		InputStream in = null;
		String text = "";
		try {
			conn = (HttpConnection) Connector.open(address, Connector.READ_WRITE, true);
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Length", "0");
			if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
				in = conn.openInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				text = new String(out.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			text = "";
		}
		try {
			if (in != null) {
				in.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
		}
		return text;
	}

	public static void parseParams(RemoteConfig config, String text) {
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			int eq = line.indexOf('=');
			if (eq > 0) {
				config.params.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
			start = end + 1;
		}
	}
}

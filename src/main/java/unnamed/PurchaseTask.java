/*
 * A background task that posts a purchase request built from the config's name and url plus the
 * product id and price. It returns true only when the parsed reply has "purchased" set to true.
 * The callbacks then update config.loaded and notify the listener.
 */
package unnamed;

final class PurchaseTask extends WorkerThread {

	PurchaseTask(RemoteConfig config, String s, String s1) {
		super(config);
		m_productId = null;
		m_price = null;
		billing = config;
		m_productId = s;
		m_price = s1;
	}

	public final boolean doWork() {

		String s = (new StringBuffer(
			String.valueOf(billing.name)))
			.append("purchase?bid=").append(billing.url)
			.append("&pkg=").append(m_productId)
			.append("&rate=").append(m_price)
			.toString();
		String s1 = RemoteConfig.post(s);
		// stopFlag is checked under the listener lock, so a stop requested during the post
		// discards the reply before any params are parsed.
		synchronized(billing.listener) {
			if(stopFlag)
				return false;
			running = false;
		}
		RemoteConfig.parseParams(billing, s1);
		s1 = (String)billing.params.get("purchased");
		boolean flag = false;
		// A missing key, or any value other than "true" with case ignored, gives false.
		if(s1 != null)
			flag = s1.equalsIgnoreCase("true");
		return flag;
	}

	public final void onSuccess() {

		billing.loaded = false;
		billing.listener.onRefresh();
	}

	public final void onFailure() {

		billing.listener.onFailure();
	}

	public final void onCancel() {

		billing.loaded = true;
		billing.listener.onResume();
	}

	private final RemoteConfig billing;
	private String m_productId;
	private String m_price;
}

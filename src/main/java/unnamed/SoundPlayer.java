/*
 * Plays a sequence of audio clips on its own worker thread. play copies the clip ids and wakes the
 * worker through lock. The worker opens one stream per id, plus an extra resource when variant
 * lookup finds one, chains them through a playerClass instance and hands them to a media Player.
 * The started flag stops playback from overlapping, so play refuses while a sequence is active.
 * releasePlayer closes everything and clears started; it runs at end of media, on a key press, on
 * stop, on disable and after a setup failure. stop also ends the worker loop.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements
	Runnable, PlayerListener, KeyListener {

	public SoundPlayer(AppController gameHost, int i, String s,
			Class class1, boolean flag) {

		this(gameHost, i, s, class1, flag, true);
	}

	private SoundPlayer(AppController gameHost, int i, String s,
			Class class1, boolean flag, boolean flag1) {

		cancelled = false;
		started = false;
		streams = null;
		volume = 100;
		enabled = true;
		player = null;
		timeout = null;
		lock = new Object();
		host = gameHost;
		// The worker starts here and waits on lock until play or stop signals it.
		worker = new Thread(this);
		worker.start();
		type = i;
		mimeType = s;
		playerClass = class1;
		resourceId = -1;
		variant = flag;
		volumeEnabled = true;
	}

	/**
	 * Type 1 needs a resolver set through setResolver first, and type 3 loads a classpath
	 * resource. Any other type returns null for plain ids. An id such as 0x01000005 has a non-zero
	 * top byte, so it goes to the host.
	 */
	private InputStream openStream(int j) {
		InputStream inputstream = null;
		// ids with a non-zero top byte are served by the host
		if((j & 0xff000000) == 0) {
			if(type == 1)
				inputstream = resolver.openStreamById(j);
			else
				if(type == 3) {
					String s = SoundIndex.pathFor(j);
					inputstream = getClass().getResourceAsStream(s);
				}
		} else {
			inputstream = host.openResource(j);
		}
		return inputstream;
	}

	public final synchronized boolean isReady() {

		if(!started && enabled)
			return true;
		else
			return false;
	}

	/**
	 * count, not ids.length, sets how many clips are opened. The whole ids array is copied, so the
	 * caller may reuse its array.
	 */
	public final synchronized boolean play(int ids[], int count) {
		if(!started && enabled) {
			started = true;
			synchronized(lock) {
				clipIds = new int[ids.length];
				System.arraycopy(ids, 0, clipIds, 0, ids.length);
				clipCount = count;
				pending = true;
				lock.notify();
			}
			return true;
		} else {
			return false;
		}
	}

	public final void setEnabled(boolean flag) {

		enabled = flag;
		if(!flag)
			releasePlayer();
	}

	public final void setVolume(int i) {

		volume = i;
	}

	public final void stop() {
		releasePlayer();
		// The notify wakes the worker, whose wait loop then sees cancelled and leaves run.
		cancelled = true;
		synchronized(lock) {
			lock.notify();
		}
	}

	/**
	 * Failures from stopping the player or closing each stream are swallowed so the cleanup always
	 * continues.
	 */
	private synchronized void releasePlayer() {

		if(player != null) {
			player.removePlayerListener(this);
			try {
				player.stop();
			}
			catch(MediaException exception) { }
			player.close();
		}
		if(streams != null) {
			for(int i = 0; i < streams.length; i++)
				try {
					if(streams[i] != null) {
						streams[i].close();
						streams[i] = null;
					}
				}
				catch(Exception exception) { }

		}
		streams = null;
		started = false;
		player = null;
	}

	public final void playerUpdate(Player player1, String s, Object obj) {
		if(s != null && s.equals("endOfMedia")) {
			cancelTimeout();
			releasePlayer();
		}
	}

	private synchronized void cancelTimeout() {

		if(timeout != null) {
			TimerUtil.cancel(timeout);
			timeout = null;
		}
	}

	public final boolean handleKey(int i) {

		cancelTimeout();
		releasePlayer();
		return false;
	}

	public final void run() {

		do {

			synchronized(lock) {
				try {
					// Looping on the flags covers spurious wakeups. It also covers a notify sent
					// before the worker waited, because pending stays set.
					while(!pending && !cancelled)
						lock.wait();
					pending = false;
					if(cancelled)
						break;
					System.currentTimeMillis();
					if(variant)
						resourceId = SoundIndex.lookupCode(10);
					// For example, clipCount 3 plus a found resource gives 4 slots, with the extra
					// stream last.
					streams = new InputStream[clipCount + (resourceId != -1 ? 1 : 0)];
					for(int i = 0; i < clipCount; i++)
						streams[i] = openStream(clipIds[i]);

					if(resourceId != -1)
						streams[clipCount] = openStream(resourceId);
					// playerClass must be a ChainedInputStream subclass with a public no-argument
					// constructor. Otherwise the exception lands in the catch, which releases the
					// streams.
					source = (ChainedInputStream)playerClass.newInstance();
					source.setStreams(streams);
					player = Manager.createPlayer(source, mimeType);
					player.addPlayerListener(this);
					player.prefetch();
					// The volume comes from setVolume, with a default of 100. It is applied after
					// prefetch, once the control is available.
					if(volumeEnabled) {
						VolumeControl volumecontrol;
						if((volumecontrol = (VolumeControl)((Controllable)player).getControl("VolumeControl")) != null)
							volumecontrol.setLevel(volume);
					}
					// A 25000 ms timer is scheduled with this object as target. cancelTimeout
					// drops it when media ends or a key is handled.
					timeout = TimerUtil.schedule(null, this, 25000);
					// If playback was disabled meanwhile, the player is prepared but not started.
					if(enabled)
						player.start();
				}
				catch(Exception exception) {
					// Any setup failure frees partly opened streams and resets started, so a later
					// play call is accepted again.
					try {
						releasePlayer();
					}
					catch(Exception exception1) { }
				}
			}
		} while(true);
	}

	public final void setResolver(ResourceLoader resourceloader) {

		resolver = resourceloader;
	}

	private AppController host;
	private Thread worker;
	private int clipCount;
	private int clipIds[];
	private Player player;
	private Object lock;
	private boolean cancelled;
	private boolean started;
	private boolean pending;
	private InputStream streams[];
	private ChainedInputStream source;
	private Class playerClass;
	private int type;
	private String mimeType;
	private boolean variant;
	private boolean volumeEnabled;
	private int resourceId;
	private int volume;
	private boolean enabled;
	private CacheNode timeout;
	private ResourceLoader resolver;

}

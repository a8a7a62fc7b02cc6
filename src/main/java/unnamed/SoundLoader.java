/*
 * Loads a sound index and sound data, and keeps a per-sound duration table. load runs the base
 * load, then reads durations from the "timing" record store. If that fails, it computes them from
 * the sizes of the sound records or of bundled sound resources, stores them as big-endian ints in
 * record 1 and reads them back; finally it opens the store named by altName. readData fills
 * SoundIndex from the index bytes and marks every sound as loaded. openStreamById serves a sound
 * from that store when possible and otherwise from a class resource.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SoundLoader extends ResourceLoader {
    /**
     * One flag per sound, set by readData. A flag is cleared when its store record cannot be read,
     * so later calls go straight to the class resource.
     */
    private boolean[] loaded;
    /**
     * Duration per sound, indexed like SoundIndex; every entry is 2000 when the timing record
     * cannot be read.
     */
    public int[] timings;
    /**
     * Opened at the end of load. release closes it, so release must be called only after load.
     */
    public RecordFile store;

    public SoundLoader(RecordStoreHelper storeHelper) {
        super(storeHelper);
        this.altName = "sounds";
        this.resourceName = "/s/sound.bin";
        timings = null;
        loaded = null;
    }

    public final InputStream openStream(String path) {
        return DataCache.getInstance().openResource(this.altName, path);
    }

    public final boolean load() {
        boolean ok = super.load();

        // loadTimings allocates timings and returns false when the timing record cannot be read in
        // full.
        boolean reloadTimes = (!this.loadTimings());

        if (reloadTimes) {
            try {
                int[] durations = null;
                // A null result from the resource path makes the loop below throw, and the catch
                // swallows that.
                if (RecordUtil.storeExists("sounds")) {
                    durations = this.loadDurations();
                } else {
                    durations = this.loadDurationsFromResources();
                }

                RecordFile timeStore = this.host.openStore("timing", true);
                // Adds an empty record when the store has none, so that record 1 exists for
                // setRecord.
                if (timeStore.getNumRecords() < 1) {
                    timeStore.addRecord(null, 0, 0);
                }

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bout);
                int z = 0;
                while (z < durations.length) {
                    out.writeInt(durations[z]);
                    z++;
                }
                out.close();
                final byte[] data = bout.toByteArray();
                timeStore.setRecord(1, data, 0, data.length);

                timeStore.close();
            } catch (Exception ex) {
            }
            // Reads back what was written; if writing failed, this falls back to 2000 for every
            // sound.
            this.loadTimings();
        }

        store = RecordUtil.open(altName);

        // The result reflects only the base load, not whether durations were stored.
        return ok;
    }

    public final InputStream openStreamById(int soundId) {

        InputStream resource = null;
        final int DELTA = 3;
        // Sound n is record n + 4; for example, sound 0 is record 4. This needs readData to have
        // run and soundId to be within the index.
        final int recordNo = soundId + DELTA + 1;
        if (loaded[soundId]) {
            byte[] data = RecordUtil.readRecord(store, recordNo);
            if (null != data) {
                resource = new ByteArrayInputStream(data);
            } else {
                // Remembers the missing record so the store is skipped next time.
                loaded[soundId] = false;
            }
        }
        // May still return null when neither the store nor the class resource has the sound.
        if (null == resource) {
            String soundPath = SoundIndex.pathFor(soundId);
            resource = getClass().getResourceAsStream(soundPath);
        }

        return resource;
    }

    private boolean loadTimings() {

        final int numOfSounds = SoundIndex.count();
        // A fresh array on each call, sized from the current index.
        this.timings = new int[numOfSounds];
        try {
            final RecordFile timeStore = this.host.openStore("timing",
                    false);
            final byte[] data = timeStore.readRecord(1);
            timeStore.close();

            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream src = new DataInputStream(bin);

            int i = 0;
            while (i < numOfSounds) {
                timings[i] = src.readInt();
                ++i;
            }

            src.close();

            return true;
        } catch (Exception ex) {

            // Any failure resets every entry to 2000, including entries already read. This covers
            // an EOF from a record holding fewer ints than there are sounds.
            int z = 0;
            while (z < timings.length) {
                timings[z] = 2000;
                z++;
            }

            return false;
        }
    }

    /**
     * Reads the whole index stream into memory before parsing it, since SoundIndex.init takes a
     * byte array.
     */
    protected final void readData(DataInputStream in) throws IOException {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int read;
        while ((read = in.read(buff)) > 0) {
            bout.write(buff, 0, read);
        }
        bout.close();

        byte[] data = bout.toByteArray();

        SoundIndex.init(data);

        int soundsCount = SoundIndex.count();
        loaded = new boolean[soundsCount];
        for (int k = 0; k < soundsCount; k++) {
            loaded[k] = true;
        }
    }

    private int[] loadDurations() {
        final int numOfSounds = SoundIndex.count();
        final int[] durations = new int[numOfSounds];
        try {
            final RecordFile soundStore = this.host.openStore("sounds", false);
            final int soundStart = 3;

            int z = 0;
            while (z < durations.length) {
                int sz = soundStore.getRecordSize(z + soundStart);
                // Duration from record size is (size * clipTimeFactor + clipTimeOffset) / 1000,
                // with int division truncating. Sound z is record z + 3. On an exception, the
                // remaining entries stay 0.
                durations[z] = (((sz * ServerConfig.clipTimeFactor) + ServerConfig.clipTimeOffset)
                        / 1000);
                z++;
            }

            soundStore.close();
        } catch (Exception ex) {

        }

        return durations;
    }

    /**
     * Re-initializes SoundIndex from the bundled index. Returns null when the index resource is
     * missing or reading it fails before the array is made.
     */
    private int[] loadDurationsFromResources() {
        int[] durations = null;
        try {
            final String indexPath = "/s/sound.bin";
            InputStream dataStream = getClass().getResourceAsStream(indexPath);
            if (null != dataStream) {
                ByteArrayOutputStream dataStreamOut = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int read;
                while ((read = dataStream.read(buff)) > -1) {
                    dataStreamOut.write(buff, 0, read);
                }
                dataStreamOut.close();

                byte[] dataBin = dataStreamOut.toByteArray();

                SoundIndex.init(dataBin);

                durations = new int[SoundIndex.count()];

                int z = 0;
                while (z < durations.length) {
                    String path = SoundIndex.pathFor(z);
                    InputStream soundStream = getClass().getResourceAsStream(path);
                    // A missing sound resource leaves its duration at 0.
                    if (null != soundStream) {
                        ByteArrayOutputStream soundStreamOut = new ByteArrayOutputStream();
                        int read2;
                        while ((read2 = soundStream.read(buff)) > -1) {
                            soundStreamOut.write(buff, 0, read2);
                        }
                        soundStreamOut.close();

                        byte[] soundBin = soundStreamOut.toByteArray();
                        // Same formula as loadDurations, applied to the resource's full byte
                        // length.
                        durations[z] = (((soundBin.length * ServerConfig.clipTimeFactor) + ServerConfig.clipTimeOffset) / 1000);
                        soundStream.close();
                    }
                    z++;
                }

            }
        } catch (IOException ex) {
        }

        return durations;
    }

    public final void release() {
        this.store.close();
    }
}

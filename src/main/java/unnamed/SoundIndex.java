package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Index of the voice clips, read from /s/sound.bin (big-endian):
//   u16 n, n x UTF clip name (file basePath + name + extension; the clip id is the index)
//   u16 c, c x {i32 prompt code, i16 clip id}
//   u16 f, f x {i32 maneuver key, u8 k, k x i16 clip id}
//   u16 w, w x {UTF word, u8 k, k x i16 clip id}
public final class SoundIndex {
    public static String localeCode;
    private static String basePath = "";
    private static String extension = "";
    private static String[] names = new String[0];
    private static int[] codes = new int[0];
    private static int[] codeClips = new int[0];
    private static int[] keys = new int[0];
    private static int[][] keyClips = new int[0][];
    private static String[] words = new String[0];
    private static int[][] wordClips = new int[0][];

    private SoundIndex() {
    }

    public static void setBasePath(String path) {
        basePath = path;
    }

    public static void setFileExtension(String ext) {
        extension = ext;
    }

    public static void init(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String[] n = new String[in.readUnsignedShort()];
            for (int i = 0; i < n.length; i++) {
                n[i] = in.readUTF();
            }
            int[] c = new int[in.readUnsignedShort()];
            int[] cc = new int[c.length];
            for (int i = 0; i < c.length; i++) {
                c[i] = in.readInt();
                cc[i] = in.readShort();
            }
            int[] k = new int[in.readUnsignedShort()];
            int[][] kc = new int[k.length][];
            for (int i = 0; i < k.length; i++) {
                k[i] = in.readInt();
                kc[i] = readClips(in);
            }
            String[] w = new String[in.readUnsignedShort()];
            int[][] wc = new int[w.length][];
            for (int i = 0; i < w.length; i++) {
                w[i] = in.readUTF();
                wc[i] = readClips(in);
            }
            in.close();
            names = n;
            codes = c;
            codeClips = cc;
            keys = k;
            keyClips = kc;
            words = w;
            wordClips = wc;
        } catch (Exception e) {
        }
    }

    private static int[] readClips(DataInputStream in) throws java.io.IOException {
        int[] clips = new int[in.readUnsignedByte()];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = in.readShort();
        }
        return clips;
    }

    public static int count() {
        return names.length;
    }

    public static String pathFor(int id) {
        if (id < 0 || id >= names.length) {
            return null;
        }
        return basePath + names[id] + extension;
    }

    // The clip of a prompt code, -1 when there is none.
    public static int lookupCode(int code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return codeClips[i];
            }
        }
        return -1;
    }

    // The clips of a maneuver phrase, null when there is none.
    public static int[] lookupFlags(int key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return keyClips[i];
            }
        }
        return null;
    }

    // The clips that speak a name or number: its own entry, else one entry per character
    // (spaces skipped); null when something has no clip.
    public static int[] lookupName(String name) {
        if (name == null) {
            return null;
        }
        name = name.trim();
        int[] clips = findWord(name);
        if (clips != null || name.length() == 0) {
            return clips;
        }
        int[] all = new int[0];
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == ' ') {
                continue;
            }
            int[] part = findWord(String.valueOf(ch));
            if (part == null) {
                return null;
            }
            int[] grown = new int[all.length + part.length];
            System.arraycopy(all, 0, grown, 0, all.length);
            System.arraycopy(part, 0, grown, all.length, part.length);
            all = grown;
        }
        return all;
    }

    private static int[] findWord(String word) {
        for (int i = 0; i < words.length; i++) {
            if (words[i].equalsIgnoreCase(word)) {
                return wordClips[i];
            }
        }
        return null;
    }
}

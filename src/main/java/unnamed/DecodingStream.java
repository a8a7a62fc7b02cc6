package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

final class DecodingStream extends GZIPInputStream {

    DecodingStream(InputStream in) throws IOException {
        super(in);
    }
}

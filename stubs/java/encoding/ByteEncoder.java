package encoding;

import android.util.Base64;

/**
 * Stand-in for the byte encoder library, which no registry serves: bytes as Base64 text.
 */
public class ByteEncoder {
    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

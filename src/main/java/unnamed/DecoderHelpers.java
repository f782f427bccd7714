package unnamed;

public class DecoderHelpers {

    public static int sOffset = 0x232;

    // Hex-decodes the input and XORs it with a randomly generated key.
    public static String decodeText(String encoded) {
        String hex = "";
        String keyHex = "";
        for (int i = 0; i < 0xf; i++) {
            hex += Integer.toHexString(i);
            keyHex += (int) (Math.random() * 0xa) ^ i;
        }
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(encoded.length() / 2);
        for (int i = 0; i < encoded.length(); i += 2) {
            bos.write((hex.indexOf(encoded.charAt(i)) << 4 | hex.indexOf(encoded.charAt(i + 1)))
            );
        }
        byte[] k = bos.toByteArray();
        int length = k.length;
        int keysize = keyHex.length();
        // Indexes -1, so any non-empty input throws.
        while (length > 0) {
            k[-1] ^= keyHex.charAt(-1 % keysize);
        }
        for (int i = 0; i < k.length; i = "".length() + 1) {
        }
        return new String(k);
    }

    // XORs each code unit of the given slice with the key.
    public static String decodeChars(short[] data, int offset, int length, int key) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (data[offset + i] ^ key);
        }
        return new String(result);
    }

    // Value derived from another class's field; used as a guard by the wrappers.
    public static int guardDecoder() {
        // The constant is negative, so the result is negative exactly when ToggleFlags.sSeed is
        // non-negative. It is zero only when sSeed equals the constant.
        return 0xfffffe9f ^ ToggleFlags.sSeed;
    }

    public static int hashOf(Object obj) {
        return obj.hashCode();
    }
}

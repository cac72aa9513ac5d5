/*
 * Turns Base64 text back into a string by XOR-ing each decoded byte with a repeating key.
 */
package talravex.jan.ConvertUnit.helpers;

import android.text.TextUtils;
import android.util.Base64;

public class XorDecoder {

    public static String decode(String data) {
        return decodeWithKey(data, "");
    }

    public static String decodeWithKey(String data, String key) {
        // Null or empty input is returned unchanged without decoding.
        if (!TextUtils.isEmpty(data)) {
            byte[] dataBytes = Base64.decode (data, Base64.DEFAULT);
            int dataSize = dataBytes.length;

            byte[] keyBytes = key.getBytes();
            int keySize = keyBytes.length - 1;

            byte[] decodedBytes = new byte[dataSize];
            for (int i = 0; i < dataSize; i++) {
                // Each byte is XOR-ed with keyBytes[i % keySize], where keySize is one less than
                // the key length; with a 4-byte key the period is 3, so key bytes 0, 1 and 2
                // repeat in turn.
                decodedBytes[i] = (byte) (dataBytes[i] ^ keyBytes[i % keySize]);
            }

            return new String(decodedBytes);
        } else {
            return data;
        }
    }
}

/*
 * Hides strings by XOR-ing each char with a key that repeats; en XORs first and then
 * Base64-encodes, while de Base64-decodes first and then XORs.
 */
package id.delta.linestickerstowhatsapp.utils;

import android.util.Base64;

import javax.annotation.Nonnull;

public final class XORUtils {

    @Nonnull
    public static String de(@Nonnull String data, @Nonnull String key) {
        return xor(new String(Base64.decode(data, Base64.DEFAULT)), key);
    }

    @Nonnull
    public static String en(@Nonnull String data, @Nonnull String key) {
        return new String(Base64.encode(xor(data, key).getBytes(), Base64.DEFAULT));
    }

    @Nonnull
    private static String xor(@Nonnull String data, @Nonnull String key) {

        char[] dataChar = data.toCharArray();
        int dataSize = dataChar.length;
        char[] keyChar = key.toCharArray();
        int keySize = keyChar.length;
        char[] result = new char[dataSize];

        for (int i = 0; i < dataSize; i++) {
            // The key repeats in a cycle: with a 3-char key, data index 4 uses key char 4 % 3 = 1.
            result[i] = (char) (dataChar[i] ^ keyChar[i % keySize]);
        }
        return new String(result);

    }

}

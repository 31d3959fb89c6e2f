package net.idik.lib.cipher.so;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the cipher.so library's generated CipherClient (the real library is not available).
 * Each value comes from the system property "cipher.NAME", else from NAME in the classpath file
 * cipher.properties (stubs/resources), else "". baseUrl points at the server stand-in
 * stubs/server/server.py; idPub (the billing public key) holds a word that is no key: no key is
 * kept here.
 */
public final class CipherClient {
    private static Properties settings;

    private CipherClient() {
    }

    private static synchronized String get(String name) {
        String value = System.getProperty("cipher." + name);
        if (value != null) {
            return value;
        }
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = CipherClient.class.getResourceAsStream("/cipher.properties")) {
                if (in != null) {
                    settings.load(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return settings.getProperty(name, "");
    }

    /** The server's address; the app appends "?action=...". */
    public static String baseUrl() {
        return get("baseUrl");
    }

    /** The billing public key (empty here). */
    public static String idPub() {
        return get("idPub");
    }

    /** The banner ad unit name. */
    public static String idBan() {
        return get("idBan");
    }

    /** The interstitial ad unit name. */
    public static String idInt() {
        return get("idInt");
    }
}

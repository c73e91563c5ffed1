// Part of the billing stand-ins (Google Play and Amazon, outside code): reads the one store catalog,
// products.csv beside this file. Ids not in it are unknown to the store.
package catalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StoreCatalog {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    public record Entry(String id, String type, String price) {
    }

    private static Map<String, Entry> entries;

    private StoreCatalog() {
    }

    /** The catalog's entry for the id, or null when the store does not know it. */
    public static synchronized Entry find(String id) {
        if (entries == null) {
            entries = read();
        }
        return entries.get(id);
    }

    private static Map<String, Entry> read() {
        Map<String, Entry> read = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StoreCatalog.class.getResourceAsStream("products.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",", 3);
                read.put(fields[0].trim(), new Entry(fields[0].trim(), fields[1].trim(), fields[2].trim()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return read;
    }
}

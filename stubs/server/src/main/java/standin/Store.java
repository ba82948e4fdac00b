// Stand-in server's store: the JSON documents the stand-in server answers from, loaded from a data folder; tests may put their own.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Store {
    private final Map<String, JsonElement> documents = new HashMap<>();

    /** Loads every NAME.json of the folder (and its subfolders, as DIR/NAME) as document NAME. */
    public static Store load(File dataDir) throws IOException {
        Store store = new Store();
        store.loadFolder(dataDir, "");
        return store;
    }

    private void loadFolder(File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                loadFolder(file, prefix + name + "/");
            } else if (name.endsWith(".json")) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                put(prefix + name.substring(0, name.length() - ".json".length()), JsonParser.parseString(text));
            }
        }
    }

    public synchronized JsonElement get(String name) {
        return documents.get(name);
    }

    public synchronized void put(String name, JsonElement document) {
        documents.put(name, document);
    }
}

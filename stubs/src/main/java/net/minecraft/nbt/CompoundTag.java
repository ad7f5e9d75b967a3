// Stand-in for the game's named binary tag compound: a map of named values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putUUID(String key, UUID value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    /**
     * A missing key gives null in this stub; the game throws, because it reads an empty int array.
     */
    public UUID getUUID(String key) { return (UUID) values.get(key); }
    public boolean contains(String key) { return values.containsKey(key); }
    public void remove(String key) { values.remove(key); }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

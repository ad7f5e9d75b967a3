// Stand-in for the config UI library's config page: edits are kept until saved into the spec.
package net.createmod.catnip.config.ui;

import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.neoforge.common.ModConfigSpec;

public class SubMenuConfigScreen extends ConfigScreen {
    private final ModConfigSpec spec;
    private final Map<String, Object> changes = new LinkedHashMap<>();

    public SubMenuConfigScreen(String modID, ModConfigSpec spec) {
        super(modID);
        this.spec = spec;
    }

    /** Keeps a pending change for the value at a dotted path, e.g. "blockLimits.maxBlocksPerShip". */
    public void edit(String dottedPath, Object value) {
        changes.put(dottedPath, value);
    }

    /** Applies the pending changes whose type matches the value's, clears them and saves the spec if loaded. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveChanges() {
        for (ModConfigSpec.ConfigValue value : spec.getValues()) {
            Object change = changes.get(String.join(".", (Iterable<String>) value.getPath()));
            if (change != null && value.getDefault().getClass().isInstance(change)) {
                value.set(change);
            }
        }
        changes.clear();
        if (spec.isLoaded()) {
            spec.save();
        }
    }
}

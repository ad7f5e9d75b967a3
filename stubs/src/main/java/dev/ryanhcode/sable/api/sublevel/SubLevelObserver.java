// Stand-in for the physics library's container observer.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

public interface SubLevelObserver {
    void onSubLevelAdded(SubLevel subLevel);

    void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason);
}

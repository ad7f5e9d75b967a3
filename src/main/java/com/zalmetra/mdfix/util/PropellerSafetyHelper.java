package com.zalmetra.mdfix.util;

import com.zalmetra.mdfix.config.MDFixConfig;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;

/**
 * Tracks creation times for sub-levels and provides safety checks for propeller logic.
 * Used to prevent propellers from accelerating ships that were just placed or dropped immediately.
 */
public final class PropellerSafetyHelper {
	/**
	 * Weak keys let unloaded sub-levels drop out; the synchronized wrapper guards access from
	 * several threads.
	 */
	private static final Map<ServerSubLevel, Long> CREATION_TIMES = Collections.synchronizedMap(new WeakHashMap<>());

	private PropellerSafetyHelper() {}

	/**
	 * Called when a sub-level is created to track its age.
	 */
	public static void onSubLevelCreated(ServerSubLevel subLevel) {
		if (subLevel != null) {
			CREATION_TIMES.put(subLevel, System.currentTimeMillis());
		}
	}

	/**
	 * Returns true if the sub-level is still within the safety grace period.
	 */
	public static boolean isInGracePeriod(ServerSubLevel subLevel) {
		int graceTicks = MDFixConfig.getPropellerGraceTicks();
		if (graceTicks <= 0 || subLevel == null) return false;

		Long created = CREATION_TIMES.get(subLevel);
		// A sub-level created before tracking, or missed, gets a full grace period starting from
		// its first check.
		if (created == null) {
			CREATION_TIMES.put(subLevel, System.currentTimeMillis());
			return true;
		}

		// Wall-clock time is used, so server lag shortens the grace in ticks; e.g. 40 ticks means
		// 2000 ms.
		long elapsedMs = System.currentTimeMillis() - created;
		// 1 tick = 50ms
		return elapsedMs < (graceTicks * 50L);
	}

	/**
	 * Returns true if the propeller position is within the valid plot boundaries.
	 */
	public static boolean isPropellerPositionSafe(ServerSubLevel subLevel, BlockPos pos) {
		// Missing data counts as safe so propellers are not blocked for lack of information.
		if (subLevel == null || pos == null) return true;
		
		var plot = subLevel.getPlot();
		if (plot == null) return true;

		// Only X and Z are checked; height is not bounded by the plot.
		return plot.contains(pos.getX(), pos.getZ());
	}
}

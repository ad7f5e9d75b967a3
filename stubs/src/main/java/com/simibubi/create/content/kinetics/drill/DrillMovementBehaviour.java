// Stand-in for Create's mechanical drill movement behaviour.
package com.simibubi.create.content.kinetics.drill;

import com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour;

public class DrillMovementBehaviour extends BlockBreakingMovementBehaviour {
}

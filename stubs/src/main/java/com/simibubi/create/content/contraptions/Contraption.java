// Stand-in for Create's contraption: a set of moving blocks, linked to the entity carrying it.
package com.simibubi.create.content.contraptions;

public class Contraption {
    public AbstractContraptionEntity entity;
}

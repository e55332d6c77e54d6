/* Stand-in for the Create type of this name: not Create itself, only the members this project calls. */
package com.zurrtum.create.content.contraptions;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_638;

public class AbstractContraptionEntity extends class_1297 {
    public AbstractContraptionEntity(class_238 box, class_638 level) { super(box, level); }
}

/* Stand-in for the Create type of this name: not Create itself, only the members this project calls. */
package com.zurrtum.create.foundation.blockEntity;

public class SmartBlockEntity {
}

// Stand-in for the game's TrappedChestBlock.
package net.minecraft.world.level.block;

public class TrappedChestBlock extends ChestBlock {
}

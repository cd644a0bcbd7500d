/*
 * A single static slot naming the GraphicsBuffer that drawing goes to.
 */
package net.zenverix.client.action;

import net.zenverix.client.GraphicsBuffer;

/**
 * The buffer that drawing currently goes to.
 */
public final class RenderState {

	public static GraphicsBuffer current;
}

/*
 * Holds one JSON codec, created when the class loads, and gives that same instance to every
 * caller.
 */
package net.sf.lanrania.util.codec.bridge;

import net.sf.lanrania.util.json.impl.JsonCodecImpl;

/**
 * Gives access to the shared codecs.
 */
public final class CodecCoupling {

	private static final CodecBridge JSON = new JsonCodecImpl();

	private CodecCoupling() {
	}

	public static CodecBridge jsonCodecBridge() {
		return JSON;
	}

}

/* Stand-in for the device-driver library: a message handed from one process to its listeners. */
package com.elvazo.driver;

public class ShimmerMsg {
	public int mIdentifier;
	public Object mPayload;

	public ShimmerMsg(int identifier, Object payload) {
		mIdentifier = identifier;
		mPayload = payload;
	}
}

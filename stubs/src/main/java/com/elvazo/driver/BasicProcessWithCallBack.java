/* Stand-in for the device-driver library: a process that hands messages to the processes waiting for it. */
package com.elvazo.driver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasicProcessWithCallBack {
	private final List<BasicProcessWithCallBack> mListOfListeners = new CopyOnWriteArrayList<BasicProcessWithCallBack>();

	protected abstract void processMsgFromCallback(ShimmerMsg shimmerMsg);

	/** From now on this process receives the messages that source sends. */
	public void setWaitForData(BasicProcessWithCallBack source) {
		source.mListOfListeners.add(this);
	}

	public void removeSetWaitForData(BasicProcessWithCallBack source) {
		source.mListOfListeners.remove(this);
	}

	public void sendCallBackMsg(int identifier, Object payload) {
		ShimmerMsg shimmerMsg = new ShimmerMsg(identifier, payload);
		for (BasicProcessWithCallBack listener : mListOfListeners) {
			listener.processMsgFromCallback(shimmerMsg);
		}
	}
}

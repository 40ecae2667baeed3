package com.elvazo.algorithms.resultAggregator;

import com.elvazo.driver.BasicProcessWithCallBack;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Base of the aggregators that compile the results of many devices: it keeps each device's
 * clusters, newest first, under its MAC address, and its result-compiler timer calls
 * compileResults() every period. Subclasses send their results to the processes waiting for them.
 */
public abstract class AbstractResultAggregator extends BasicProcessWithCallBack {

	/** How the timer keeps its period: from each start (rate) or from each end (delay) of a compilation. */
	public enum SCHEDULE_OPTION {
		FIXED_RATE,
		FIXED_DELAY
	}

	protected final long mResultCompilerPeriodMs;
	protected List<ChannelDetails> mListOfChannels = new ArrayList<ChannelDetails>();
	/** Keep every cluster of a device, rather than only its latest. */
	protected boolean mUseBuffer = false;
	protected boolean mEnableScheduledTimer = false;
	protected SCHEDULE_OPTION mScheduleOption = SCHEDULE_OPTION.FIXED_RATE;
	protected String mTimeStampName;
	protected String mTimeStampFormat;
	protected String mDataName;
	protected String mDataFormat;
	protected Map<String, ConcurrentLinkedDeque<ObjectCluster>> mMapOfMostRecentReceivedOJCs = new ConcurrentHashMap<String, ConcurrentLinkedDeque<ObjectCluster>>();
	protected boolean mIsEnabledFilterByTimestamp = false;
	protected boolean useWriter = false;
	protected PrintWriter writer;
	private Timer mResultCompilerTimer;

	public AbstractResultAggregator(long resultCompilerPeriodMs) {
		mResultCompilerPeriodMs = resultCompilerPeriodMs;
	}

	public abstract void initialize(String timeStampName, ChannelDetails.CHANNEL_TYPE timeStampFormat, String dataName, ChannelDetails.CHANNEL_TYPE dataFormat);

	public abstract Object compileResults();

	public abstract void compileResultsStop();

	public abstract Object calculateAggregateResults();

	public abstract void resetTimeStamp();

	/** Puts the cluster at the head of its device's clusters. */
	public void updateMapOfOJCs(ObjectCluster ojc) {
		mMapOfMostRecentReceivedOJCs.putIfAbsent(ojc.getMacAddress(), new ConcurrentLinkedDeque<ObjectCluster>());
		ConcurrentLinkedDeque<ObjectCluster> ojcs = mMapOfMostRecentReceivedOJCs.get(ojc.getMacAddress());
		if (!mUseBuffer) {
			ojcs.clear();
		}
		ojcs.addFirst(ojc);
	}

	public String getDataName() {
		return mDataName;
	}

	public void setIsEnabledFilterByTimestamp(boolean isEnabledFilterByTimestamp) {
		mIsEnabledFilterByTimestamp = isEnabledFilterByTimestamp;
	}

	public synchronized void startTimerForResultCompiler() {
		stopTimerForResultCompiler();
		mResultCompilerTimer = new Timer("ResultCompiler", true);
		TimerTask compile = new TimerTask() {
			@Override
			public void run() {
				compileResults();
			}
		};
		if (mScheduleOption == SCHEDULE_OPTION.FIXED_DELAY) {
			mResultCompilerTimer.schedule(compile, mResultCompilerPeriodMs, mResultCompilerPeriodMs);
		} else {
			mResultCompilerTimer.scheduleAtFixedRate(compile, mResultCompilerPeriodMs, mResultCompilerPeriodMs);
		}
	}

	public synchronized void stopTimerForResultCompiler() {
		if (mResultCompilerTimer != null) {
			mResultCompilerTimer.cancel();
			mResultCompilerTimer = null;
		}
	}

	/** An aggregator only sends messages. */
	@Override
	protected void processMsgFromCallback(ShimmerMsg shimmerMsg) {
	}
}

/*
 * Extends the adaptive ECG-to-heart-rate module so that it prints the raw signal around each
 * detected beat as a MATLAB-style script on standard output. Each real-time call first runs the
 * parent's processing. It then appends the sample and its timestamp from the first associated
 * channel that has both to two parallel buffers. When the input cluster's inter-beat-interval
 * channel holds a positive value, the buffers are printed as numbered arrays with plot commands
 * that mark the peak timestamp, and are then cleared. Each printed block therefore covers the
 * samples since the previous beat.
 */
package com.elvazo.algorithms.ecgToHrAdaptive;

import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.driver.BasicProcessWithCallBack;
import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerMsg;

import java.util.ArrayList;
import java.util.Collection;

public class AdvanceECGAdaptiveModule extends ECGAdaptiveModule{
	/**
	 * Beat number used as the suffix of the printed variable names; it starts at 0 and is raised
	 * before printing, so the first block is Data1, TimeStamp1 and TimeStampPeak1.
	 */
	int count = 0;
	/**
	 * Parallel to mTSBufferArray: index i of both lists comes from the same call, and both lists
	 * are cleared together after each beat.
	 */
	ArrayList<Double> mECGBufferArray = new ArrayList<Double>();	
	ArrayList<Double> mTSBufferArray = new ArrayList<Double>();	

	
	public AdvanceECGAdaptiveModule(AlgorithmDetails ad) {
		super(ad);
	}
	
	@Override
	public AlgorithmResultObject processDataRealTime(ObjectCluster ojc) {
		// The parent's result is returned unchanged; the IBI and peak-timestamp channels below are
		// read from the input cluster ojc, not from this result.
		AlgorithmResultObject aro = super.processDataRealTime(ojc);
		Collection<FormatCluster> dataFormatsSignal;
		Collection<FormatCluster> dataFormatsTs;
		FormatCluster formatClusterSignal;
		FormatCluster formatClusterTimestamp;
		double ecgdata;
		double ts;
		ObjectCluster oj = (ObjectCluster) aro.mResult;
		// Only the first associated channel that has data is buffered and checked for a beat, as in
		// ECGAdaptiveModule, so each beat is printed once.
		for (String associatedChannel : mAlgorithmDetails.mListOfAssociatedSensorChannels){
			dataFormatsSignal = ojc.getCollectionOfFormatClusters(associatedChannel);
			dataFormatsTs = ojc.getCollectionOfFormatClusters(mTimeStampName);
			formatClusterTimestamp = ObjectCluster.returnFormatCluster(dataFormatsTs, mTimeStampFormat);
			formatClusterSignal = ObjectCluster.returnFormatCluster(dataFormatsSignal, mAlgorithmDetails.mChannelType.toString());
			if (formatClusterSignal!=null&&formatClusterTimestamp!=null){
				ecgdata = formatClusterSignal.mData;
				ts = formatClusterTimestamp.mData;
				// Appending before the IBI check means the sample of the beat call itself is the
				// last element of the printed block.
				mECGBufferArray.add(ecgdata);
				mTSBufferArray.add(ts);
			dataFormatsSignal = ojc.getCollectionOfFormatClusters(assembleIbiSignalName(channelIbi.mObjectClusterName));
			formatClusterSignal = ObjectCluster.returnFormatCluster(dataFormatsSignal, mAlgorithmDetails.mChannelType.toString());
			if (formatClusterSignal!=null){
				double ibidata = formatClusterSignal.mData;
				// A zero or negative IBI is not treated as a beat, so the buffers keep growing
				// until a positive value arrives.
				if (ibidata>0){
					count+=1;
					System.out.print("New Beat");
					System.out.println("");
					System.out.print("Data" + Integer.toString(count) + "=[");
					for (int i=0;i<mECGBufferArray.size();i++){
						System.out.print(mECGBufferArray.get(i) + ";");
					}
					System.out.println("];");
					System.out.print("TimeStamp" + Integer.toString(count) + "=[");
					for (int i=0;i<mTSBufferArray.size();i++){
						System.out.print(mTSBufferArray.get(i) + ";");
					}
					System.out.println("];");
					dataFormatsSignal = ojc.getCollectionOfFormatClusters(assembleHrPeakTsSignalName(channelHrPeakTs.mObjectClusterName));
					formatClusterSignal = ObjectCluster.returnFormatCluster(dataFormatsSignal, mAlgorithmDetails.mChannelType.toString());
					System.out.println("TimeStampPeak" + Integer.toString(count) + "=" + formatClusterSignal.mData);
					String data = "Data" + Integer.toString(count);
					String time = "TimeStamp" + Integer.toString(count);
					String ptime = "TimeStampPeak" + Integer.toString(count);
					System.out.println("plot("+ time + "," + data + ");");
					// Marks the peak with a red X: find returns the index where the timestamp
					// array equals the peak timestamp, e.g. if TimeStamp2 holds that value at
					// index 5, Data2(5) is plotted, so the two timestamp values must match
					// exactly.
					System.out.println("plot("+ptime+","+ data +"(find("+time+"=="+ptime+")),'Xr')");
					mECGBufferArray.clear();
					mTSBufferArray.clear();
				}
			}
			break;
			}
		}
		return aro;
	}
	
	public BasicProcessWithCallBack callBackObject = new BasicProcessWithCallBack() {
		@Override
		protected void processMsgFromCallback(ShimmerMsg shimmerMSG) {
		}
	};
	
}

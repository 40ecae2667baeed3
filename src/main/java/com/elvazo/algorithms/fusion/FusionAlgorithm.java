/*
 * Maps a pair of calibrated input values to a decision through a nested lookup table, and holds
 * recent high (2) and medium (1) decisions for mHoldPeriodInms. A subclass fills decisionMap with
 * add2DDecisionsToMap and points the static row, column and output channel details at its own
 * channels. processFusionData then reads those two channels and the system timestamp from a
 * cluster, runs processData and writes the decision to the output channel. The hold timestamps
 * persist across calls, so a result depends on the calls made before it.
 */
package com.elvazo.algorithms.fusion;

import com.elvazo.driver.Configuration;
import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.Collection;
import java.util.HashMap;

public abstract class FusionAlgorithm {
	
	ObjectCluster obj;
	/**
	 * The outer key is the row value and the inner key is the column value. Lookups box the double
	 * arguments to Double, so a key stored from the int 2 matches a lookup of 2.0.
	 */
	HashMap<Double, HashMap<Double, Double>> decisionMap = new HashMap<Double, HashMap<Double, Double>>();
	
	/**
	 * These are static, so every instance shares them and the last setter call wins.
	 */
	public static ChannelDetails row;
	public static ChannelDetails col;
	public static ChannelDetails out;
	
	public int mHoldPeriodInms=1000;
	/**
	 * Both start at 0. Until a high decision is recorded, any call with a timestamp below
	 * mHoldPeriodInms returns 2.
	 */
	public double mHighResponseTimeStamp=0;
	public double mMediumResponseTimeStamp=0;
	public int mSampleCount=0;


	public FusionAlgorithm (){
		
	}
	
	public void add2DDecisionsToMap(double row,double column,double result) {
		
		// create the row map if it does not exist yet
		if(decisionMap.get(row)==null) {
			HashMap<Double,Double> rowMap = new HashMap<Double, Double>();
			rowMap.put(column,result);
			decisionMap.put(row, rowMap);
			
		}else {
			decisionMap.get(row).put(column, result);
		}
		
	}
	
	public void setRowChannelDetails(ChannelDetails cd) {
		
		row = cd;
	}
	
	public void setColumnChannelDetails(ChannelDetails cd) {
		
		col = cd;
	}
	
	public void setOutputChannelDetails(ChannelDetails cd) {
		
		out = cd;
	}
	
	abstract void initialize2dDecisionMap();
	

	/**
	 * Sends a single cluster, or each element of an array, to processFusionData(ObjectCluster),
	 * which a subclass may override. The returned clusters are discarded, and an argument of any
	 * other type is ignored.
	 */
	public void processFusionData(Object ojcObject) {
		
		if (ojcObject instanceof ObjectCluster){
			ObjectCluster ojc = (ObjectCluster)ojcObject;
			processFusionData(ojc);	
		} else if (ojcObject instanceof ObjectCluster[]){
			ObjectCluster[] ojcArray = (ObjectCluster[])ojcObject;
			for(ObjectCluster ojc : ojcArray){
				processFusionData(ojc);	
			}
			return;
		}

	}
	
	/**
	 * Returns false only when the row channel's calibrated value is NaN.
	 */
	public boolean hasValidData(ObjectCluster objc) {
		double rowValue = objc.getFormatClusterValue(row,ChannelDetails.CHANNEL_TYPE.CAL);
		double colValue = objc.getFormatClusterValue(col,ChannelDetails.CHANNEL_TYPE.CAL);
		if(Double.isNaN(rowValue)){
			return false;
		} else {
			return true;
		}
	}
	
	public ObjectCluster processFusionData(ObjectCluster objc) {

		double rowValue = objc.getFormatClusterValue(row,ChannelDetails.CHANNEL_TYPE.CAL);
		double colValue = objc.getFormatClusterValue(col,ChannelDetails.CHANNEL_TYPE.CAL);	
		
		double result = -1;
		
		// A missing input returns the cluster as it came in, without an output channel.
		if(Double.isNaN(rowValue)||Double.isNaN(colValue)) {
			result = -1;
		} else {
			
			Collection<FormatCluster> timeFormats = objc.getCollectionOfFormatClusters(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP);
			FormatCluster formatClusterTime=ObjectCluster.returnFormatCluster(timeFormats,ChannelDetails.CHANNEL_TYPE.CAL.toString()); 

			// Any exception here, including a pair missing from decisionMap, is printed and makes
			// the method return null.
			try {
				result = processData(rowValue, colValue, formatClusterTime.mData);
				objc.addCalDataToMap(out, result);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return objc;
	}
	/**
	 *	perform 2D decision making  
	 */
	public double processData(double gsr, double hrv, double timeStamp) throws Exception {
		
		mSampleCount++;
		
		double result=-1;
		if(gsr!=-1 && hrv!=-1) {
			// An unknown GSR row makes get(gsr) return null, so this line throws
			// NullPointerException. An unknown HRV column throws the plain Exception.
			if(decisionMap.get(gsr).get(hrv)==null) {
				throw new Exception();
			} else {
				result = decisionMap.get(gsr).get(hrv);
				if(result==2) {
					mHighResponseTimeStamp = timeStamp;
				} else if (result == 1) {
					mMediumResponseTimeStamp = timeStamp;
				}
			}
		} else {
			result = -1;
		}	
		// This is the hold step, and the strict > means a timestamp exactly mHoldPeriodInms after
		// the last high decision is no longer held. With the default 1000, table decisions 1, 0,
		// 1, 0, 0 at times 0, 500, 800, 1100 and 1900 give 2, 2, 2, 1, 0. The initial high
		// timestamp 0 holds 2 below 1000, then the medium decision at 800 holds 1 until 1800.
		if((mHoldPeriodInms>timeStamp-mHighResponseTimeStamp)) {
			
			result = 2;
		}if((mHoldPeriodInms>timeStamp-mMediumResponseTimeStamp)&&(result!=2)) {
			
			result = 1;
		}
		return result;
	}

	
	public HashMap<Double, HashMap<Double, Double>> getDecisionMap() {
		return decisionMap;
	}

	
}

/*
 * Routes incoming ObjectClusters, singly or as an array, to one GSRHRVFusionAlgorithm per device
 * MAC address. Each per-device instance is created on that device's first valid sample. The shared
 * instance only screens clusters through hasValidData. clearAlgorithms empties the map, so later
 * samples start new per-device instances; any input that is not a cluster or cluster array is
 * ignored.
 */
package com.elvazo.algorithms.fusion;

import com.elvazo.driver.ObjectCluster;

import java.util.HashMap;

public class MultipleDeviceGSRHRVFusionAlgorithm {

	private GSRHRVFusionAlgorithm mGSRHRVFusionAlgorithm = new GSRHRVFusionAlgorithm();
	
	
	/**
	 * Keyed by getMacAddress, so clusters from different devices never share fusion state; a newly
	 * created instance processes its first sample before it is stored.
	 */
	HashMap<String,GSRHRVFusionAlgorithm> mMapOfFusionAlgorithms = new HashMap<String, GSRHRVFusionAlgorithm>();
	
	public void processFusionData(Object ojcObject){
		
		if (ojcObject instanceof ObjectCluster)
		{
			ObjectCluster ojc = (ObjectCluster) ojcObject;
			
			processData(ojc);
		}
		else if (ojcObject instanceof ObjectCluster[])
		{
			ObjectCluster[] ojcArray = (ObjectCluster[]) ojcObject;
			for (ObjectCluster ojc:ojcArray){
				processData(ojc);
			}
		}
		else
		{
			return;
		}
	}
	
	public void processData(ObjectCluster ojc){
		//if it's GSR data
		
		if (mGSRHRVFusionAlgorithm.hasValidData(ojc)) {
			if (mMapOfFusionAlgorithms.containsKey(ojc.getMacAddress())){
				mMapOfFusionAlgorithms.get(ojc.getMacAddress()).processFusionData(ojc);
			} else {
				GSRHRVFusionAlgorithm gsrHRVFusionAlgorithm = new GSRHRVFusionAlgorithm();
				gsrHRVFusionAlgorithm.processFusionData(ojc);
				mMapOfFusionAlgorithms.put(ojc.getMacAddress(), gsrHRVFusionAlgorithm);
			}
		}
		
	}
	
	public void clearAlgorithms(){
		mMapOfFusionAlgorithms.clear();
	}

}

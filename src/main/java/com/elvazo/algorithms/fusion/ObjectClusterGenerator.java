/*
 * Builds ObjectClusters for fusion code in two ways. One is a single working cluster whose
 * calibrated channels are filled by name. The other is arrays of fresh clusters, each carrying a
 * MAC address, one calibrated value and a system timestamp. Names must be registered with
 * addChannelDetailToMap before addCalDataToObjectCluster or getDataFromExternalObjectCluster look
 * them up in the shared map, while the array builders take a ChannelDetails directly. Random
 * addresses come from getRandomMacAddress, and the random-data builders draw one integer value per
 * cluster.
 */
package com.elvazo.algorithms.fusion;

import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Builds ObjectClusters with channel data, e.g. single or random calibrated values for a set of (random) MAC addresses.
 */


public class ObjectClusterGenerator {
	/**
	 * Working cluster filled by addCalDataToObjectCluster; createNewObjectCluster replaces it
	 * rather than clearing it.
	 */
	ObjectCluster objc;
	/**
	 * Maps an object-cluster channel name to its details; registering the same name again
	 * overwrites the earlier entry.
	 */
	HashMap<String,ChannelDetails> channelDetailsMap = new HashMap<String,ChannelDetails>();
	
	public ObjectClusterGenerator(int arrayDataLength){
		objc = new ObjectCluster();
		objc.createArrayData(arrayDataLength);
	}
	
	public void addChannelDetailToMap(String objectClusterName,String guiName, String defaultCalibratedUnits, boolean hasCalChannelType, boolean hasUncalChannelType,boolean hasDerivedChannelType){
		// Types are added in the fixed order CAL, UNCAL, DERIVED; with all three flags false the
		// channel gets an empty type list.
		ArrayList<ChannelDetails.CHANNEL_TYPE> listOfChannelTypes = new ArrayList<ChannelDetails.CHANNEL_TYPE>();
		if (hasCalChannelType){
			listOfChannelTypes.add(ChannelDetails.CHANNEL_TYPE.CAL);
		}
		if (hasUncalChannelType){
			listOfChannelTypes.add(ChannelDetails.CHANNEL_TYPE.UNCAL);
		}
		if (hasDerivedChannelType){
			listOfChannelTypes.add(ChannelDetails.CHANNEL_TYPE.DERIVED);
		}
		
		ChannelDetails channelDetails = new ChannelDetails(objectClusterName,guiName,defaultCalibratedUnits,listOfChannelTypes);
		channelDetailsMap.put(objectClusterName, channelDetails);
		
		
	}
	
	public void addCalDataToObjectCluster(String channelObjectClusterName, double data){
		// A name that was never registered yields null from the map, and that null is passed on to
		// addCalData as is.
		objc.addCalData(channelDetailsMap.get(channelObjectClusterName), data);
	}
	
	public ObjectCluster getObjectCluster(){
		return objc;
	}
	
	public double getDataFromExternalObjectCluster(String channelObjectClusterName, ObjectCluster objectCluster, ChannelDetails.CHANNEL_TYPE channelType){
		// Works on any cluster, using the details registered in this generator under the given
		// name together with the requested channel type.
		return objectCluster.getFormatClusterValue(channelDetailsMap.get(channelObjectClusterName),channelType);
	}
	
	public void createNewObjectCluster(int arrayDataLength){
		// Clusters handed out earlier by getObjectCluster keep their data, since a new object
		// takes the field's place.
		objc = new ObjectCluster();
		objc.createArrayData(arrayDataLength);
	}
	
	public ObjectCluster[] createArrayOfObjectClustersRandomMacSingleData(int arrayLength, ChannelDetails channelDetails,double data){
		ObjectCluster[] arrayObjc = new ObjectCluster[arrayLength];
		for (int i=0;i<arrayObjc.length;i++){
			ObjectCluster objectCluster = new ObjectCluster();
			// Each cluster is sized for 10 data entries whatever arrayLength is; arrayLength only
			// sets how many clusters are made.
			objectCluster.createArrayData(10);
			objectCluster.setMacAddress(getRandomMacAddress());
			objectCluster.addCalData(channelDetails, data);
			// Stored as a CAL channel with unit "s" holding System.currentTimeMillis, read
			// separately for each cluster, so clusters in one array can carry different times.
			objectCluster.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, ChannelDetails.CHANNEL_TYPE.CAL.toString(), "s", System.currentTimeMillis());
			arrayObjc[i]= objectCluster;
		}
		return arrayObjc;
	}
	
	private String getRandomMacAddress(){
	Random random = new Random();
    byte[] macAddr = new byte[6];
    random.nextBytes(macAddr);
    macAddr[0] = (byte)(macAddr[0] & (byte)254);  //clearing the lowest bit of the first byte to make it unicast
    StringBuilder sb = new StringBuilder(18);
    // Each byte prints as two lowercase hex digits joined by colons, e.g. 0a:ff:..., 17 characters
    // in all; %x on a negative byte prints its unsigned value, so no minus sign appears.
    for (byte b : macAddr) {
        if (sb.length() > 0)
            sb.append(":");
        sb.append(String.format("%02x", b));
    }
	return sb.toString();
	}
	
	public ObjectCluster[] createArrayOfObjectClustersFromMacSingleData(String[] addressArray, ChannelDetails channelDetails,double data,double tsdata){
		ObjectCluster[] arrayObjc = new ObjectCluster[addressArray.length];
		for (int i=0;i<addressArray.length;i++){
			ObjectCluster objectCluster = new ObjectCluster();
			objectCluster.createArrayData(10);
			objectCluster.setMacAddress(addressArray[i]);
			objectCluster.addCalData(channelDetails, data);
			objectCluster.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP,  ChannelDetails.CHANNEL_TYPE.CAL.toString(), "s", tsdata);
			arrayObjc[i]= objectCluster;
		}
		return arrayObjc;
	}
	
	public ObjectCluster[] createArrayOfObjectClustersFromMacSingleData(String[] addressArray, ChannelDetails channelDetails,double data){
		// The argument is a long, so this call resolves to the long overload below, not the
		// double-timestamp one above.
		return createArrayOfObjectClustersFromMacSingleData(addressArray, channelDetails,data,System.currentTimeMillis());
	}
	
	public ObjectCluster[] createArrayOfObjectClustersFromMacSingleData(String[] addressArray, ChannelDetails channelDetails, double data,long systemTimeInMs){
		ObjectCluster[] arrayObjc = new ObjectCluster[addressArray.length];
		for (int i=0;i<addressArray.length;i++){
			ObjectCluster objectCluster = new ObjectCluster();
			objectCluster.createArrayData(10);
			objectCluster.setMacAddress(addressArray[i]);
			objectCluster.addCalData(channelDetails, data);
			objectCluster.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP,  ChannelDetails.CHANNEL_TYPE.CAL.toString(), "s", systemTimeInMs);
			arrayObjc[i]= objectCluster;
		}
		return arrayObjc;
	}
	
	public ObjectCluster[] createArrayOfObjectClustersFromMacRandomData(String[] addressArray, ChannelDetails channelDetails, double lowerBound, double upperBound){
		ObjectCluster[] arrayObjc = new ObjectCluster[addressArray.length];
		for (int i=0;i<addressArray.length;i++){
			ObjectCluster objectCluster = new ObjectCluster();
			objectCluster.createArrayData(10);
			objectCluster.setMacAddress(addressArray[i]);
			// Bounds are truncated to int and the upper bound is exclusive: lowerBound 1.9 and
			// upperBound 5.7 give values 1 to 4. Equal truncated bounds make nextInt throw
			// IllegalArgumentException.
			int randomValue = ThreadLocalRandom.current().nextInt((int)lowerBound, (int)upperBound );
			objectCluster.addCalData(channelDetails, randomValue);
			objectCluster.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP,  ChannelDetails.CHANNEL_TYPE.CAL.toString(), "s", System.currentTimeMillis());
			arrayObjc[i]= objectCluster;
		}
		return arrayObjc;
	}
	
	public ObjectCluster[] createArrayOfObjectClustersFromMacRandomData(String[] addressArray, ChannelDetails channelDetails, double lowerBound, double upperBound, long systemTimeInMs){
		ObjectCluster[] arrayObjc = new ObjectCluster[addressArray.length];
		for (int i=0;i<addressArray.length;i++){
			ObjectCluster objectCluster = new ObjectCluster();
			objectCluster.createArrayData(10);
			objectCluster.setMacAddress(addressArray[i]);
			// Same integer draw as the overload above, but every cluster in the array shares the
			// caller's timestamp.
			int randomValue = ThreadLocalRandom.current().nextInt((int)lowerBound, (int)upperBound );
			objectCluster.addCalData(channelDetails, randomValue);
			objectCluster.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP,  ChannelDetails.CHANNEL_TYPE.CAL.toString(), "s", systemTimeInMs);
			arrayObjc[i]= objectCluster;
		}
		return arrayObjc;
	}
	
	public ArrayList<String> createListOfRandomMacAddresses(int numOfAddresses){
		//create a list of random mac addresses of length numOfAddresses
		ArrayList<String> randomAddressList = new ArrayList<String>();
		// Addresses are drawn independently and not compared with each other, so the list is not
		// guaranteed to be free of duplicates.
		for (int i=0;i<numOfAddresses;i++){
			randomAddressList.add(getRandomMacAddress());
		}
		return randomAddressList;
	}
	
	public String[] createArrayOfRandomMacAddresses(int numOfAddresses){
		//create an array of random mac addresses of length numOfAddresses
		ArrayList<String> randomAddressList = createListOfRandomMacAddresses(numOfAddresses);
		String[] randomAddressArray = new String[randomAddressList.size()];
		// The array is presized to the list, so toArray fills and returns that same array.
		return randomAddressList.toArray(randomAddressArray);
	}
	
	public ChannelDetails getChannelDetailFromMap(String key){
		return channelDetailsMap.get(key);
	}
	
	
}

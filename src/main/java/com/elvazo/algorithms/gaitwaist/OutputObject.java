package com.elvazo.algorithms.gaitwaist;

import java.util.ArrayList;
import java.util.List;

/**
 * Object used to store the read data
 *
 */
public class OutputObject {
	
	//Time
	public List<Double> mTimestamp;
	public List<Double> mRTC;
	public List<Double> mRTCSyn;

	//Accelerometer
	public List<Double> mLNAccX;
	public List<Double> mLNAccY;
	public List<Double> mLNAccZ;
	public List<Double> mGyroX;
	public List<Double> mGyroY;
	public List<Double> mGyroZ;
	public List<Double> mWRAccX;
	public List<Double> mWRAccY;
	public List<Double> mWRAccZ;
	public List<Double> mMagX;
	public List<Double> mMagY;
	public List<Double> mMagZ;
	public List<String> mDate;
	
	/**
	 * Seconds since the first sample of a chunk; filled by MainDetectGait and left empty by
	 * MainCountSteps.
	 */
	public List<Double> mSecondCounterZero;
	
		
	//  Constructor
	public OutputObject(){
		//Time
		mTimestamp = new ArrayList<Double>();
		mRTC =  new ArrayList<Double>();
		mRTCSyn =  new ArrayList<Double>();

		//Accelerometer
		mLNAccX =  new ArrayList<Double>();
		mLNAccY =  new ArrayList<Double>();
		mLNAccZ =  new ArrayList<Double>();
		mGyroX =  new ArrayList<Double>();
		mGyroY =  new ArrayList<Double>();
		mGyroZ =  new ArrayList<Double>();
		mWRAccX =  new ArrayList<Double>();
		mWRAccY =  new ArrayList<Double>();
		mWRAccZ =  new ArrayList<Double>();
		mMagX =  new ArrayList<Double>();
		mMagY =  new ArrayList<Double>();
		mMagZ =  new ArrayList<Double>();
		mDate = new ArrayList<String>();
		
		mSecondCounterZero = new ArrayList<Double>();
	}
	
	/** 
	 * My print function
	 * 
	 * @param n: number of elements to print
	 */
	public void printNelements(int n){
		
		// n is clamped to mTimestamp; a list that holds fewer entries, such as the ones the step
		// counter leaves empty, gets an empty cell. A negative n prints nothing.
		if(n > mTimestamp.size())
			n = mTimestamp.size();
		
		// Column order matches the order values are appended on each row.
		String s = "TS \t RTC \t RTC SYNC \t LNACCX \t LNACCY \t LNACCZ \t GYROX \t GYROY \t GYROZ "
				+ "\t WRACCX \t WRACCY \t WRACCZ \t MAGX \t MAGY \t MAGZ \t DATE \t SECONDS";
		System.out.println(s);
		for(int  i = 0; i < n; i++){
			s = "";
			s+= cell(mTimestamp, i);
			s+= cell(mRTC, i);
			s+= cell(mRTCSyn, i);
			
			s+= cell(mLNAccX, i);
			s+= cell(mLNAccY, i);
			s+= cell(mLNAccZ, i);
			s+= cell(mGyroX, i);
			s+= cell(mGyroY, i);
			s+= cell(mGyroZ, i);
			s+= cell(mWRAccX, i);
			s+= cell(mWRAccY, i);
			s+= cell(mWRAccZ, i);
			s+= cell(mMagX, i);
			s+= cell(mMagY, i);
			s+= cell(mMagZ, i);
			s+= cell(mDate, i);
			s+= cell(mSecondCounterZero, i);
			System.out.println(s);
		}
	}

	private static String cell(List<?> list, int i){
		return (i < list.size() ? list.get(i) : "") + "\t";
	}
}

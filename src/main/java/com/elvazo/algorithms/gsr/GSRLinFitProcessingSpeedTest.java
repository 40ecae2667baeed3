package com.elvazo.algorithms.gsr;

import java.util.ArrayList;

public class GSRLinFitProcessingSpeedTest {

		
	public static void main(String[] args) {		
		// Every task gets this one start time, taken before any task is created or started.
		long starttime = System.nanoTime();
		
		int TOTALTASKNUM = 30;
		
        
		ArrayList<SplitWindowRunnableTest> ar= new ArrayList<SplitWindowRunnableTest>();
		
		for (int i=0; i<TOTALTASKNUM;i++){
			SplitWindowRunnableTest R1 = new SplitWindowRunnableTest(starttime);
			ar.add(R1);
		}
    	
		
		for(SplitWindowRunnableTest rd: ar)
			rd.start();

	}

}

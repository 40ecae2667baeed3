/*
 * Builds thirty SplitWindowRunnableTest tasks that share one System.nanoTime() start reference,
 * and starts any of them only after all have been created.
 */
package com.elvazo.algorithms.gsr;

import java.util.ArrayList;

public class GSRLinFitProcessingSpeedTest {

		
	public static void main(String[] args) {		
		long starttime = System.nanoTime();
		
		int totalTaskNum = 30;
		
        
		ArrayList<SplitWindowRunnableTest> tasks= new ArrayList<SplitWindowRunnableTest>();
		
		for (int i=0; i<totalTaskNum;i++){
			SplitWindowRunnableTest task = new SplitWindowRunnableTest(starttime);
			tasks.add(task);
		}
    	
		
		for(SplitWindowRunnableTest task: tasks)
			task.start();

	}

}

/*
 * Feeds MovingWindowAverage a 5 Hz stream of readings and checks both when it outputs and what it
 * outputs. Each test adds 999 samples. Output must be null while the accumulated time is at most 5
 * seconds, and a Double after that. Constant or alternating inputs must average to their midpoint.
 * The last test changes one of the alternating values mid-run and checks that the average follows.
 */
package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.util.MovingWindowAverage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ADV_API_00014_MovingWindow {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testWindow() {
		
		double freq=5;
		double period = 1/freq;
		MovingWindowAverage mva = new MovingWindowAverage(5, freq, true);
		double t=0;
		for(int cnt=1;cnt<1000;cnt++){
			t=t+period;
			Object output;
			double heartrate=60;
			output= mva.addData(t, heartrate);
			// With a constant 60 the test checks only the null or non-null timing, not the value
			// returned.
			assert(((output==null)&&(t<=5)) || ((output!=null)&&(t>5)));
			
		}
	}
	
	@Test
	public void testWindowAvgWithChanges() {
		double heartrate1 = 60;
		double heartrate2 = 64;
		double freq=5;
		double period = 1/freq;
		MovingWindowAverage mva = new MovingWindowAverage(5, freq, true);
		double t=0;
		for(int cnt=1;cnt<1000;cnt++){
			t=t+period;
			Object output = null;
			// Even counts feed heartrate1 and odd counts heartrate2, so the window holds
			// alternating 60 and 64 values whose mean of 62 sits inside the 61 to 63 bound.
			if(cnt%2==0)
				output= mva.addData(t, heartrate1);
			else
				output= mva.addData(t, heartrate2);
			assert(((output==null)&&(t<=5)) || ((output!=null)&&(t>5)));
			if(output != null){
				double heartrateValue = (Double) output;
				assert(heartrateValue < 63 && heartrateValue > 61);
			}
			
		}
	}
	@Test
	public void testWindowAvgWithBigChanges() {
		double heartrate1 = 60;
		double heartrate2 = 70;
		double freq=5;
		double period = 1/freq;
		MovingWindowAverage mva = new MovingWindowAverage(5, freq, true);
		double t=0;
		for(int cnt=1;cnt<1000;cnt++){
			t=t+period;
			Object output = null;
			if(cnt%2==0)
				output= mva.addData(t, heartrate1);
			else
				output= mva.addData(t, heartrate2);
			assert(((output==null)&&(t<=5)) || ((output!=null)&&(t>5)));
			if(output != null){
				double heartrateValue = (Double) output;
				// Alternating 60 and 70 average to 65.
				assert(heartrateValue < 66 && heartrateValue > 64);
			}
			
		}
	}

	@Test
	public void testWindowAvgWithChangesConstantly() {
		double heartrate1 = 60;
		double heartrate2 = 70;
		double freq=5;
		double period = 1/freq;
		MovingWindowAverage mva = new MovingWindowAverage(5, freq, true);
		double t=0;
		for(int cnt=1;cnt<1000;cnt++){
			t=t+period;
			Object output = null;
			if(cnt%2==0)
				output= mva.addData(t, heartrate1);
			else
				output= mva.addData(t, heartrate2);
			assert(((output==null)&&(t<=5)) || ((output!=null)&&(t>5)));
			if(output != null){
				double heartrateValue = (Double) output;
				// Up to cnt 200 the mean is 65. After heartrate2 becomes 80 it is (60+80)/2 = 70,
				// and after heartrate1 also becomes 80 it is 80. Counts 201 to 220 and 400 to 440
				// are not checked, which gives the window time to fill with the new values.
				if(cnt<=200){
					assert(heartrateValue < 66 && heartrateValue > 64);					
				}
				else if((cnt > 220)&&(cnt < 400)){
					assert(heartrateValue < 71 && heartrateValue > 69);
				}
				else if(cnt > 440){
					assert(heartrateValue < 81 && heartrateValue > 79);
				}
			}
			if(cnt == 200){
				heartrate2 = 80;
			}
			if(cnt == 400){
				heartrate1 = 80;
			}
		}
	}

}

/*
 * JUnit tests that feed synthetic heart-rate streams sampled at 5 Hz into HRVReactionDetector and
 * check each result. Most tests alternate two heart rates on odd and even samples. Variants drop
 * samples at random, leave a long gap, change rates or threshold factors mid-stream, or draw
 * random rates. Every call must return null while the timestamp is at most the 5 s window and a
 * non-null Double after it; that value is then compared with 1 or 0, as the class comment defines.
 * The checks are Java assert statements, which only fail when the JVM runs with assertions
 * enabled.
 */
package com.elvazo.algorithms.hrv;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

public class ADV_API_00020_HRVReactionDetector {

	/*
	 * test working of the HRV processing part
	 * assert 0: no HRV response
	 * assert 1: HRV response
	 */

	
	@Test
	public void testLowVariability() {		
		
		double averageHeartRate = 60;
		double highHeartRate = 61;
		double samplingRate = 5;
		
		double windowLength = 5;

		// dt is 0.2 s, so the timestamp passes the 5 s window after about 25 samples, and 999
		// samples span about 199.8 s.
		double dt = 1.0/samplingRate;

		// The first argument equals windowLength, and the detector is driven only through addData.
		HRVReactionDetector hrvDetector = new HRVReactionDetector(5, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			// Odd i sends highHeartRate and even i sends averageHeartRate, so the stream runs 61,
			// 60, 61, 60 and so on.
			if( (i%2) == 0) {
				obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
			}else{
				obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
			}
			// Together these two ifs accept only two cases: a null result with timeStamp <=
			// windowLength, or a non-null result with timeStamp > windowLength. Any other pairing
			// reaches assert(false).
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}
			// Once past the window, alternating 60 and 61 must give 1.
			if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
				double result = ((Double)obj).doubleValue();
				if (result != 1) {
					assert(false);
				}
			}
		}
		
		
	}
	
	@Test
	public void testHighVariability() {		
		
		double averageHeartRate = 60;
		double highHeartRate = 70;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(5, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if( (i%2) == 0) {
				obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
			}else{
				obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
			}
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}
			if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
				double result = ((Double)obj).doubleValue();
				// A 10 beats-per-minute swing, 60 and 70, must also give 1.
				if (result != 1) {
					assert(false);
				}
			}
		}
		
		
	}
	
	
	@Test
	public void testLowVariabilityWithPacketLost() {
		//testing if detector can handle packet loss
		
		double averageHeartRate = 60;
		double highHeartRate = 61;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		// The constructor takes the windowLength variable here rather than the literal 5; the
		// value is the same.
		HRVReactionDetector hrvDetector = new HRVReactionDetector(windowLength, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			// Each sample is sent with probability 0.7, and i == 1 is always sent so the detector
			// always gets a first sample. Skipped samples still advance timeStamp, so the detector
			// sees irregular gaps between timestamps.
			if ((Math.random() < 0.7) || (i==1)) {
				if( (i%2) == 0) {
					obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
				}else{
					obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
				}
				// Both rules are checked only for samples actually sent, at their own timestamps.
				if ((obj == null && (timeStamp <= windowLength)) == false) {	
					if(!((obj != null) && (timeStamp > windowLength))) {
						assert(false);
					}
				}
				if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
					double result = ((Double)obj).doubleValue();
					if (result != 1) {
						assert(false);
					}
				}
			}
		}
		
		
	}
	
	@Test
	public void testHighVariabilityWithPacketLost() {
		
		double averageHeartRate = 60;
		double highHeartRate = 75;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(windowLength, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if ((Math.random() < 0.7) || (i==1)) {
				if( (i%2) == 0) {
					obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
				}else{
					obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
				}
				if ((obj == null && (timeStamp <= windowLength)) == false) {	
					if(!((obj != null) && (timeStamp > windowLength))) {
						assert(false);
					}
				}
				if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
					double result = ((Double)obj).doubleValue();
					// With random loss, a 60/75 alternation must still give 1.
					if (result != 1) {
						assert(false);
					}
				}
			}
		}
		
		
	}
	
	
	@Test
	public void testwithGrossPacketLoss() {
		
		double averageHeartRate = 60;
		double highHeartRate = 75;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		// The first phase is the plain 60/75 alternation with full checks.
		HRVReactionDetector hrvDetector = new HRVReactionDetector(windowLength, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if( (i%2) == 0) {
				obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
			}else{
				obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
			}
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}
			if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
				double result = ((Double)obj).doubleValue();
				if (result != 1) {
					assert(false);
				}
			}
		}
		
		// Nothing is sent for 999 steps, so timeStamp moves about 199.8 s past the last sample the
		// detector received.
		for (int i=1001;i<2000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if( (i%100) == 0) {
				
			}else{
				
			}
			
		
		}
		
		for (int i=2001;i<3000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if( (i%2) == 0) {
				obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
			}else{
				obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
			}
			
			// Checks resume only after 80 samples, 16 s at dt 0.2. By then timeStamp is far above
			// windowLength, so every checked result must be non-null and equal to 1.
			if (i>2080) {
				if ((obj == null && (timeStamp <= windowLength)) == false) {	
					if(!((obj != null) && (timeStamp > windowLength))) {
						assert(false);
					}
				}
				if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
					double result = ((Double)obj).doubleValue();
					if (result != 1) {
						assert(false);
					}
				}
			}
		
		}
		
		
	}
	
	
	@Test
	public void testNoHRVResponseWithPacketLost() {			
		
		double averageHeartRate = 60;
		double highHeartRate = 65;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(windowLength, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if ((Math.random() < 0.7) || (i==1)) {
				if( (i%2) == 0) {
					obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
				}else{
					obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
				}
				if ((obj == null && (timeStamp <= windowLength)) == false) {	
					if(!((obj != null) && (timeStamp > windowLength))) {
						assert(false);
					}
				}
				if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
					double result = ((Double)obj).doubleValue();
					// A 60/65 alternation with random loss must give 0, unlike the 60/61, 60/70
					// and 60/75 streams above, which expect 1.
					if (result != 0) {
						assert(false);
					}
				}
			}
		}
		
		
	}
	
	
	@Test
	public void testNoHRVResponse() {

		double averageHeartRate = 60;
		double highHeartRate = 65;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(5, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if( (i%2) == 0) {
				obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
			}else{
				obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
			}
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}
			if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
				double result = ((Double)obj).doubleValue();
				if (result != 0) {
					assert(false);
				}
			}
		}
		
		
	}
	
	@Test
	public void testNoHRVResponseWithSwitchesBetweenResponseType() {

		double averageHeartRate = 60;
		double highHeartRate = 65;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(5, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if( (i%2) == 0) {
				obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
			}else{
				obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
			}
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}
			if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
				double result = ((Double)obj).doubleValue();
				// After each change at i = 500, 700, 900 and 950, the next 25 samples are left
				// unchecked; that is the 5 s window at dt 0.2.
				if (i <= 500) {
					if (result != 0) {
						assert(false);
					}
				}else if((i > 525) && (i <= 700)){
					if (result != 1) {
						assert(false);
					}
				}else if((i > 725) && (i <= 900)){
					if (result != 1) {
						assert(false);
					}
				}else if((i > 925) && (i <= 950)){
					if (result != 0) {
						assert(false);
					}
				}else if((i > 975)) {
					if (result != 1) {
						assert(false);
					}
				}
			}
			// Each change takes effect from the next sample. 60/100 expects 1, 60/61 expects 1,
			// the return to 60/65 expects 0, and 50/65 expects 1.
			if (i==500) {
				highHeartRate = 100;
			}
			if (i==700) {
				highHeartRate = 61;
			}
			if (i==900) {
				highHeartRate = 65;
			}
			if (i==950) {
				averageHeartRate = 50;
			}
		}
		
		
	}
	
	
	
	@Test
	public void testNoHRVResponseWithSwitchInHighResponseLimits() {

		double averageHeartRate = 60;
		double highHeartRate = 65;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(5, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if( (i%2) == 0) {
				obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
			}else{
				obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
			}
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}
			if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
				double result = ((Double)obj).doubleValue();
				if (i <= 500) {
					if (result != 0) {
						assert(false);
					}
				}else if((i > 525) && (i <= 700)){
					if (result != 1) {
						assert(false);
					}
				}else if((i > 725) && (i <= 900)){
					if (result != 1) {
						assert(false);
					}
				}else if((i > 925) && (i <= 950)){
					if (result != 0) {
						assert(false);
					}
				}else if((i > 975)) {
					if (result != 1) {
						assert(false);
					}
				}
			}
			if (i==500) {
				// Heart rates stay at 60/65 and only the high factor changes. It becomes 0.05 at i
				// = 500 (expects 1), is set to 0.05 again at 700 (still 1), becomes 0.2 at 900
				// (expects 0), and returns to 0.05 at 950 (expects 1).
				hrvDetector.setHighThresholdFactor(0.05);
			}
			if (i==700) {
				hrvDetector.setHighThresholdFactor(0.05);
			}
			if (i==900) {
				hrvDetector.setHighThresholdFactor(0.2);
			}
			if (i==950) {
				hrvDetector.setHighThresholdFactor(0.05);
			}
		}
		
		
	}
	
	
	@Test
	public void testNoHRVResponseWithSwitchInLowResponseLimits() {

		double averageHeartRate = 60;
		double highHeartRate = 65;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(5, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			if( (i%2) == 0) {
				obj = hrvDetector.addData(timeStamp,(double)averageHeartRate );
			}else{
				obj = hrvDetector.addData(timeStamp,(double)highHeartRate);
			}
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}
			if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
				double result = ((Double)obj).doubleValue();
				if (i <= 500) {
					if (result != 0) {
						assert(false);
					}
				}else if((i > 525) && (i <= 700)){
					if (result != 1) {
						assert(false);
					}
				}else if((i > 725) && (i <= 900)){
					if (result != 1) {
						assert(false);
					}
				}else if((i > 925) && (i <= 950)){
					if (result != 0) {
						assert(false);
					}
				}else if((i > 975)) {
					if (result != 1) {
						assert(false);
					}
				}
			}
			if (i==500) {
				// Only the low factor changes here. It becomes 0.1 at i = 500 (expects 1), is set
				// to 0.1 again at 700 (still 1), becomes 0.03 at 900 (expects 0), and returns to
				// 0.1 at 950 (expects 1).
				hrvDetector.setLowThresholdFactor(0.1);
			}
			if (i==700) {
				hrvDetector.setLowThresholdFactor(0.1);
			}
			if (i==900) {
				hrvDetector.setLowThresholdFactor(0.03);
			}
			if (i==950) {
				hrvDetector.setLowThresholdFactor(0.1);
			}
		}
		
		
	}

	
	@Test
	public void testNoHRVResponseRandomHR() {

		double averageHeartRate = 60;
		double heartRate = 60;
		double highHeartRate = 65;
		double samplingRate = 5;
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(5, samplingRate, true);
		
		// These read the detector's threshold factor fields directly, which compiles because the
		// test is in the same package. Both offsets are rounded up, so factors of 0.05 and 0.1
		// would give 3 and 6.
		int noLow = (int) Math.ceil(hrvDetector.mLowerThresholdFactor*averageHeartRate);
		int noHigh = (int) Math.ceil(hrvDetector.mUpperThresholdFactor*averageHeartRate);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			timeStamp = timeStamp + dt;
			Object obj = null;
			
			// nextInt excludes its upper bound, so noHigh + 1 makes noHigh itself reachable. The
			// call throws IllegalArgumentException if noLow is greater than noHigh.
			int randomNum = ThreadLocalRandom.current().nextInt(noLow, noHigh + 1);
			
			heartRate = averageHeartRate +  Double.valueOf(randomNum);
			
			// Each heart rate is 60 plus an offset in [noLow, noHigh], and every result past the
			// window must be 0.
			obj = hrvDetector.addData(timeStamp,(double)heartRate );
		
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}
			if ( (obj != null) && (timeStamp > windowLength) ){ //if window has enough data
				double result = ((Double)obj).doubleValue();
				if (result != 0) {
					assert(false);
				}
			}
		}
		
		
	}
	
	
	
	
	
	
	@Test
	public void test5SecondWindow() {
		
		double samplingRate = 5; //hz
		
		double windowLength = 5;

		double dt = 1.0/samplingRate;

		HRVReactionDetector hrvDetector = new HRVReactionDetector(5, samplingRate, true);
		double timeStamp = 0;
		for (int i=1;i<1000;i++) {
			
			
			timeStamp = timeStamp + dt;
			// A constant 60 is sent. Only the rule of null until the window fills is checked, not
			// the returned value.
			Object obj = hrvDetector.addData(timeStamp, 60.0);
			
			if ((obj == null && (timeStamp <= windowLength)) == false) {	
				if(!((obj != null) && (timeStamp > windowLength))) {
					assert(false);
				}
			}			
		}
		
		
	}
	
	



}

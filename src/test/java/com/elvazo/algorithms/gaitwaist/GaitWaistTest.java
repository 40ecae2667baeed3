package com.elvazo.algorithms.gaitwaist;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import com.elvazo.algorithms.util.UtilKinematics;

public class GaitWaistTest {

	@Test
	public void countStepsCountsOneAStep() throws Exception {
		List<Double> vertical = new ArrayList<Double>();
		for (int i = 0; i < 60 * 256; i++) {
			vertical.add(9.81 + Math.sin(2 * Math.PI * (i / 256.0)));
		}
		CountSteps steps = new CountSteps(256, new double[] { 0.2, 1.3 });
		assertEquals(60, steps.countSteps(vertical), 1);
		assertEquals(steps.getPeakDetect().getNumberOfMax(), steps.getPeakDetect().getMaxTabPos().size());
	}

	@Test
	public void detectGaitPeriodsFindsOneMinuteOfWalkingBetweenRests() throws Exception {
		double samplingRate = 102.4;
		Random random = new Random(4);
		List<Double> x = new ArrayList<Double>();
		List<Double> y = new ArrayList<Double>();
		List<Double> z = new ArrayList<Double>();
		List<Double> seconds = new ArrayList<Double>();
		for (int i = 0; i < 121 * samplingRate; i++) {
			double t = i / samplingRate;
			double walking = t >= 30 && t < 90 ? 1 : 0;
			x.add(walking * 1.5 * Math.sin(2 * Math.PI * 2 * t) + 0.01 * random.nextGaussian());
			y.add(9.81 + walking * 2 * Math.sin(2 * Math.PI * 2 * t) + 0.01 * random.nextGaussian());
			z.add(walking * 0.8 * Math.sin(2 * Math.PI * t) + 0.01 * random.nextGaussian());
			seconds.add(t);
		}
		DetectGaitPeriodsChung detector = new DetectGaitPeriodsChung(samplingRate, new double[] { 0.5, 20 }, 200);
		detector.detectPeriod(x, y, z, seconds);
		// 5 s windows, moving from 30 to 90 s
		List<Integer> moving = new ArrayList<Integer>();
		for (int w = 0; w < 24; w++) {
			moving.add(w >= 6 && w < 18 ? 1 : 0);
		}
		assertEquals(moving, detector.getMoving());
		assertEquals(1, detector.getStartTimes().size());
		assertEquals(30, detector.getStartTimes().get(0), 1);
		assertEquals(90, detector.getEndTimes().get(0), 1);
	}

	@Test
	public void findCrossSearchesEitherWayForEitherSide() {
		List<Double> signal = Arrays.asList(0.0, 1.0, 2.0, 3.0, 2.0, 1.0, 0.0);
		assertEquals(2, UtilKinematics.findCross(signal, 0, 2, true, true));
		assertEquals(5, UtilKinematics.findCross(signal, 3, 1, true, false));
		assertEquals(1, UtilKinematics.findCross(signal, 3, 1, false, false));
		assertEquals(4, UtilKinematics.findCross(signal, 6, 2, false, true));
		// no crossing: the last index searched
		assertEquals(6, UtilKinematics.findCross(signal, 0, 5, true, true));
		assertEquals(0, UtilKinematics.findCross(signal, 3, -1, false, false));
	}
}

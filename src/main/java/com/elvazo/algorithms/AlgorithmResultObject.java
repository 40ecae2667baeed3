package com.elvazo.algorithms;

import com.elvazo.algorithms.AbstractAlgorithm.ALGORITHM_RESULT_TYPE;

/** What a module hands back from processing: the cluster it wrote its results into. */
public class AlgorithmResultObject {
	public ALGORITHM_RESULT_TYPE mAlgorithmResultType;
	public Object mResult;
	public String mTrialName;

	public AlgorithmResultObject(ALGORITHM_RESULT_TYPE algorithmResultType, Object result, String trialName) {
		mAlgorithmResultType = algorithmResultType;
		mResult = result;
		mTrialName = trialName;
	}
}

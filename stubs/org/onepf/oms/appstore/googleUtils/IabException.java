/*
 * Stand-in for IabException of OpenIAB (org.onepf.oms.appstore.googleUtils), which no registry
 * serves: a failed store call with its IabResult. The billing stand-in never throws it.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabException extends Exception {

	private final IabResult mResult;

	public IabException(IabResult result) {
		super(result.getMessage());
		mResult = result;
	}

	public IabResult getResult() {
		return mResult;
	}
}

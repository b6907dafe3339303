// Stand-in for OpenIAB's IabResult (org.onepf.oms.appstore.googleUtils): the outcome of a billing
// call as a response code, 0 meaning success.
package org.onepf.oms.appstore.googleUtils;

public class IabResult {

    private final int response;

    /**
     * Takes only a response code, where the real IabResult is built from a code and a message.
     */
    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}

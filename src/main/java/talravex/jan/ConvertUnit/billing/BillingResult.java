/*
 * Pairs a billing response code with a readable message. Code 0 counts as success and every other
 * code as failure.
 */
package talravex.jan.ConvertUnit.billing;

public class BillingResult {
	int responseCode;
	String message;

	public BillingResult(int response, String message) {
		responseCode = response;
		// A null or blank message falls back to the code's description alone. Otherwise the
		// description is added in parentheses after the message.
		if (message == null || message.trim().length() == 0) {
			this.message = BillingClient.getResponseDescription(response);
		} else {
			this.message = message + " (response: " + BillingClient.getResponseDescription(response) + ")";
		}
	}

	public String getMessage() {
		return message;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
	
	public boolean isSuccess() {
		return responseCode == 0;
	}

	public String toString() {
		return "IabResult: " + getMessage();
	}
}

/*
 * A checked exception that carries a BillingResult. Every constructor ends in the two-argument
 * one, which uses the result's message as the exception message and keeps the result for
 * getResult.
 */
package talravex.jan.ConvertUnit.billing;

public class IabException extends Exception {
	BillingResult result;

	public IabException(int response, String message) {
		this(new BillingResult(response, message));
	}

	public IabException(int response, String message, Exception cause) {
		this(new BillingResult(response, message), cause);
	}

	public IabException(BillingResult r) {
		this(r, null);
	}

	public IabException(BillingResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	/** Returns the IAB result (error) that this exception signals. */
	public BillingResult getResult() { return result; }
}

/*
 * A checked exception that can carry a message; the no-argument form leaves the message unset.
 */
package com.melneza.billing;

public final class BillingException extends Exception {

	public BillingException() {
	}

	public BillingException(String message) {
		super(message);
	}
}

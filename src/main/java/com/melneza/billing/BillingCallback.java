/*
 * Declares no methods, so it places no requirements on any class that implements it.
 */
package com.melneza.billing;

public interface BillingCallback {



}

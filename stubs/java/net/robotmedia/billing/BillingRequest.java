// Stand-in for the Android Billing Library: a billing request's response codes.
package net.robotmedia.billing;

public class BillingRequest {
    public enum ResponseCode { RESULT_OK, RESULT_BILLING_UNAVAILABLE }
}

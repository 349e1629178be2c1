// Stand-in for the Android Billing Library: a transaction's purchase states.
package net.robotmedia.billing.model;

public class Transaction {
    public enum PurchaseState { PURCHASED }
}

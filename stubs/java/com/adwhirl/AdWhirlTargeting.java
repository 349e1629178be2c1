// Stand-in for the AdWhirl SDK's ad targeting settings: it keeps what it is given.
package com.adwhirl;

public class AdWhirlTargeting {
    public enum Gender { MALE, FEMALE }

    public static int age;
    public static Gender gender;
    public static String keywords, postalCode;
    public static boolean testMode;

    public static void setAge(int value) { age = value; }
    public static void setGender(Gender value) { gender = value; }
    public static void setKeywords(String value) { keywords = value; }
    public static void setPostalCode(String value) { postalCode = value; }
    public static void setTestMode(boolean value) { testMode = value; }
}

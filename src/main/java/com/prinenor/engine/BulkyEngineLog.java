/*
 * Holds a single mutable static flag, DEBUGGABLE, which starts false.
 */
package com.prinenor.engine;

public class BulkyEngineLog {
    public static boolean DEBUGGABLE = false;
}

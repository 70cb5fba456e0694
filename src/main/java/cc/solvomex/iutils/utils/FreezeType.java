/*
 * Three freeze states: LOCKED, ADMITTED and UNLOCKED.
 */
package cc.solvomex.iutils.utils;

public enum FreezeType {

    LOCKED, ADMITTED, UNLOCKED

}

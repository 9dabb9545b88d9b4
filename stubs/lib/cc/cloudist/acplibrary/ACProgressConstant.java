/*
 * Stand-in for the ACProgressFlower library, which no registry serves: the constants the app passes.
 */
package cc.cloudist.acplibrary;

public class ACProgressConstant {
    public static final int DIRECT_CLOCKWISE = 100;
}

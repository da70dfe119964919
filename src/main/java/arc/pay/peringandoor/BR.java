/*
 * Holds one int constant, _all, fixed at zero.
 */
package arc.pay.peringandoor;

public class BR {
    public static final int _all = 0;
}

/*
 * Declares a callback pair for implementers: one for a home press and one for a home long press.
 */
package gartarix.olmelli.matchchain;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}

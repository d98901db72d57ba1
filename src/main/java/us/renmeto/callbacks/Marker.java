package us.renmeto.callbacks;

/**
 * Empty marker interface.
 */
public interface Marker {
}

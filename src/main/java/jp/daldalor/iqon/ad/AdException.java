package jp.daldalor.iqon.ad;

/**
 * Thrown when an ad request is made with invalid arguments.
 */
public class AdException extends Exception {
}

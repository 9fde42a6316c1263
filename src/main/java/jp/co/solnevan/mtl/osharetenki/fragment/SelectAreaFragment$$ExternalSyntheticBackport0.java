/*
 * Declares an empty final class in the fragment package, with no fields, methods or behavior.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

public final class SelectAreaFragment$$ExternalSyntheticBackport0 {}

/*
 * Declares an empty final class in talneza.utils that has no members.
 */
package talneza.utils;

public final class XiaoMiEncryption$$ExternalSyntheticBackport0 {}

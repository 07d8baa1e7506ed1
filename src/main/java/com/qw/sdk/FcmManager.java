/*
 * An empty class with no members or behavior.
 */
package com.qw.sdk;

public class FcmManager {
}

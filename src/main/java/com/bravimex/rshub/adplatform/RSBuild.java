/*
 * Holds the library's version name and version code as string constants.
 */
package com.bravimex.rshub.adplatform;

public class RSBuild {
    public static final String VERSION_NAME = "1.2";
    public static final String VERSION_CODE = "12";
}

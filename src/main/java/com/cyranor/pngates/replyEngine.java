/*
 * Declares an empty public class; it holds no fields or methods.
 */
package com.cyranor.pngates;

public class replyEngine {
}

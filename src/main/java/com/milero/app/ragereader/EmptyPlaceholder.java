/*
 * Declares an empty public class with no fields or behavior.
 */
package com.milero.app.ragereader;

public class EmptyPlaceholder {

}

/*
 * Declares an empty public class in the views package, with no members.
 */
package com.att.encore.views;

public class EllipsizingTextView{
}

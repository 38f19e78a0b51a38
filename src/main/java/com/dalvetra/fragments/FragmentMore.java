/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.dalvetra.fragments;

public class FragmentMore {
}

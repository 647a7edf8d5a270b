/*
 * Declares an empty class with no fields, methods or declared superclass.
 */
package com.lanlelix.android.laddu.adapter;

public class Yearly_Adapter {
}

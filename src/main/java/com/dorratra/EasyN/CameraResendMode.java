/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorratra.EasyN;

public class CameraResendMode
{
}

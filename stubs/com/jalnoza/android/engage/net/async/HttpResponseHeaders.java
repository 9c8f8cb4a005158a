/*
 * Stand-in for HttpResponseHeaders of the social sign-in SDK
 * (com.jalnoza.android.engage.net.async), which no registry serves. Only a parameter type of
 * JREngageDelegate; the sign-in stand-in never reaches a token URL, so none is ever made.
 */
package com.jalnoza.android.engage.net.async;

public class HttpResponseHeaders {
}

/*
 * Stand-in for JRActivityObject of the social sign-in SDK (com.jalnoza.android.engage.types),
 * which no registry serves. Only a parameter type of JREngageDelegate; nothing is ever published.
 */
package com.jalnoza.android.engage.types;

public class JRActivityObject {
}

package com.galdaro.mas.android.library.v3.model;

/**
 * Look of the MAS screens given at init; the client only keeps and returns it.
 */
public class MASVisualConfiguration {
}

package com.bravebex.fatface.listener;

/**
 * A result of the photo flow, handed to PhotoListener.onResult.
 */
public final class Result {
}

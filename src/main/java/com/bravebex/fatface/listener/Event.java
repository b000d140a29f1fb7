package com.bravebex.fatface.listener;

/**
 * An event of the photo flow, handed to PhotoListener.onEvent.
 */
public final class Event {
}

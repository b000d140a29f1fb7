package com.bravebex.fatface.errors;

/**
 * Checked exception with no message or fields; thrown by FaceFinder when no face was found.
 */
public final class FaceNotFoundException extends Exception {
}

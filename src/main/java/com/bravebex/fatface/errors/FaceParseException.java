package com.bravebex.fatface.errors;

/**
 * Checked exception with no message or fields; callers only learn that parsing failed.
 */
public final class FaceParseException extends Exception {
}

package com.bravebex.fatface.errors;

/**
 * Checked exception with no message or fields; thrown by FileUtils.saveBitmap when saving failed.
 */
public final class FaceParseException extends Exception {
}

/*
 * Checked exception with no fields or message; loadFace declares it.
 */
package com.bravebex.fatface.errors;

public final class FaceLoadException extends Exception {
}

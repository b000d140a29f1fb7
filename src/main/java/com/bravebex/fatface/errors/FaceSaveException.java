/*
 * Checked exception with no fields or message of its own.
 */
package com.bravebex.fatface.errors;

public final class FaceSaveException extends Exception {
}

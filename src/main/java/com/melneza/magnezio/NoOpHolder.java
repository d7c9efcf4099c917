/*
 * Declares an empty final class with no fields or methods.
 */
package com.melneza.magnezio;

final class NoOpHolder {
}

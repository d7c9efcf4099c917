/*
 * Declares an empty final class that has no members.
 */
package com.melneza.ui;

final class EmptyHolder {}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalberia.gpstether;

class EmptyHolder {
}

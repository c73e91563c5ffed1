// Stand-in for Google's consent SDK (outside code): the error type its listeners take.
package com.google.android.ump;

public class FormError {
}

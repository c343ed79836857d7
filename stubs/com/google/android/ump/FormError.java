// Stand-in for the user messaging platform (consent) SDK, which no package registry here serves.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

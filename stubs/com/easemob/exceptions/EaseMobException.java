// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: its error.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}

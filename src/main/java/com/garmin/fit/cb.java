package com.garmin.fit;

/**
 * A listener for messages of type FileId
 */
public interface cb {
    /**
     * The only method, so implementations may be written as a lambda or method reference.
     */
    public void a(FileIdMesg mesg);
}

package net.cyrora.app.thatvidieu.xwalk_hack;

/**
 * Callback for the start and end of decompression.
 */
public interface DecompressionListener {
    public void decompressionStarted();

    /**
     * Called when decompression ends, after decompressionStarted.
     */
    public void decompressionStopped();

}

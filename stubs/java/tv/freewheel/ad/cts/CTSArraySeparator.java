// Stand-in for the FreeWheel SDK's separator that CTSArrayListUtil splits metadata lines with.
package tv.freewheel.ad.cts;

public interface CTSArraySeparator {
    /** True where a new group starts. */
    boolean apply(CTSMetadataLine line);
}

/*
 * Records where one piece of a stream starts and ends in stream time, and whether that piece is an
 * ad slot or content.
 */
package tv.freewheel.ad.cts;

import tv.freewheel.ad.slot.Slot;

public class CTSSegment {

  private Slot slot; // null for content segment
  private double startTimePositionInStream;
  private double endTimePositionInStream;

  @Override
  public String toString() {
    // Prints the slot's custom id for ad segments and a fixed label for content, since a content
    // segment has no slot.
    String descr = (slot == null) ? "Content segment" : "Slot " + slot.getCustomId();
    return descr + ": starts at " + startTimePositionInStream + "; ends at " + endTimePositionInStream;
  }

  public Slot getSlot() {
    return this.slot;
  }

  public double getStartTimePositionInStream() {
    return this.startTimePositionInStream;
  }
  public double getEndTimePositionInStream() {
    return this.endTimePositionInStream;
  }

  public void setSlot(final Slot pSlot){
    this.slot = pSlot;
  }
  public void setStartTimePositionInStream(double startTimePositionInStream){
    this.startTimePositionInStream = startTimePositionInStream;
  }
  public void setEndTimePositionInStream(double endTimePositionInStream) {
    this.endTimePositionInStream = endTimePositionInStream;
  }

}
